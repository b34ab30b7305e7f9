#!/usr/bin/env bash
# Runs COMMAND with the stand-in server (stubs/server/server.py) answering every host of stubs/hosts on
# 127.0.0.1:80 (HTTP) and :443 (HTTPS), then stops it and exits with COMMAND's exit code.
# Makes target/stubs.jks (TLS key; the app JVM's trust store, password changeit) and its PEM copies
# target/stubs-cert.pem / target/stubs-key.pem; server log in target/stubs-server.log.
# Usage, from anywhere: bash stubs/with-server.sh COMMAND...
# While several people test on one machine: flock /tmp/fmi-server.lock bash stubs/with-server.sh COMMAND...
set -u
cd "$(dirname "$0")/.." || exit 1
[ $# -gt 0 ] || { echo "usage: bash stubs/with-server.sh COMMAND..." >&2; exit 2; }
mkdir -p target
if [ ! -f target/stubs.jks ] || ! cmp -s stubs/hosts target/stubs.hosts; then   # new, or hosts changed
  rm -f target/stubs.jks target/stubs-cert.pem target/stubs-key.pem
  san="$(grep -v '^[[:space:]]*#' stubs/hosts | awk '{for (i = 2; i <= NF; i++) printf "dns:%s,", $i}')ip:127.0.0.1"
  keytool -genkeypair -keyalg RSA -keysize 2048 -keystore target/stubs.jks -storetype PKCS12 \
    -storepass changeit -keypass changeit -alias stubs -dname CN=stubs -validity 3650 -ext "SAN=$san" \
    >/dev/null 2>target/stubs-keytool.log || { echo "with-server: keytool failed:" >&2; cat target/stubs-keytool.log >&2; exit 1; }
  cp stubs/hosts target/stubs.hosts
fi
if [ ! -s target/stubs-cert.pem ] || [ ! -s target/stubs-key.pem ] || [ target/stubs.jks -nt target/stubs-cert.pem ]; then
  openssl pkcs12 -in target/stubs.jks -passin pass:changeit -nokeys | openssl x509 -out target/stubs-cert.pem &&
  openssl pkcs12 -in target/stubs.jks -passin pass:changeit -nocerts -nodes | openssl pkey -out target/stubs-key.pem ||
    { echo "with-server: openssl could not export target/stubs.jks as PEM" >&2; exit 1; }
fi
python3 stubs/server/server.py --cert target/stubs-cert.pem --key target/stubs-key.pem >target/stubs-server.log 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null; wait $pid 2>/dev/null' EXIT
trap 'exit 130' INT TERM
up=
for _ in $(seq 150); do   # ~15 s
  if ! kill -0 $pid 2>/dev/null; then
    echo "with-server: the stand-in server stopped (ports 80/443 in use by another copy? use flock):" >&2
    cat target/stubs-server.log >&2; exit 1
  fi
  if grep -q ' ready: ' target/stubs-server.log && (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null &&
     (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then up=1; break; fi
  sleep 0.1
done
[ -n "$up" ] || { echo "with-server: the stand-in server did not answer on 80/443 within 15 s:" >&2; cat target/stubs-server.log >&2; exit 1; }
"$@"
rc=$?
exit $rc
