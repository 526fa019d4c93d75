-- PA Applications database upgrade 6.6 to 6.7
UPDATE data_version SET database_ver = '6.7';
