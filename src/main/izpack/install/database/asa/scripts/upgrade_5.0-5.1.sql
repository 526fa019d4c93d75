-- PA Applications database upgrade 5.0 to 5.1
UPDATE data_version SET database_ver = '5.1';
