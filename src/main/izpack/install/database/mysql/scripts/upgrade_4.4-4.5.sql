-- PA Applications database upgrade 4.4 to 4.5
UPDATE data_version SET database_ver = '4.5';
