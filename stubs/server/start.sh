#!/bin/bash
# Starts the stand-in of the app's server (for running and testing the app here): builds it when
# needed (mvn -f stubs/server/pom.xml package, which also makes its TLS keystore), runs it in the
# background with its log in stubs/server/target/server.log, and returns once ports 5222 (XMPP)
# and 9090 (HTTP) answer; returns at once when they already do.
cd "$(dirname "$0")" || exit 1

answers() {
	(exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null
}

if answers 5222 && answers 9090; then
	exit 0
fi

if [ ! -f target/stand-in.jar ] || [ ! -f target/stand-in.jks ] || [ -n "$(find pom.xml src -newer target/stand-in.jar)" ]; then
	mvn -B -q -f pom.xml package || exit 1
fi

nohup java -jar target/stand-in.jar target/stand-in.jks > target/server.log 2>&1 &
echo $! > target/server.pid

for i in $(seq 1 120); do
	if answers 5222 && answers 9090; then
		exit 0
	fi
	if ! kill -0 "$(cat target/server.pid)" 2>/dev/null; then
		echo "stand-in server stopped; see stubs/server/target/server.log" >&2
		tail -20 target/server.log >&2
		exit 1
	fi
	sleep 0.5
done
echo "stand-in server did not answer on 5222 and 9090 in time; see stubs/server/target/server.log" >&2
exit 1
