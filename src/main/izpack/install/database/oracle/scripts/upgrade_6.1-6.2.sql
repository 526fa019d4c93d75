-- PA Applications database upgrade 6.1 to 6.2
UPDATE data_version SET database_ver = '6.2';
