#!/bin/sh
# Stand-in for the app's backend: makes the server's TLS key store and a trust store holding only its certificate.
# Usage: sh make-cert.sh <out dir>. Names come from ./hosts. Does nothing when the key store is newer than ./hosts.
set -e
OUT=${1:-target/tls}
[ "$OUT/server.p12" -nt hosts ] && exit 0
mkdir -p "$OUT"
rm -f "$OUT/server.p12"
SAN=$(grep -v "^#" hosts | tr ' ' '\n' | grep -v '^127\.0\.0\.1$' | grep . | sed 's/^/dns:/' | paste -sd, -),ip:127.0.0.1
rm -f "$OUT/trust.p12" "$OUT/server.crt"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=bjt-server" -ext "SAN=$SAN" \
  -storetype PKCS12 -keystore "$OUT/server.p12" -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias server -keystore "$OUT/server.p12" -storepass changeit -file "$OUT/server.crt"
keytool -importcert -noprompt -alias server -file "$OUT/server.crt" -storetype PKCS12 -keystore "$OUT/trust.p12" -storepass changeit
