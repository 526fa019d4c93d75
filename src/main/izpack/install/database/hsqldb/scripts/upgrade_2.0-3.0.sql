-- PA Applications database upgrade 2.0 to 3.0
UPDATE data_version SET database_ver = '3.0';
