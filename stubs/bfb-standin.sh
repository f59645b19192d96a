#!/bin/bash
# Stands in for the BFB boards of a CU5 (JAC hubs, HMIs, BSNL IO board, CCA, LN2 sensor, CU5 IO board).
# Sets up the serial lines and firmware files a unit has, then runs the Java stand-in
# ch.bruker.bfb.standin.BfbStandIn in the foreground (its standard input takes "touch [board] <cellId>",
# "tap [board] <x> <y>" and "cells [board]"). Start it as root before the program; stop it with Ctrl-C.
#
# usage: stubs/bfb-standin.sh <classpath of the built program> [<stand-in folder, default /tmp/bfbstandin>]
#
# - the serial ports: ptys linked as /dev/ttyUSB0 (JAC hubs) and /dev/ttyUSB1 (CU5 IO board) (override with
#   JAC_TTY / CU5IO_TTY), found through /dev/serial/by-id names containing MSP430-USB_Example and
#   Virtual_COM_Port_CU5. A socat serves each pty while the program has it open and connects it to the stand-in
#   (loopback TCP ports 45001 and 45002, override with JAC_TCP / CU5IO_TCP); a new socat and pty follow each close.
# - one Intel-HEX firmware file per board type in /opt/jac/subsystem_firmware, dated 200601 (the version the
#   stand-in reports), so no node is downgraded and no download starts; put a newer file there to see one
# - <folder>/<board>.txt: position and values of each board (created on first start, reread when changed),
#   <folder>/<board>.png: the HMI pictures, <folder>/commands: touches, like the standard input
set -e
CP=${1:?usage: $0 <classpath> [folder]}
DIR=${2:-/tmp/bfbstandin}
JAC_TTY=${JAC_TTY:-/dev/ttyUSB0}
CU5IO_TTY=${CU5IO_TTY:-/dev/ttyUSB1}
JAC_TCP=${JAC_TCP:-45001}
CU5IO_TCP=${CU5IO_TCP:-45002}
FW_DIR=/opt/jac/subsystem_firmware
FW_DATE=200601

command -v socat >/dev/null || { apt-get update && apt-get install -y socat; }
mkdir -p "$DIR" "$FW_DIR" /dev/serial/by-id

# firmware files: 80 data records of 16 bytes plus the end record
for type in jac0hub jac1hub bfbhmi cmuio cmucca cmucca2 ln2sensor cu5io; do
	ls "$FW_DIR"/${type}_firmware_*.bin >/dev/null 2>&1 && continue
	text="BFB stand-in firmware $type $FW_DATE "
	for ((rec = 0; rec < 80; rec++)); do
		printf -v line ':10%04X00' $((rec * 16))
		sum=$((16 + (rec * 16 >> 8) + (rec * 16 & 255)))
		for ((i = 0; i < 16; i++)); do
			printf -v c '%d' "'${text:$(((rec * 16 + i) % ${#text})):1}"
			printf -v hex '%02X' $c
			line+=$hex
			sum=$((sum + c))
		done
		printf '%s%02X\r\n' "$line" $(((256 - sum % 256) % 256))
	done > "$FW_DIR/${type}_firmware_$FW_DATE.bin"
	printf ':00000001FF\r\n' >> "$FW_DIR/${type}_firmware_$FW_DATE.bin"
done

serve() { # serves the pty $1 for the program, connected to the stand-in's TCP port $2 while the program has it open
	while true; do
		socat pty,raw,echo=0,wait-slave,link="$1" TCP:127.0.0.1:$2 2>/dev/null || sleep 0.5
	done
}
pids=()
cleanup() {
	set +e
	local kids=""
	for p in "${pids[@]}"; do kids+=" $(pgrep -P "$p")"; done
	kill "${pids[@]}" $kids 2>/dev/null || true
	rm -f "$JAC_TTY" "$CU5IO_TTY" /dev/serial/by-id/*BFB_STANDIN*
}
trap cleanup EXIT
serve "$JAC_TTY" "$JAC_TCP" & pids+=($!)
serve "$CU5IO_TTY" "$CU5IO_TCP" & pids+=($!)
ln -sfn "../../$(basename "$JAC_TTY")" /dev/serial/by-id/usb-Texas_Instruments_MSP430-USB_Example_BFB_STANDIN-if00
ln -sfn "../../$(basename "$CU5IO_TTY")" /dev/serial/by-id/usb-STMicroelectronics_Virtual_COM_Port_CU5_BFB_STANDIN-if00

java -cp "$CP" ch.bruker.bfb.standin.BfbStandIn "$DIR" "$JAC_TCP" "$CU5IO_TCP" <&0 & pids+=($!)
trap 'exit 130' INT TERM
wait "${pids[2]}"
