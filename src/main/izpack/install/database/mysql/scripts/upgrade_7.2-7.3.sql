-- PA Applications database upgrade 7.2 to 7.3
UPDATE data_version SET database_ver = '7.3';
