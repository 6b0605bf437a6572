#!/usr/bin/env bash
# Starts the app from MainActivity under Robolectric with the stub server (stubs/app/DriverLauncher.kt):
# the driver page's actions are read as JSON lines from standard input.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt </dev/null >&2
exec java -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/stub-tls.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" stubs.DriverLauncher
