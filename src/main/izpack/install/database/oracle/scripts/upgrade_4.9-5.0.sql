-- PA Applications database upgrade 4.9 to 5.0
UPDATE data_version SET database_ver = '5.0';
