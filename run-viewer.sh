#!/bin/bash
# Builds the viewer, starts the stand-in server (stubs/) on this machine and the viewer against it.
# Usage: ./run-viewer.sh [viewer arguments, e.g. a .mel file]   (PORT=8090 by default)
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8090}
mvn -q -B -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
java -cp "$CP" de.lanvibex.mybib.standin.StandinServer "$PORT" stubs/data &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
for i in $(seq 1 50); do
  (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null && break
  sleep 0.2
done
java -Dcontext.url="http://localhost:$PORT/mybib/" -cp "$CP" de.lanvibex.mybib.el.viewer.Viewer "$@"
