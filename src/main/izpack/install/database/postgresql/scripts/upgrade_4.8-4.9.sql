-- PA Applications database upgrade 4.8 to 4.9
UPDATE data_version SET database_ver = '4.9';
