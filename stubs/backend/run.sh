#!/usr/bin/env bash
# Starts or stops the backend stand-in (the app's PHP backend, Google Places and Eventbrite, for local runs and tests): run.sh start|stop
set -u
cd "$(dirname "$0")/../.." || exit 1
classes=target/backend-classes pidfile=target/backend.pid log=target/backend.log

answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

case "${1:-}" in
start)
    if [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; then
        echo "backend: already running (pid $(cat "$pidfile"))"; exit 0
    fi
    mkdir -p "$classes"
    javac -nowarn -d "$classes" stubs/backend/*.java || { echo "backend: compile failed" >&2; exit 1; }
    java -Djava.awt.headless=true -cp "$classes" Backend stubs/backend/seed.json stubs/backend/keystore.jks >"$log" 2>&1 &
    pid=$!
    echo "$pid" >"$pidfile"
    for _ in $(seq 1 40); do
        if ! kill -0 "$pid" 2>/dev/null; then
            rm -f "$pidfile"
            echo "backend: exited at start (cannot bind 127.0.0.1:80/443?); $log says:" >&2
            cat "$log" >&2; exit 1
        fi
        if grep -q "listening" "$log" && answers 80 && answers 443; then
            echo "backend: up, pid $pid, http://127.0.0.1:80 and https://127.0.0.1:443 (log $log)"; exit 0
        fi
        sleep 0.5
    done
    kill "$pid" 2>/dev/null; rm -f "$pidfile"
    echo "backend: did not come up within 20 s; $log says:" >&2
    cat "$log" >&2; exit 1
    ;;
stop)
    if [ -f "$pidfile" ]; then
        pid=$(cat "$pidfile")
        kill "$pid" 2>/dev/null
        for _ in $(seq 1 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.25; done
        rm -f "$pidfile"
        echo "backend: stopped (pid $pid)"
    else
        echo "backend: not running"
    fi
    ;;
*)
    echo "usage: $0 start|stop" >&2; exit 2
    ;;
esac
