#!/usr/bin/env bash
# Starts the ad-server stand-in, runs the example host app under Robolectric, stops the server,
# and prints what the host app and the server saw. Run after the README's build command.
set -u
cd "$(dirname "$0")/../.."
port=${ADSERVER_PORT:-8089}
log=$(mktemp)
python3 stubs/adserver.py "$port" > "$log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
sleep 1
mvn -B -ntp -q -Pexample test -Dtest=ExampleHostApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Dadserver.url="http://127.0.0.1:$port" 2>&1 | grep -E '^\[host\]|ERROR|FAIL'
status=${PIPESTATUS[0]}
kill $server 2>/dev/null; wait $server 2>/dev/null
echo "--- the ad-server stand-in received:"
cat "$log"
rm -f "$log"
exit "$status"
