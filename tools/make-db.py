#!/usr/bin/env python3
# Builds the database that SQLiteAssetHelper copies from the assets on the app's first start:
# runs src/main/db/schema.sql and data.sql into a new SQLite file and sets its user_version to
# DatabaseHelper.DATABASE_VERSION, so that SQLiteAssetHelper neither creates nor upgrades it.
#   usage: make-db.py SQL_DIR DATABASE_HELPER_JAVA OUT_DB
import os, re, sqlite3, sys

sql_dir, helper, out = sys.argv[1:4]
version = int(re.search(r'DATABASE_VERSION\s*=\s*(\d+)', open(helper, encoding='utf-8').read()).group(1))
os.makedirs(os.path.dirname(out), exist_ok=True)
if os.path.exists(out):
    os.remove(out)
db = sqlite3.connect(out)
for name in ('schema.sql', 'data.sql'):
    with open(os.path.join(sql_dir, name), encoding='utf-8') as f:
        db.executescript(f.read())
db.execute('PRAGMA user_version = %d' % version)
db.commit()
db.execute('VACUUM')
db.close()
print('make-db.py: %s (version %d)' % (out, version))
