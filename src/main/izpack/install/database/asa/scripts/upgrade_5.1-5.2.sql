-- PA Applications database upgrade 5.1 to 5.2
UPDATE data_version SET database_ver = '5.2';
