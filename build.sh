#!/bin/bash
# Builds the app and runs its test under Robolectric.
set -e
dpkg -s aapt ivy >/dev/null || { apt-get update; apt-get install -y aapt ivy; }
npm install --no-save @capacitor/android@6.2.1
C=node_modules/@capacitor/android/capacitor/src/main T=$PWD/target
rm -rf $T && mkdir -p $T/aar $T/gen $T/classes/com/android/tools
java -jar /usr/share/java/ivy.jar -warn -ivy ivy.xml -types jar aar bundle -cachepath $T/path
CP=$(cat $T/path) RES="-S src/main/res -S $C/res" PKGS=
for a in $(tr : ' ' < $T/path); do
  case $a in
    *.aar) d=$T/aar/$(basename $a); unzip -qo $a -d $d; CP=$CP:$d/classes.jar
      [ -d $d/res ] && RES="$RES -S $d/res"
      PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml);;
    *android-all*) ALL=$a;;
  esac
done
sed -i 's/<id name=/<item type="id" name=/' $T/aar/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $ALL $RES -A src/main/assets -A $C/assets \
  -J $T/gen --custom-package com.getcapacitor.android --extra-packages ${PKGS#:} -F $T/res.apk
echo android_resource_apk=$T/res.apk > $T/classes/com/android/tools/test_config.properties
javac -d $T/classes -cp $CP $(find src/*/java $C/java $T/gen -name '*.java')
java -cp $T/classes:$CP org.junit.runner.JUnitCore review.n2play.net.MainActivityTest
