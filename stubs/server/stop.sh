#!/bin/sh
# Stops the stand-in back-end started by start.sh (PHP server and MariaDB, by their pid files).
RUN=${POCKETS_RUN:-/tmp/pockets-server}
[ -f "$RUN/php.pid" ] && kill "$(cat "$RUN/php.pid")" 2>/dev/null
if [ -f "$RUN/db.pid" ]; then
    P=$(cat "$RUN/db.pid"); kill "$P" 2>/dev/null
    while kill -0 "$P" 2>/dev/null; do sleep 0.2; done
fi
rm -f "$RUN/php.pid" "$RUN/db.pid"
