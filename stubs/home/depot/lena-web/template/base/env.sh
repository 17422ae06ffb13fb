#!/bin/sh
# Sample env.sh of the lena-web template; the installer sets the values below.
ENGN_HOME=
SERVER_ID=
SERVICE_PORT=
RUN_USER=
INSTALL_PATH=
DOC_ROOT=
LOG_HOME=${INSTALL_PATH}/logs
