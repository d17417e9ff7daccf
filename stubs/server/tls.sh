#!/usr/bin/env bash
# Makes the server stand-in's self-signed TLS key store and the trust store the JVM is pointed at
# (-Djavax.net.ssl.trustStore), so the app's https URLs reach the stand-in without any change in app code.
set -euo pipefail
OUT=${1:?out dir}
[ -f "$OUT/trust.p12" ] && [ -f "$OUT/server.p12" ] && exit 0
mkdir -p "$OUT"; rm -f "$OUT"/*.p12 "$OUT"/*.cer
SAN=$(grep -v '^#' "$(dirname "$0")/hosts" | awk 'NF>1 {for (i=2;i<=NF;i++) printf "dns:%s,", $i}')
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=stub-server" -ext "SAN=${SAN}dns:localhost,ip:127.0.0.1" \
  -keystore "$OUT/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -alias server -keystore "$OUT/server.p12" -storepass changeit -file "$OUT/server.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias server -file "$OUT/server.cer" \
  -keystore "$OUT/trust.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
echo "tls.sh: key stores in $OUT"
