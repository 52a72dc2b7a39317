#!/bin/bash
# Android glue for a plain Maven build, run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin copied every AAR (any scope) to target/aar/.
#  1. AAR classes.jar (+ libs/*.jar) -> target/classes, so javac and surefire see them.
#  2. Debian's aapt: app res + every AAR's res -> R.java for the app and each library
#     package (target/generated-sources/r) and the resource apk target/resources.ap_.
#  3. test_config.properties tells Robolectric (binary resources mode) where they are.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
res=() pkgs=()
for a in "$T"/aar/*.aar; do
  d=${a%.aar}/
  unzip -qo "$a" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
  if [ -d "${d}res" ]; then
    # aapt 1 knows <item type="id" name=".."/> but not the <id name=".."/> that newer AARs ship
    find "${d}res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "${d}res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n1)")
done
rm -rf "$T/classes/META-INF"   # the libraries' manifests, not ours
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.danceman.e1124.t3vmstudio
PROPS
