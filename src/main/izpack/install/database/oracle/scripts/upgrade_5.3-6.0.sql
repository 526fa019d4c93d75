-- PA Applications database upgrade 5.3 to 6.0
UPDATE data_version SET database_ver = '6.0';
