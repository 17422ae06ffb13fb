#!/bin/sh
# Sample env.sh of the lena-se template; the installer sets the values below.
JAVA_HOME=
LENA_HOME=
SERVER_ID=
SERVICE_PORT=
INSTALL_PATH=
WAS_USER=
JVM_ROUTE=
