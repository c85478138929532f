#!/bin/sh
# Starts the stand-in back-end: MariaDB on its own datadir (fresh schema.sql + seed.sql, database 'pockets')
# and PHP's built-in server on $POCKETS_SERVER (default http://127.0.0.1:8765/) over www/. Stop with stop.sh.
set -e
D=$(cd "$(dirname "$0")" && pwd)
URL=${POCKETS_SERVER:-http://127.0.0.1:8765/}
HOSTPORT=${URL#*://}; HOSTPORT=${HOSTPORT%%/*}
RUN=${POCKETS_RUN:-/tmp/pockets-server}
if ! command -v php >/dev/null || ! command -v mariadbd >/dev/null || ! php -m | grep -qx mysqli; then
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q php-cli php-mysql mariadb-server
fi
"$D/stop.sh" 2>/dev/null || true
rm -rf "$RUN" && mkdir -p "$RUN"
U=$(id -un)
mariadb-install-db --no-defaults --datadir="$RUN/data" --user="$U" --auth-root-authentication-method=normal \
    --skip-test-db >"$RUN/db.log" 2>&1
mariadbd --no-defaults --datadir="$RUN/data" --socket="$RUN/db.sock" --pid-file="$RUN/db.pid" --skip-networking \
    --user="$U" --character-set-server=utf8mb4 --collation-server=utf8mb4_general_ci >>"$RUN/db.log" 2>&1 &
i=0; until mariadb-admin --socket="$RUN/db.sock" -uroot ping >/dev/null 2>&1; do
    i=$((i+1)); [ $i -lt 60 ] || { cat "$RUN/db.log"; exit 1; }; sleep 0.5; done
mariadb --socket="$RUN/db.sock" -uroot -e 'CREATE DATABASE pockets CHARACTER SET utf8mb4'
cat "$D/schema.sql" "$D/seed.sql" | mariadb --socket="$RUN/db.sock" -uroot pockets
POCKETS_DB_SOCK="$RUN/db.sock" nohup php -S "$HOSTPORT" -t "$D/www" >"$RUN/php.log" 2>&1 &
echo $! >"$RUN/php.pid"
i=0; until php -r "exit(@fsockopen('${HOSTPORT%:*}', ${HOSTPORT##*:}) ? 0 : 1);"; do
    i=$((i+1)); [ $i -lt 40 ] || { cat "$RUN/php.log"; exit 1; }; sleep 0.25; done
echo "stand-in back-end at $URL"
