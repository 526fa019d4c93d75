-- PA Applications database upgrade 4.5 to 4.6
UPDATE data_version SET database_ver = '4.6';
