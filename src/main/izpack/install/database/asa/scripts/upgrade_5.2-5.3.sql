-- PA Applications database upgrade 5.2 to 5.3
UPDATE data_version SET database_ver = '5.3';
