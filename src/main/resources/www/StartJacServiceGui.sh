#!/bin/sh
# Starts the JAC service GUI (ServiceGui.jar) from the folder of this script.
cd "$(dirname "$0")"
exec java -jar ServiceGui.jar "$@"
