#!/usr/bin/env bash
# Start step of the CU5 controller, as it runs on a unit (as root: it writes under /opt/jac, /tmp/jac, /var/log/jac).
#   ./cu5.sh server            headless logic with web (1980), CORBA (5500), SOAP and RPC (8080) servers on eth0
#   ./cu5.sh local             Swing debug GUI "Bruker Remote Tool" with the logic in the same process
#   ./cu5.sh client            remote debug GUI: fetches Cu5ControllerClient.jar from the running server and runs it
#   ./cu5.sh run CLASS [ARGS]  any other main class of the jar (TestClient, HmiMessageTester, ...)
set -e
cd "$(dirname "$0")"
top=$(pwd)

need() { # installs the Debian packages named when a command is missing
	local cmd=$1; shift
	command -v "$cmd" >/dev/null 2>&1 || { apt-get update -qq && apt-get install -y -qq "$@" >/dev/null; }
}

install_unit() {
	[ -f target/Cu5Controller.jar ] || mvn -q -B -DskipTests package
	mkdir -p /opt/jac/jar /opt/jac/flash/param /tmp/jac/app/cmd/os_to_app /tmp/jac/firmware /var/log/jac
	mkdir -p /opt/jac/jar/lib
	# copied through a temporary name, so that a program still running from the old files keeps them
	for f in target/Cu5Controller.jar target/lib/*.jar; do
		to=/opt/jac/jar/${f#target/}
		cp "$f" "$to.new" && mv "$to.new" "$to"
	done
	# factory data of a CU5: the APPLICATION_BIS parameter file with its checksum file
	if [ ! -f /opt/jac/flash/param/APPLICATION_BIS ]; then
		cp dist/APPLICATION_BIS /opt/jac/flash/param/APPLICATION_BIS
		sha256sum /opt/jac/flash/param/APPLICATION_BIS > /opt/jac/flash/param/APPLICATION_BIS.sha256
	fi
}

display() { # runs "$@" in place of this script, on the display there is, else under Xvfb
	if [ -n "$DISPLAY" ]; then exec "$@"; else need xvfb-run xvfb xauth; exec xvfb-run -a -s "-screen 0 1280x1024x24" "$@"; fi
}

mode=${1:-server}
shift || true
case "$mode" in
server)
	install_unit
	# as the unit's start: the program's output (stdout and stderr) goes to /var/log/jac/jac.log, and to the terminal;
	# the program runs in place of this script, so that a signal to the script reaches it
	exec > >(tee -a /var/log/jac/jac.log) 2>&1
	exec java -jar /opt/jac/jar/Cu5Controller.jar server "$@" ;;
local)
	install_unit
	exec > >(tee -a /var/log/jac/jac.log) 2>&1
	display java -jar /opt/jac/jar/Cu5Controller.jar local "$@" ;;
client)
	[ -f target/Cu5Controller.jar ] || mvn -q -B -DskipTests package
	addr=${SERVER:-$(ip -4 -o addr show eth0 | awk '{print $4}' | cut -d/ -f1 | head -n 1)}
	mkdir -p /tmp/cu5client && cd /tmp/cu5client
	curl -fsS -o Cu5ControllerClient.jar "http://$addr:1980/Cu5ControllerClient.jar"
	ln -sfn "$top/target/lib" lib
	display java -jar Cu5ControllerClient.jar ;;
run)
	[ -f target/Cu5Controller.jar ] || mvn -q -B -DskipTests package
	cls=$1; shift
	exec java --add-exports java.base/sun.net.util=ALL-UNNAMED -cp "$top/target/Cu5Controller.jar:$top/target/lib/*" "$cls" "$@" ;;
*)
	exec java -jar target/Cu5Controller.jar "$mode" "$@" ;;
esac
