-- PA Applications database upgrade 6.9 to 7.0
UPDATE data_version SET database_ver = '7.0';
