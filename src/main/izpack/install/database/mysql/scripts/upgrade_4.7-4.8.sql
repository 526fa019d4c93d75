-- PA Applications database upgrade 4.7 to 4.8
UPDATE data_version SET database_ver = '4.8';
