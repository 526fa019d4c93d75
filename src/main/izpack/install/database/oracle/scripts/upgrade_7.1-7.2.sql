-- PA Applications database upgrade 7.1 to 7.2
UPDATE data_version SET database_ver = '7.2';
