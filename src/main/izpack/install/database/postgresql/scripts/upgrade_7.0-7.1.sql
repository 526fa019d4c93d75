-- PA Applications database upgrade 7.0 to 7.1
UPDATE data_version SET database_ver = '7.1';
