-- The bundled library database (assets/hremote.db), built from this file by the build.
-- One table tb_<dbName> per model of data/sql/model, a column per public field.
CREATE TABLE tb_device (_id INTEGER PRIMARY KEY AUTOINCREMENT, icon TEXT, did INTEGER, alias TEXT, description TEXT, name TEXT);
CREATE TABLE tb_brand (_id INTEGER PRIMARY KEY AUTOINCREMENT, icon TEXT, alias TEXT, name TEXT, description TEXT, bid INTEGER);
CREATE TABLE tb_protocol (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, name TEXT, path TEXT);
CREATE TABLE tb_code (_id INTEGER PRIMARY KEY AUTOINCREMENT, cid INTEGER, alias TEXT, version INTEGER DEFAULT 1, path TEXT, external INTEGER DEFAULT 0, code1 TEXT DEFAULT '', code2 TEXT DEFAULT '');
CREATE TABLE tb_model (_id INTEGER PRIMARY KEY AUTOINCREMENT, model TEXT, alias TEXT, rid INTEGER);
CREATE TABLE tb_operator (_id INTEGER PRIMARY KEY AUTOINCREMENT, province TEXT, city TEXT, operators TEXT, bid INTEGER, pro_order INTEGER, city_order INTEGER);
CREATE TABLE tb_pannel (_id INTEGER PRIMARY KEY AUTOINCREMENT, icon TEXT, pid INTEGER, path TEXT);
CREATE TABLE tb_remoteinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER, did INTEGER, bid INTEGER, cid INTEGER, pid INTEGER, protocol_id INTEGER, icon TEXT, type TEXT, description TEXT, cgid INTEGER, cposition INTEGER, cinterval INTEGER, tv_order INTEGER, ac_order INTEGER);
CREATE TABLE tb_userremote (_id INTEGER PRIMARY KEY AUTOINCREMENT, icon TEXT, name TEXT, rid INTEGER, status INTEGER, sort INTEGER, gid INTEGER, rtype INTEGER, tvid INTEGER, did INTEGER);
CREATE TABLE tb_airstatus (_id INTEGER PRIMARY KEY AUTOINCREMENT, onoff TEXT, temperature TEXT, mode TEXT, speed TEXT, swing TEXT, direction TEXT, uid INTEGER);
CREATE TABLE tb_remotegroup (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT);
CREATE TABLE tb_systemMessage (_id INTEGER PRIMARY KEY AUTOINCREMENT, smid INTEGER, title TEXT, message TEXT, date TEXT, status TEXT);

INSERT INTO tb_device (icon, did, alias, description, name) VALUES
 ('tv.png', 1, 'tv', 'Television', 'TV'),
 ('ac.png', 2, 'ac', 'Air conditioner', 'AC'),
 ('box.png', 3, 'box', 'Set-top box', 'Set-top box'),
 ('dslr.png', 5, 'dslr', 'Camera', 'Camera'),
 ('dvd.png', 6, 'dvd', 'DVD player', 'DVD');

INSERT INTO tb_brand (icon, alias, name, description, bid) VALUES
 ('', 'samsung', 'Samsung', 'TV', 1),
 ('', 'sony', 'Sony', 'TV', 2),
 ('', 'tcl', 'TCL', 'TV', 5),
 ('', 'gree', 'Gree', 'AC', 10),
 ('', 'midea', 'Midea', 'AC', 11),
 ('', 'canon', 'Canon', 'Camera', 20),
 ('', 'nikon', 'Nikon', 'Camera', 21);

INSERT INTO tb_protocol (pid, name, path) VALUES
 (1, 'upd6121g', 'protocol/upd6121g.xml'),
 (2, 'sirc12', 'protocol/sirc12.xml'),
 (3, 'acframe', 'protocol/acframe.xml');

