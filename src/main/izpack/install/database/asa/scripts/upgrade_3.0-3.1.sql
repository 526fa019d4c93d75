-- PA Applications database upgrade 3.0 to 3.1
UPDATE data_version SET database_ver = '3.1';
