-- PA Applications database upgrade 4.2 to 4.3
UPDATE data_version SET database_ver = '4.3';
