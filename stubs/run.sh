#!/bin/bash
# Runs the Maven command given to it against the stand-in store server (StoreServer.java): makes a
# certificate for the store's two host names and a trust store for it, maps both names to
# 127.0.0.1 in a hosts file, starts the server with HTTPS on 127.0.0.1:443, hands the JVM settings
# to the command as -Dstub.jvm=..., and stops the server at the end.
set -euo pipefail
cd "$(dirname "$0")/.."
dir=$(mktemp -d)
pass=stand-in
keytool -genkeypair -keystore "$dir/server.p12" -storepass $pass -alias store -keyalg RSA -validity 2 \
    -dname CN=www.store.example -ext SAN=dns:www.store.example,dns:www.bookstore.example 2>/dev/null
keytool -exportcert -keystore "$dir/server.p12" -storepass $pass -alias store -file "$dir/store.cer" 2>/dev/null
keytool -importcert -noprompt -keystore "$dir/trust.p12" -storepass $pass -alias store -file "$dir/store.cer" 2>/dev/null
echo "127.0.0.1 www.store.example www.bookstore.example" > "$dir/hosts"
java stubs/StoreServer.java "$dir/server.p12" $pass stubs/catalogue.tsv > "$dir/server.log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null; cp "$dir/server.log" target/stand-in-server.log 2>/dev/null; rm -rf "$dir"' EXIT
until grep -q listening "$dir/server.log"; do
    kill -0 $server 2>/dev/null || { cat "$dir/server.log"; exit 1; }
    sleep 0.5
done
"$@" "-Dstub.jvm=-Djdk.net.hosts.file=$dir/hosts -Djavax.net.ssl.trustStore=$dir/trust.p12 -Djavax.net.ssl.trustStorePassword=$pass"