INSERT INTO tb_code (cid, alias, version, path) VALUES
 (1, 'remote_tv_231', 1, 'remote/remote_tv_231.xml'),
 (2, 'remote_tv_232', 1, 'remote/remote_tv_232.xml'),
 (3, 'remote_tv_101', 1, 'remote/remote_tv_101.xml'),
 (4, 'remote_tv_102', 1, 'remote/remote_tv_102.xml'),
 (5, 'remote_tv_201', 1, 'remote/remote_tv_201.xml'),
 (6, 'remote_ac_301', 1, 'remote/remote_ac_301.xml'),
 (7, 'remote_ac_302', 1, 'remote/remote_ac_302.xml'),
 (8, 'remote_ac_401', 1, 'remote/remote_ac_401.xml'),
 (9, 'remote_box_501', 1, 'remote/remote_box_501.xml'),
 (10, 'remote_box_502', 1, 'remote/remote_box_502.xml'),
 (11, 'remote_box_503', 1, 'remote/remote_box_503.xml'),
 (12, 'remote_box_504', 1, 'remote/remote_box_504.xml'),
 (13, 'remote_dslr_601', 1, 'remote/remote_dslr_601.xml'),
 (14, 'remote_dslr_602', 1, 'remote/remote_dslr_602.xml');

-- TV and AC: code groups (cgid above 100), members in cposition order.
-- Set-top boxes (by operator bid) and cameras: single rows keyed by rid.
INSERT INTO tb_remoteinfo (rid, did, bid, cid, pid, protocol_id, icon, type, description, cgid, cposition, cinterval, tv_order, ac_order) VALUES
 (1001, 1, 5, 1, 0, 1, '', 'tv', 'TCL', 101, 1, 50000, 1, 0),
 (1002, 1, 5, 2, 0, 1, '', 'tv', 'TCL', 101, 2, 50000, 1, 0),
 (1003, 1, 5, 2, 0, 1, '', 'tv', 'TCL', 102, 1, 50000, 1, 0),
 (1004, 1, 1, 3, 0, 1, '', 'tv', 'Samsung', 103, 1, 50000, 2, 0),
 (1005, 1, 1, 4, 0, 1, '', 'tv', 'Samsung', 103, 2, 50000, 2, 0),
 (1006, 1, 1, 4, 0, 1, '', 'tv', 'Samsung', 104, 1, 50000, 2, 0),
 (1007, 1, 2, 5, 0, 2, '', 'tv', 'Sony', 105, 1, 50000, 3, 0),
 (2001, 2, 10, 6, 0, 3, '', 'ac', 'Gree', 201, 1, 50000, 0, 1),
 (2002, 2, 10, 7, 0, 3, '', 'ac', 'Gree', 201, 2, 50000, 0, 1),
 (2003, 2, 10, 7, 0, 3, '', 'ac', 'Gree', 202, 1, 50000, 0, 1),
 (2004, 2, 11, 8, 0, 3, '', 'ac', 'Midea', 203, 1, 50000, 0, 2),
 (3001, 3, 8000827, 9, 0, 1, '', 'box', 'BESTV Shanghai', 0, 0, 50000, 0, 0),
 (3002, 3, 8000828, 10, 0, 1, '', 'box', 'BESTV Guangzhou', 0, 0, 50000, 0, 0),
 (3003, 3, 8000001, 11, 0, 1, '', 'box', 'Guangzhou Cable', 0, 0, 50000, 0, 0),
 (3004, 3, 8000002, 12, 0, 1, '', 'box', 'Shenzhen Cable', 0, 0, 50000, 0, 0),
 (5001, 5, 20, 13, 0, 1, '', 'dslr', 'Canon', 0, 0, 50000, 0, 0),
 (5002, 5, 21, 14, 0, 1, '', 'dslr', 'Nikon', 0, 0, 50000, 0, 0);

INSERT INTO tb_model (model, alias, rid) VALUES
 ('L32F3301B', 'tcl', 1001),
 ('L42E5300D', 'tcl', 1002),
 ('L46V7300A', 'tcl', 1003),
 ('UA40D5000', 'samsung', 1004),
 ('UA46C6200', 'samsung', 1006),
 ('KDL-40EX520', 'sony', 1007),
 ('KFR-35GW', 'gree', 2001),
 ('KFR-26GW', 'gree', 2003),
 ('KFR-32GW', 'midea', 2004);

INSERT INTO tb_operator (province, city, operators, bid, pro_order, city_order) VALUES
 ('Shanghai', 'Shanghai', 'BESTV', 8000827, 1, 1),
 ('Guangdong', 'Guangzhou', 'BESTV Guangzhou', 8000828, 2, 1),
 ('Guangdong', 'Guangzhou', 'Guangzhou Cable', 8000001, 2, 1),
 ('Guangdong', 'Shenzhen', 'Shenzhen Cable', 8000002, 2, 2);
