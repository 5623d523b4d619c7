#!/usr/bin/env bash
# Starts the stub API server (stubs/server.py) on 127.0.0.1:$STUB_PORT, runs the given command
# (default: mvn -B test), then stops the server. The build's surefire settings point the app's
# http:// and https:// requests at that port, and make the JVM trust the server's certificate.
set -u
cd "$(dirname "$0")/.."
port=${STUB_PORT:-8089}
tls=$(mktemp -d)   # a self-signed certificate for the https:// hosts, and a trust store for the JVM
openssl req -x509 -newkey rsa:2048 -nodes -days 2 -subj /CN=api.magazine.example \
    -addext "subjectAltName=DNS:api.magazine.example,DNS:*.magazine.example" \
    -keyout "$tls/key.pem" -out "$tls/cert.pem" 2>/dev/null
keytool -importcert -noprompt -alias stub -file "$tls/cert.pem" -keystore "$tls/trust.p12" -storepass changeit >/dev/null 2>&1
python3 stubs/server.py "$port" "$tls" &
server=$!
trap 'kill $server 2>/dev/null; rm -rf "$tls"' EXIT
for _ in $(seq 50); do
    python3 -c "import socket,sys; socket.create_connection(('127.0.0.1', $port), 1)" 2>/dev/null && break
    sleep 0.2
done
if [ $# -eq 0 ]; then set -- mvn -B test; fi
"$@" -Dstub.port="$port" -Dstub.truststore="$tls/trust.p12"
