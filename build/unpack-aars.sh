#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes,
# and aapt makes R from src/main/res and their res folders.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aar-x
RES="-S src/main/res"
PKGS=""
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && unzip -qo "../../aar/$(basename "$aar")")
    [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "../aar-x/$(basename "$aar" .aar)/classes.jar" -x 'META-INF/*')
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES="$RES -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    PKGS="${PKGS:+$PKGS:}$p"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$PKGS"
# customer/Manifest.java is the project's own; drop aapt's copy of it
rm -f $T/generated-sources/r/com/renrivel/customer/Manifest.java
