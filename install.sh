#!/bin/sh
# Starts the installer: install.sh <COMMAND> <SERVER_TYPE> [ARGS]
# LENA_HOME names the home to install into; JAVA_OPTS passes the optional settings
# (-Dresult.format=json, -Droot_user.allowed=true, -Dlog.home=..., -Duser_java.home=..., -Dis_debug_enabled=true).
: "${LENA_HOME:?LENA_HOME must name the home directory}"
BASE_DIR=$(cd "$(dirname "$0")" && pwd)
exec java $JAVA_OPTS -Dlena.home="$LENA_HOME" -Dhostname="${HOSTNAME:-$(hostname)}" -Drun_user="$(id -un)" \
    -cp "$BASE_DIR/target/classes:$BASE_DIR/target/lib/*" argo.install.Main "$@"
