-- PA Applications database upgrade 6.7 to 6.8
UPDATE data_version SET database_ver = '6.8';
