-- Stand-in for the host platform: the host's own tables that the module reads.
create table if not exists bc_busicenter (pk_busicenter varchar(20) primary key, code varchar(50), name varchar(200), datasourcename varchar(50), expiredate varchar(19));
create table if not exists sm_user (cuserid varchar(20) primary key, user_code varchar(50), user_name varchar(200), user_password varchar(64), user_type int, pk_group varchar(20));
create table if not exists sm_user_share (cuserid varchar(20), pk_group varchar(20));
create table if not exists sm_userrefreshtoken (pk_userrefreshtoken varchar(20) primary key, pk_user varchar(20), third_userid varchar(100), refresh_token varchar(200));
create table if not exists org_group (pk_group varchar(20) primary key, code varchar(50), name varchar(200), pk_fathergroup varchar(20));
create table if not exists dap_dapsystem (moduleid varchar(20) primary key, systypecode varchar(50), systypename varchar(200), parentcode varchar(20));
create table if not exists tmbd_nonbankfin (pk_nonbankfin varchar(20) primary key, code varchar(50), name varchar(200), pk_group varchar(20));
