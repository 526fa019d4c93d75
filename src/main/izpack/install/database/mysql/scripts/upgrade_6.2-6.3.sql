-- PA Applications database upgrade 6.2 to 6.3
UPDATE data_version SET database_ver = '6.3';
