#!/bin/bash
# Stops the stand-in of the app's server (for running and testing the app here) that start.sh
# started, by the process id it wrote.
cd "$(dirname "$0")" || exit 1
if [ -f target/server.pid ]; then
	kill "$(cat target/server.pid)" 2>/dev/null
	rm -f target/server.pid
fi
