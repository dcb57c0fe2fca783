CREATE TABLE t_open_3rdappsapis (fapiserviceid BIGINT);
CREATE TABLE t_open_3rdapps_encryptapi (fapiid BIGINT);
CREATE TABLE t_openapi_statdata_sum (fapiid BIGINT, ftype INT);
CREATE TABLE t_open_rule_config_detail (fapiid BIGINT);
CREATE TABLE t_openapi_callback (fapiid BIGINT);
CREATE TABLE t_open_commonconfig (ftype INT, fkey VARCHAR(100), fvalue VARCHAR(1000));
