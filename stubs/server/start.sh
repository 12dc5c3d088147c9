#!/bin/sh
# Starts the replacement server (ReplacementServer.java) in the background unless port 80 already answers,
# then waits until it answers. Log: ${STUB_LOG:-/tmp/replacement-server.log}
dir=$(cd "$(dirname "$0")" && pwd)
up() { curl -s -o /dev/null --max-time 2 'http://127.0.0.1:80/store/config?category=theme'; }
up && exit 0
nohup java -Dstubs.data="$dir/data" "$dir/ReplacementServer.java" 80 >"${STUB_LOG:-/tmp/replacement-server.log}" 2>&1 &
i=0
while [ $i -lt 60 ]; do up && exit 0; sleep 0.5; i=$((i+1)); done
echo "replacement server did not answer; see ${STUB_LOG:-/tmp/replacement-server.log}" >&2
exit 1
