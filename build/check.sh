#!/usr/bin/env bash
# Developer aid: compiles the given source files (paths under src/main/java or stubs/android) with
# javac against the project's class path, without Maven, into a throw-away folder, and prints the
# errors. Needs one `mvn -q generate-sources` first (AAR classes, R classes, class path list).
# Usage: bash build/check.sh FILE...
set -uo pipefail
cd "$(dirname "$0")/.."
[ -f target/cp-jars.txt ] || mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp-jars.txt -Dmdep.includeScope=provided >/dev/null
out=$(mktemp -d /tmp/check.XXXX)
javac -nowarn -Xmaxerrs 100000 -Xprefer:source -encoding UTF-8 -d "$out" \
  -cp "$(cat target/cp-jars.txt):target/classes" \
  -sourcepath src/main/java:stubs/android:target/generated-sources/r "$@" 2>&1 | grep -v '^Note:'
rc=${PIPESTATUS[0]}
rm -rf "$out"; exit $rc
