#!/usr/bin/env bash
# minidlna on loopback, standing for the network's media server in the tests: .ci/minidlna.sh start|stop
# Media folder target/media (made once), config, database, log and pid file under target/minidlna.
set -euo pipefail
cd "$(dirname "$0")/.."
dir=$PWD/target/minidlna
pid=$dir/minidlna.pid

stop() {
    local p
    p=$(cat "$pid" 2>/dev/null) || return 0
    if kill "$p" 2>/dev/null; then
        for _ in $(seq 50); do kill -0 "$p" 2>/dev/null || break; sleep 0.1; done
    fi
    rm -f "$pid"
}

case "${1:-}" in
start)
    stop
    [ -d target/media ] || java .ci/MediaFiles.java target/media
    mkdir -p "$dir/db" "$dir/log"
    cat > "$dir/minidlna.conf" <<CONF
network_interface=lo
port=8200
media_dir=$PWD/target/media
db_dir=$dir/db
log_dir=$dir/log
friendly_name=Loopback Media
notify_interval=5
inotify=no
CONF
    : > "$dir/log/minidlna.log"
    minidlnad -R -f "$dir/minidlna.conf" -P "$pid"
    # ready when the media scan is done and the description answers
    for _ in $(seq 100); do
        if grep -q "Initial file scan completed\|finished" "$dir/log/minidlna.log" 2>/dev/null \
            && (exec 3<>/dev/tcp/127.0.0.1/8200) 2>/dev/null; then
            exit 0
        fi
        sleep 0.1
    done
    echo "minidlna did not start; see $dir/log/minidlna.log" >&2
    exit 1
    ;;
stop)
    stop
    ;;
*)
    echo "usage: $0 start|stop" >&2
    exit 2
    ;;
esac
