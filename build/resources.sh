#!/usr/bin/env bash
# Puts the classes of the AARs on the class path and runs aapt once over the app's resources and theirs:
# R for the app, for com.welnodor.library and for each AAR with resources, and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
target=$2
packages=com.welnodor.library
res=(-S src/main/res)
for scope in main test; do
  out=$target/classes
  [ "$scope" = test ] && out=$target/test-classes
  mkdir -p "$out"
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
      unzip -q -o "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
      done
    fi
    if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res+=(-S "$dir/res")
      packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
  done
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" -A src/main/assets \
  --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"
find "$target/generated-sources/r" -name Manifest.java -delete
config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.evdevan.makerspace
PROPS
