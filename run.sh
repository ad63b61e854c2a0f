#!/usr/bin/env bash
# Builds the MIDlet, starts the stand-in server from stubs/ and opens the emulator's window.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -DskipTests package
mkdir -p target/stubs
javac -d target/stubs $(find stubs/src -name '*.java')
PORT=$(sed -n 's/^Server-Port: *//p' game.jad | tr -d '\r')
java -cp target/stubs stub.StubServer "$PORT" stubs/scripts/*.txt &
STUB=$!
trap 'kill $STUB 2>/dev/null' EXIT
sleep 1
java -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main --logCallLocation false \
    start.StartGame --propertiesjad game.jad
