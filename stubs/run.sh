#!/usr/bin/env bash
# Starts the stub API server (stubs/server.py) on 127.0.0.1:$STUB_PORT, runs the given command
# (default: mvn -B test), then stops the server. The build's surefire settings point the app's
# http:// requests at that port.
set -u
cd "$(dirname "$0")/.."
port=${STUB_PORT:-8089}
python3 stubs/server.py "$port" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do
    python3 -c "import socket,sys; socket.create_connection(('127.0.0.1', $port), 1)" 2>/dev/null && break
    sleep 0.2
done
if [ $# -eq 0 ]; then set -- mvn -B test; fi
"$@" -Dstub.port="$port"
