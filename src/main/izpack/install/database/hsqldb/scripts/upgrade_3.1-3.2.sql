-- PA Applications database upgrade 3.1 to 3.2
UPDATE data_version SET database_ver = '3.2';
