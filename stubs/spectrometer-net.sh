#!/bin/bash
# Stands in for the spectrometer network a CU5 is plugged into: the unit's eth0 with its DHCP alias eth0:0, the
# spectrometer's BSMS (CORBA) and BSCI sample changer (SOAP) servers, and a mail server. Everything lives in the
# network namespace $NS (default cu5unit) and talks to addresses inside it only. Runs the program there
# (cu5.sh server, extra arguments are handed on) until Ctrl-C, a kill of this script or the program's end, then
# stops the stand-ins and deletes the namespace. Start it as root; start stubs/bfb-standin.sh first for the boards.
#
# usage: stubs/spectrometer-net.sh [<arguments of cu5.sh server>]
#
# - eth0   198.51.100.2/24  the unit's own address: web 1980, CORBA 5500 (JacController), SOAP, RPC 8080
# - eth0:0 198.18.99.2/24   its DHCP address on the spectrometer network (not 149.x, so an AV4+ system): second
#                           CORBA server, device advertiser (multicast 230.0.0.2:4446)
# - spect0 198.18.99.100/24 the spectrometer (veth peer of eth0):
#     BSMS stand-in   corbaloc::198.18.99.100:5523/BsmsProxyServerControl1, VTC_SAFE_TEMP_CRP=$BSMS_VTC_SAFE_TEMP_CRP
#                     (default 300); the program is pointed at it with -Dcu5.bsms.host
#     BSCI stand-in   http://198.18.99.100:9999/ws/BasicSampleChangerControl, sample $BSCI_SAMPLE (default
#                     standin-sample) in the BST; set CU5_BSCI_HOST_IP to 198.18.99.100 to reach it
# - GreenMail (Maven Central com.icegreen:greenmail-standalone) SMTP on 127.0.0.1:25, IMAP on 127.0.0.1:143
#   (login = password = recipient address); set JAC_EMAIL_OUTGOING_SERVER to 127.0.0.1
# Logs of the stand-ins: $LOG_DIR (default /tmp/cu5unit). A command in the namespace: ip netns exec cu5unit CMD
set -e
top=$(cd "$(dirname "$0")/.." && pwd)
NS=${NS:-cu5unit}
LOG_DIR=${LOG_DIR:-/tmp/cu5unit}
UNIT_ADDR=198.51.100.2
DHCP_ADDR=198.18.99.2
SPECT_ADDR=198.18.99.100
GREENMAIL=com.icegreen:greenmail-standalone:1.6.15
GREENMAIL_JAR=$HOME/.m2/repository/com/icegreen/greenmail-standalone/1.6.15/greenmail-standalone-1.6.15.jar

in_ns() { ip netns exec "$NS" "$@"; }

ip netns add "$NS"
pids=()
cleanup() {
	kill "${pids[@]}" 2>/dev/null || true
	wait "${pids[@]}" 2>/dev/null || true
	ip netns del "$NS"
}
trap cleanup EXIT
trap 'exit 130' INT TERM

in_ns ip link set lo up
in_ns ip link add eth0 type veth peer name spect0
in_ns ip addr add $UNIT_ADDR/24 dev eth0
in_ns ip addr add $DHCP_ADDR/24 dev eth0 label eth0:0
in_ns ip addr add $SPECT_ADDR/24 dev spect0
in_ns ip link set eth0 up
in_ns ip link set spect0 up
# the spectrometer's multicast requests reach eth0 over the veth pair with a source address of this same
# namespace: accept them
for conf in all eth0; do
	in_ns sysctl -qw net.ipv4.conf.$conf.accept_local=1 net.ipv4.conf.$conf.rp_filter=0
done

mkdir -p "$LOG_DIR"
[ -f "$top/target/Cu5Controller.jar" ] || (cd "$top" && mvn -q -B -DskipTests package)
[ -f "$GREENMAIL_JAR" ] || mvn -q -B dependency:get -Dartifact=$GREENMAIL

# the background processes are plain commands, so that their ids are those of the Java programs
ip netns exec "$NS" "$top/cu5.sh" run de.lorneno.nmr.sc.bsms.standin.BsmsStandIn -host $SPECT_ADDR -port 5523 \
	-name BsmsProxyServerControl1 VTC_SAFE_TEMP_CRP=${BSMS_VTC_SAFE_TEMP_CRP:-300} > "$LOG_DIR/bsms.log" 2>&1 & pids+=($!)
ip netns exec "$NS" "$top/cu5.sh" run ch.bruker.bsci.ctrlServer.standin.BsciStandIn -host $SPECT_ADDR -port 9999 \
	-sample "${BSCI_SAMPLE:-standin-sample}" > "$LOG_DIR/bsci.log" 2>&1 & pids+=($!)
ip netns exec "$NS" java -Dgreenmail.smtp.hostname=127.0.0.1 -Dgreenmail.smtp.port=25 -Dgreenmail.imap.hostname=127.0.0.1 \
	-Dgreenmail.imap.port=143 -Dgreenmail.api.hostname=127.0.0.1 -Dgreenmail.api.port=8025 -Dgreenmail.verbose \
	-jar "$GREENMAIL_JAR" > "$LOG_DIR/smtp.log" 2>&1 & pids+=($!)

# the program in the background, so that a signal to this script ends it too
JAVA_TOOL_OPTIONS="-Dcu5.bsms.host=$SPECT_ADDR" ip netns exec "$NS" "$top/cu5.sh" server "$@" & pids+=($!)
wait $!
