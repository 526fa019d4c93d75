-- PA Applications database upgrade 7.3 to 7.4
UPDATE data_version SET database_ver = '7.4';
