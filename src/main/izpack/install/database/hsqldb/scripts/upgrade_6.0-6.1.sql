-- PA Applications database upgrade 6.0 to 6.1
UPDATE data_version SET database_ver = '6.1';
