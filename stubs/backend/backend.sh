#!/usr/bin/env bash
# The app's Parse backend: PostgreSQL 15 and parse-server (npm) on 127.0.0.1:1337/parse, seeded with demo content.
# Usage: backend.sh start|stop      (run as root; state lives in $PB_RUN, recreated at each start)
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
RUN=${PB_RUN:-/tmp/ixlanix-backend}
PGBIN=/usr/lib/postgresql/15/bin PGPORT=55432 PORT=1337
# Application id and client key of ClientConstants; the master key is for tests and the seed only.
APP_ID=YOUR_PARSE_APPLICATION_ID CLIENT_KEY=YOUR_PARSE_CLIENT_ID MASTER_KEY=masterKey
export PB_URL=http://127.0.0.1:$PORT/parse PB_APP_ID=$APP_ID PB_MASTER_KEY=$MASTER_KEY

start() {
  if curl -sf "$PB_URL/health" >/dev/null 2>&1; then echo "parse-server already up at $PB_URL"; return 0; fi
  if [ ! -x $PGBIN/initdb ] || ! command -v curl >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get -o DPkg::Lock::Timeout=300 install -y -qq --no-install-recommends \
      postgresql-15 curl >/dev/null
  fi
  [ -d "$HERE/node_modules/parse-server" ] || (cd "$HERE" && npm ci --no-audit --no-fund --loglevel=error)
  stop >/dev/null 2>&1 || true
  mkdir -p "$RUN" && chown postgres:postgres "$RUN"
  su postgres -c "$PGBIN/initdb -D $RUN/pg -U postgres -A trust -E UTF8 --no-locale" >/dev/null
  su postgres -c "$PGBIN/pg_ctl -D $RUN/pg -l $RUN/pg.log -w -o '-p $PGPORT -k $RUN -c listen_addresses=127.0.0.1 -c fsync=off' start" >/dev/null
  $PGBIN/psql -h 127.0.0.1 -p "$PGPORT" -U postgres -qc 'CREATE DATABASE parse'
  cd "$RUN"   # fs-files-adapter stores uploads under ./files; cloud code goes over HTTP: direct access breaks with router 2.3
  nohup "$HERE/node_modules/.bin/parse-server" --appId "$APP_ID" --clientKey "$CLIENT_KEY" \
    --masterKey "$MASTER_KEY" --databaseURI "postgres://postgres@127.0.0.1:$PGPORT/parse" \
    --cloud "$HERE/cloud/main.js" --host 127.0.0.1 --port "$PORT" --mountPath /parse \
    --serverURL "$PB_URL" --logLevel warn --directAccess false \
    --filesAdapter '{"module":"@parse/fs-files-adapter"}' >"$RUN/parse.log" 2>&1 &
  echo $! >"$RUN/parse.pid"
  for _ in $(seq 1 120); do
    if curl -sf "$PB_URL/health" >/dev/null; then
      echo "parse-server up at $PB_URL (pid $(cat "$RUN/parse.pid"))"; node "$HERE/seed.js"; return 0
    fi
    kill -0 "$(cat "$RUN/parse.pid")" 2>/dev/null || break
    sleep 0.5
  done
  echo "parse-server failed to start:" >&2; tail -n 30 "$RUN/parse.log" >&2; return 1
}

stop() {
  if [ -f "$RUN/parse.pid" ]; then kill "$(cat "$RUN/parse.pid")" 2>/dev/null || true; rm -f "$RUN/parse.pid"; fi
  if [ -f "$RUN/pg/postmaster.pid" ]; then su postgres -c "$PGBIN/pg_ctl -D $RUN/pg -m fast -w stop" >/dev/null || true; fi
  rm -rf "$RUN"
}

case "${1:-}" in start) start ;; stop) stop ;; *) echo "usage: $0 start|stop" >&2; exit 2 ;; esac
