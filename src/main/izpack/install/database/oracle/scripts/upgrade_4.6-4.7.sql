-- PA Applications database upgrade 4.6 to 4.7
UPDATE data_version SET database_ver = '4.7';
