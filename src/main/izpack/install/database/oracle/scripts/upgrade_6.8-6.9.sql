-- PA Applications database upgrade 6.8 to 6.9
UPDATE data_version SET database_ver = '6.9';
