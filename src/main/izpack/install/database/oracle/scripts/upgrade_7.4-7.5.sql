-- PA Applications database upgrade 7.4 to 7.5
UPDATE data_version SET database_ver = '7.5';
