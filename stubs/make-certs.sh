#!/bin/bash
# Stand-in certificates: makes the key pair the stand-in server (stubs/server/.../StandInServer.java)
# serves HTTPS with, and a trust store holding its certificate for the app JVM
# (-Djavax.net.ssl.trustStore=target/stubs/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit).
# Host names come from stubs/hosts. Skips the work when both stores already exist.
set -e
cd "$(dirname "$0")/.."
out=target/stubs
if [ -f "$out/keystore.jks" ] && [ -f "$out/truststore.jks" ]; then exit 0; fi
mkdir -p "$out"
rm -f "$out/keystore.jks" "$out/truststore.jks" "$out/standin.crt"
san=$(grep -v '^#' stubs/hosts | awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}')
keytool -genkeypair -noprompt -alias standin -keyalg RSA -keysize 2048 -validity 36500 \
    -dname "CN=SensableCare stand-in" -ext "san=$san,dns:localhost" \
    -keystore "$out/keystore.jks" -storetype JKS -storepass changeit -keypass changeit
keytool -exportcert -noprompt -alias standin -keystore "$out/keystore.jks" -storepass changeit -rfc -file "$out/standin.crt"
keytool -importcert -noprompt -alias standin -file "$out/standin.crt" \
    -keystore "$out/truststore.jks" -storetype JKS -storepass changeit
