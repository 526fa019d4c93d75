-- PA Applications database upgrade 3.3 to 4.2
UPDATE data_version SET database_ver = '4.2';
