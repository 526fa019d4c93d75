-- PA Applications database upgrade 3.2 to 3.3
UPDATE data_version SET database_ver = '3.3';
