-- Rows library version 9 adds to the seed (src/main/db/hremote.sql). The stand-in server's
-- data/library/9/db/hremote.db is built from both:
-- cat src/main/db/hremote.sql stubs/server/library9.sql | sqlite3 stubs/server/data/library/9/db/hremote.db
INSERT INTO tb_brand (icon, alias, name, description, bid) VALUES ('', 'panasonic', 'Panasonic', 'TV', 30);
PRAGMA page_size = 1024;
VACUUM;
