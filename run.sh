#!/bin/sh
# Starts the browser (com.MainMidlet) in MicroEmulator 2.0.4, with the JSR-75 file system and the
# stand-in portal server (stubs/portal) on 127.0.0.1:28000. The portal and relay addresses, the
# operator gateway and the network probe are pointed at this machine. Under xvfb-run when there is
# no display. Extra arguments go to the JVM. Reflection keeps its native accessors: the accessor
# classes a newer JVM generates after a few calls cannot be loaded through MicroEmulator's MIDlet
# class loader (the pages of a window switched away from are rebuilt by Class.newInstance).
set -e
cd "$(dirname "$0")"
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="$(cat target/classpath.txt):target/classes"
java -cp "$CP" portal.PortalStandIn 28000 stubs/portal/portal-data.txt &
PORTAL=$!
trap 'kill $PORTAL' EXIT
set -- -Drpc.url1=http://127.0.0.1:28000 -Drpc.url2=http://127.0.0.1:28000 \
	-Drelay.url=http://127.0.0.1:28001 -Dgateway.host=127.0.0.1 -Dprobe.url=http://127.0.0.1:28000/ \
	-Dsun.reflect.inflationThreshold=2147483647 "$@" \
	-cp "$CP" org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem \
	--classpath target/classes com.MainMidlet
if [ -n "$DISPLAY" ]; then java "$@"; else xvfb-run -a -s "-screen 0 800x700x24" java "$@"; fi
