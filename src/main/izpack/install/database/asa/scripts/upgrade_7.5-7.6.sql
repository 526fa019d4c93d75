-- PA Applications database upgrade 7.5 to 7.6
UPDATE data_version SET database_ver = '7.6';
