#!/bin/bash
# Stops the stand-in content server for the app (real parse-server on PostgreSQL) that start.sh started.
cd "$(dirname "$0")"
PGDATA=/tmp/content-server-pg
if [ -f .data/parse.pid ]; then
  pid=$(cat .data/parse.pid)
  kill "$pid" 2>/dev/null && while kill -0 "$pid" 2>/dev/null; do sleep 0.2; done
  rm -f .data/parse.pid
fi
if [ -f "$PGDATA/postmaster.pid" ]; then
  runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D "$PGDATA" -m fast -w stop >/dev/null
fi
exit 0
