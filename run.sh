#!/usr/bin/env bash
# Starts DYNO SOFT from the repo root (its working directory), with the bench stand-in
# (stubs/bench/Bench.java) on the serial port /dev/ttyS90 (socat, needs root) and Xvfb when
# there is no display. Usage: ./run.sh [log.ukd]
# Type "overload" or "emergency" and Enter here to raise that bench alarm.
set -u
cd "$(dirname "$0")" || exit 1
mvn -q -B -DskipTests compile || exit 1
mvn -q -B dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt || exit 1
cp="target/classes:$(cat target/classpath.txt)"
# JavaFX goes on the module path, or the launcher refuses an Application main class; the
# Monitoring tab reads a private Tooltip field, hence the add-opens.
fx="$(tr ':' '\n' < target/classpath.txt | grep 'javafx-.*-linux\.jar$' | paste -sd:)"
pids=()
wait_for() { for _ in $(seq 100); do [ -e "$1" ] && return; sleep 0.1; done; echo "run.sh: no $1" >&2; exit 1; }
trap 'kill "${pids[@]}" 2>/dev/null' EXIT
if [ -z "${DISPLAY:-}" ]; then
  n=99
  while [ -e "/tmp/.X$n-lock" ] || [ -e "/tmp/.X11-unix/X$n" ]; do n=$((n + 1)); done
  Xvfb ":$n" -screen 0 1600x1000x24 -nolisten tcp >/dev/null 2>&1 & pids+=($!)
  export DISPLAY=":$n"
  wait_for "/tmp/.X11-unix/X$n"
fi
pty="$(mktemp -u /tmp/bench-pty.XXXXXX)"
socat pty,raw,echo=0,link=/dev/ttyS90 pty,raw,echo=0,link="$pty" & pids+=($!)
wait_for "$pty"
java -cp "$cp" stubs/bench/Bench.java "$pty" <&0 & pids+=($!)
java --module-path "$fx" --add-modules javafx.controls,javafx.fxml,javafx.swing \
  --add-opens javafx.controls/javafx.scene.control=ALL-UNNAMED \
  -cp "$cp" dradaNia.JavaFXApplication "$@" </dev/null
exit $?
