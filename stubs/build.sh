#!/usr/bin/env bash
# Stand-in build: makes what the tests need to reach the replacement servers.
#  - target/native/libos-lib.so : JNI stand-in for the native library "os-lib"
#    (cc.norsavio.oslib.utils.NativeUtils), from stubs/native/os_lib.c;
#  - target/stub.jks            : self-signed TLS key (alias stub, password changeit) whose
#    certificate names every host in stubs/hosts, used by stubs.server.StubServer on port 443;
#  - target/stub-trust.jks      : the JDK's default CA certificates plus that certificate
#    (password changeit), for -Djavax.net.ssl.trustStore.
# Idempotent: each output is rebuilt only when an input is newer. Run from the project root
# (Maven runs it in generate-test-resources); it also finds the root from its own location.
set -euo pipefail
cd "$(dirname "${BASH_SOURCE[0]}")/.."

if [ -z "${JAVA_HOME:-}" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    JAVA_HOME="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
fi
KEYTOOL="$JAVA_HOME/bin/keytool"
[ -x "$KEYTOOL" ] || KEYTOOL=keytool

newer() { # newer OUT IN... : true when OUT is missing or older than any IN
    local out=$1; shift
    [ -f "$out" ] || return 0
    for f in "$@"; do [ "$f" -nt "$out" ] && return 0; done
    return 1
}

mkdir -p target/native
SO=target/native/libos-lib.so
if newer "$SO" stubs/native/os_lib.c stubs/build.sh; then
    gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
        -o "$SO.tmp" stubs/native/os_lib.c
    mv "$SO.tmp" "$SO"
    echo "[stubs] built $SO"
fi

KS=target/stub.jks
TS=target/stub-trust.jks
if newer "$KS" stubs/hosts stubs/build.sh || newer "$TS" "$KS"; then
    rm -f "$KS" "$TS" target/stub.cer
    SAN="$(awk '!/^[[:space:]]*#/ && NF >= 2 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' stubs/hosts),ip:127.0.0.1"
    "$KEYTOOL" -genkeypair -noprompt -storetype JKS -keystore "$KS" -storepass changeit -keypass changeit \
        -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub.example, O=stubs" \
        -ext "SAN=$SAN" -ext "EKU=serverAuth" >/dev/null 2>&1
    "$KEYTOOL" -exportcert -keystore "$KS" -storepass changeit -alias stub -file target/stub.cer >/dev/null 2>&1
    CACERTS="$JAVA_HOME/lib/security/cacerts"
    if [ -r "$CACERTS" ]; then
        "$KEYTOOL" -importkeystore -noprompt -srckeystore "$CACERTS" -srcstorepass changeit \
            -destkeystore "$TS" -deststoretype JKS -deststorepass changeit >/dev/null 2>&1
    fi
    "$KEYTOOL" -importcert -noprompt -keystore "$TS" -storetype JKS -storepass changeit -alias stub \
        -file target/stub.cer >/dev/null 2>&1
    echo "[stubs] made $KS and $TS"
fi
