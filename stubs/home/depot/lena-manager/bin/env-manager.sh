#!/bin/sh
# Sample env-manager.sh; the installer sets the values below.
JAVA_HOME=
SERVER_ID=
SERVICE_PORT=
INSTALL_PATH=
WAS_USER=
