-- Rows library version 9 adds to the seed (src/main/db/hremote.sql). The build makes the stand-in
-- server's data/library/9/db/hremote.db from both.
INSERT INTO tb_brand (icon, alias, name, description, bid) VALUES ('', 'panasonic', 'Panasonic', 'TV', 30);
PRAGMA page_size = 1024;
VACUUM;
