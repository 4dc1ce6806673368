#!/usr/bin/env bash
# LocalBond's build, test and run commands (see README.md).
#   bash run.sh test   installs what is missing, starts the backend stand-in, builds and runs the tests
#   bash run.sh app    the same, then launches the LAUNCHER activity under Robolectric, saves
#                      target/screen.png and prints the texts shown on the screen it reaches
set -euo pipefail
cd "$(dirname "$0")"

missing=""
command -v aapt >/dev/null || missing="$missing aapt"
[ -f /usr/share/android-framework-res/framework-res.apk ] || missing="$missing android-framework-res"
command -v mvn >/dev/null || missing="$missing maven"
if [ -n "$missing" ]; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q $missing
fi

bash stubs/backend/run.sh start
trap 'bash stubs/backend/run.sh stop' EXIT

case "${1:-test}" in
	test) mvn -B test ;;
	app) mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false ;;
	*) echo "usage: bash run.sh test|app" >&2; exit 2 ;;
esac
