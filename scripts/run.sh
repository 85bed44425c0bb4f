#!/usr/bin/env bash
# The run command: bash scripts/run.sh [PHOTO_DIR]
# Starts the broker (scripts/broker.sh), then runs the app in Robolectric (src/test/java/com/cm/photocomb/AppRun.java, which
# starts the server stand-in in-process) from the manifest's launcher over the images of PHOTO_DIR (a few generated ones
# without it), and writes a PNG of each screen it reaches to target/screens/<ActivityName>.png.
set -eu
cd "$(dirname "$0")/.."
PHOTOS=""
if [ $# -gt 0 ]; then
	PHOTOS="$(cd "$1" && pwd)"
fi
bash scripts/broker.sh
mkdir -p target
rm -rf target/screens
if ! mvn -B -q test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false -Dphotocomb.photos="$PHOTOS" \
	-Dphotocomb.screens="$PWD/target/screens" > target/run.log 2>&1; then
	tail -40 target/run.log
	echo "run failed; the whole log is target/run.log" >&2
	exit 1
fi
grep '^photocomb:' target/run.log || true
ls -1 target/screens/*.png
