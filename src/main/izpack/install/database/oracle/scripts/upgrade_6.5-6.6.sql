-- PA Applications database upgrade 6.5 to 6.6
UPDATE data_version SET database_ver = '6.6';
