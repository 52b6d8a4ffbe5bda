-- Stand-in for the host platform: a small seed. Passwords (SHA-256 hex here): admin Admin@123, user1 User@123.
insert into bc_busicenter values ('0001BC00000000000001', '01', 'Demo business centre', 'design', '2099-12-31');
insert into org_group values ('0001GR00000000000001', 'G01', 'Top group', '~');
insert into org_group values ('0001GR00000000000002', 'G02', 'Branch group', '0001GR00000000000001');
insert into sm_user values ('1001US00000000000001', 'admin', 'Administrator', 'e86f78a8a3caf0b60d8e74e5942aa6d86dc150cd3c03338aef25b7d2d7e3acc7', 2, '0001GR00000000000001');
insert into sm_user values ('1001US00000000000002', 'user1', 'Ordinary user', '3e7c19576488862816f13b512cacf3e4ba97dd97243ea0bd6a2ad1642d86ba72', 0, '0001GR00000000000001');
insert into sm_user_share values ('1001US00000000000001', '0001GR00000000000001');
insert into sm_user_share values ('1001US00000000000002', '0001GR00000000000001');
insert into dap_dapsystem values ('10', 'UAP', 'Platform', '~');
insert into dap_dapsystem values ('1001', 'bd', 'Basic data', '10');
insert into tmbd_nonbankfin values ('1001NB00000000000001', 'NBF01', 'Finance company A', '0001GR00000000000001');
insert into tmbd_nonbankfin values ('1001NB00000000000002', 'NBF02', 'Finance company B', '0001GR00000000000001');
