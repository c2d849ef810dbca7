#!/usr/bin/env bash
# Starts an example in run/ (NeoForge by default, or: example/run.sh Forge), reading actions from
# standard input; see README.md.
set -e
cd "$(dirname "$0")/.."
mkdir -p target
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt > target/build.log 2>&1 || { cat target/build.log; exit 1; }
mkdir -p run && cd run
exec java -cp "../target/classes:$(cat ../target/classpath.txt)" "example.${1:-NeoForge}Example" "${@:2}"
