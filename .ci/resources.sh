#!/usr/bin/env bash
# Puts the AARs' classes on the class path (target/classes) and makes R with aapt2 from
# src/main/res, for yo.app, app.ui.location.search and each AAR's package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/res $T/r-src
mkdir -p $T/aar-x $T/res $T/r-src $T/classes
pkgs=app.ui.location.search
links=()
for aar in $T/aar/*.aar; do
  n=$(basename "$aar" .aar)
  d=$T/aar-x/$n
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/classes; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o $T/res/$n.zip
    links+=(-R $T/res/$n.zip)
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt2 compile --dir src/main/res -o $T/res/app.zip
aapt2 link -o $T/app.apk -I $FW --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${links[@]}" -R $T/res/app.zip -A src/main/assets --java $T/r-src --extra-packages "$pkgs"
javac -nowarn -d $T/classes $(find $T/r-src -name '*.java')
