-- PA Applications database upgrade 6.4 to 6.5
UPDATE data_version SET database_ver = '6.5';
