#!/usr/bin/env bash
# Build step run by Maven after dependency:copy-dependencies has copied every AAR into target/aar:
# unpacks each one, puts its classes on the class path (target/classes), links the app's and the libraries'
# resources and assets with Debian's aapt into the R classes and target/resources.ap_, and tells Robolectric
# where that resource package is (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
t=$top/target
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools" "$t/assets"
res=(-S src/main/res)
pkgs=()
for a in "$t"/aar/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || { mkdir -p "$d" && (cd "$d" && jar xf "$a"); }
  if [ -f "$d/classes.jar" ] && [ ! -f "$d/.unpacked" ]; then
    (cd "$t/classes" && jar xf "$d/classes.jar") && touch "$d/.unpacked"
  fi
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$t/classes" && jar xf "$j"); done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$t/assets/"
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -A "$t/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
# The project keeps its own Manifest class; aapt's copy would be a duplicate.
rm -f "$t/generated-sources/r/centric/noteefied/com/centric/Manifest.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$t/assets
android_custom_package=centric.noteefied.com.centric
PROPS
