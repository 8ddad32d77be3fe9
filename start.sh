#!/usr/bin/env bash
# Starts the MIDlet in MicroEmulator's phone window, with the stand-ins of stubs/.
# Under Xvfb where there is no display; SCREENSHOT=file.png saves the screen after 20 s.
set -euo pipefail
cd "$(dirname "$0")"
[ -f target/rusk.jad ] || mvn -B -q package -DskipTests
if [ -z "${DISPLAY:-}" ]; then
  command -v Xvfb >/dev/null || { apt-get update -qq && apt-get install -y -qq xvfb x11-apps imagemagick; }
  Xvfb :77 -screen 0 400x600x24 >/dev/null 2>&1 &
  xvfb=$!
  trap "kill $xvfb 2>/dev/null" EXIT
  export DISPLAY=:77
  sleep 1
fi
# The ad server stand-in, on the port that src/main/resources/key.txt names
java -cp target/stubs stubs.adserver.AdServer 8765 stubs/ads.txt stubs/profile.txt &
server=$!
trap "kill $server ${xvfb:-} 2>/dev/null" EXIT
if [ -n "${SCREENSHOT:-}" ]; then (sleep 20; import -window root "$SCREENSHOT") & fi
java -cp "target/stubs:$(cat target/phone.classpath)" org.microemu.app.Main \
  --propertiesjad target/rusk.jad --appclasspath target/rusk.jar unnamed.RUSK
