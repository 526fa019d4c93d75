-- PA Applications database upgrade 4.3 to 4.4
UPDATE data_version SET database_ver = '4.4';
