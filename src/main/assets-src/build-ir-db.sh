#!/bin/sh
# Rebuilds the IR code databases in src/main/assets, which BUZZIContentProvider and BUZZIContentProviderTW
# copy on first use, from the SQL scripts beside this file. Needs the sqlite3 shell; without it, run each
# script with Python instead:
#   python3 -c 'import sqlite3,sys; sqlite3.connect(sys.argv[2]).executescript(open(sys.argv[1]).read())' SQL DB
set -e
cd "$(dirname "$0")"
rm -f ../assets/v14.3.007_Gemtek_AV.db ../assets/v14.3.007_Gemtek_AV_AC_ASIA.db
mkdir -p ../assets
sqlite3 ../assets/v14.3.007_Gemtek_AV.db < ir-db-av.sql
sqlite3 ../assets/v14.3.007_Gemtek_AV_AC_ASIA.db < ir-db-av-ac-asia.sql
