#!/usr/bin/env bash
# Stand-in build entry kept for the pom's current path: runs stubs/build.sh (native os-lib
# stand-in and the stub server's TLS keystore/truststore).
exec bash "$(dirname "${BASH_SOURCE[0]}")/../build.sh" "$@"
