-- PA Applications database upgrade 6.3 to 6.4
UPDATE data_version SET database_ver = '6.4';
