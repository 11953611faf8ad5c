#!/bin/bash
# Starts the stand-in content server for the app: a real parse-server (settings in config.json) on a
# throw-away PostgreSQL 15 cluster, on 127.0.0.1 only, seeds it (seed.js) and leaves both running.
# stop.sh stops them.
set -euo pipefail
cd "$(dirname "$0")"
PGDATA=/tmp/content-server-pg
cfg() { node -p "const c = require('./config.json'); $1"; }
[ -d node_modules ] || npm ci --no-audit --no-fund
./stop.sh
rm -rf "$PGDATA" .data
mkdir -p "$PGDATA" .data
chown postgres: "$PGDATA"
runuser -u postgres -- /usr/lib/postgresql/15/bin/initdb -D "$PGDATA" -A trust -U postgres >/dev/null
runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D "$PGDATA" -w -l "$PGDATA/log" \
  -o "-p $(cfg 'new URL(c.databaseURI).port') -k /tmp -c listen_addresses=127.0.0.1" start >/dev/null
cd .data
nohup ../node_modules/.bin/parse-server ../config.json </dev/null >server.log 2>&1 &
echo $! > parse.pid
cd ..
health="$(cfg c.serverURL)/health"
for _ in $(seq 60); do
  curl -sf "$health" >/dev/null && break
  sleep 1
done
curl -sf "$health" >/dev/null || { tail -20 .data/server.log; exit 1; }
node seed.js
