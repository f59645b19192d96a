rem Starts the JAC service GUI (ServiceGui.jar) from the folder of this batch file.
cd /d "%~dp0"
start javaw -jar ServiceGui.jar %*
