-- PA Applications database upgrade 7.6 to 7.7
UPDATE data_version SET database_ver = '7.7';
