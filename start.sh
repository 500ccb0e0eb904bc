#!/bin/bash
# Starts the replacement server on 127.0.0.1:18080 and MBitJava in MicroEmulator's window
# (under Xvfb when there is no display). The phone's file system is ~/.microemulator/filesystem.
# Arguments, if any: the current release the server names at login, VERSION YYYYMMDD.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
for d in photos music videos; do mkdir -p ~/.microemulator/filesystem/c/$d; done

java -cp "$CP" mbitserver.MBitServer 18080 stubs/mbitserver/podcasts.txt "$@" &
SERVER=$!
trap 'kill $SERVER' EXIT

RUN=()
if [ -z "${DISPLAY:-}" ]; then RUN=(xvfb-run -a); fi
"${RUN[@]}" java -cp "$CP" -Dphone.imei=351234567890123 -Dpim.contacts.file=stubs/contacts.txt \
  -Djavax.net.ssl.trustStore=stubs/mbitserver/truststore.p12 -Djavax.net.ssl.trustStorePassword=mbitserver \
  -Dfileconn.dir.photos=file:///c/photos/ -Dfileconn.dir.music=file:///c/music/ -Dfileconn.dir.videos=file:///c/videos/ \
  org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem --propertiesjad src/main/jad/MBitJava.jad tv.mbit.j2me.MBitJava
