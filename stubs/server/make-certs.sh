#!/usr/bin/env bash
# Stand-in for the maker's web API (tests and the start command): makes the TLS material of the
# stand-in server (stubs/server) with the JDK's keytool.
#  - <out>/server.p12   : the server's key and self-signed certificate; its SubjectAlternativeName
#                         lists every host of stubs/server/hosts (the app's client checks host names
#                         strictly, so a wildcard would not do);
#  - <out>/truststore.p12: the JDK's own trusted CAs plus that certificate, for the JVM that runs
#                         the app (-Djavax.net.ssl.trustStore=<out>/truststore.p12).
# Both stores use the password "changeit". Nothing is made again while the files are newer than
# the hosts file.
# Usage: make-certs.sh <hosts-file> <out-dir>
set -euo pipefail
HOSTS=$1
OUT=$2
PASS=changeit
KEYTOOL=${KEYTOOL:-keytool}
if [ -f "$OUT/server.p12" ] && [ -f "$OUT/truststore.p12" ] && [ "$OUT/server.p12" -nt "$HOSTS" ]; then
  exit 0
fi
mkdir -p "$OUT"
rm -f "$OUT/server.p12" "$OUT/truststore.p12" "$OUT/server.crt"

# every name of the hosts file except localhost, once
san=$(awk '!/^[[:space:]]*#/ && NF >= 2 { for (i = 2; i <= NF; i++) if ($i != "localhost") print tolower($i) }' "$HOSTS" \
  | sort -u | sed 's/^/dns:/' | paste -sd, -)
[ -n "$san" ] || { echo "make-certs: no host names in $HOSTS" >&2; exit 1; }

"$KEYTOOL" -genkeypair -noprompt -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=api.voip-host.example, OU=web API stand-in, O=tests" \
  -ext "SAN=$san" -ext "BC=ca:true" \
  -storetype PKCS12 -keystore "$OUT/server.p12" -storepass "$PASS" -keypass "$PASS" >/dev/null 2>&1
"$KEYTOOL" -exportcert -rfc -alias stubserver -keystore "$OUT/server.p12" -storepass "$PASS" \
  -file "$OUT/server.crt" >/dev/null 2>&1

# the JDK's trusted CAs (so nothing else loses trust), then the stand-in's certificate
JAVA_BIN=$(readlink -f "$(command -v "$KEYTOOL")")
JHOME=${JAVA_HOME:-$(dirname "$(dirname "$JAVA_BIN")")}
CACERTS=$JHOME/lib/security/cacerts
if [ -f "$CACERTS" ]; then
  "$KEYTOOL" -importkeystore -noprompt -srckeystore "$CACERTS" -srcstorepass changeit \
    -destkeystore "$OUT/truststore.p12" -deststoretype PKCS12 -deststorepass "$PASS" >/dev/null 2>&1
fi
"$KEYTOOL" -importcert -noprompt -alias stubserver -file "$OUT/server.crt" \
  -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass "$PASS" >/dev/null 2>&1
echo "make-certs: $OUT/server.p12 and $OUT/truststore.p12 for $(echo "$san" | tr ',' '\n' | wc -l) host names"
