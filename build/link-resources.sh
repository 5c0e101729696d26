#!/usr/bin/env bash
# Unpacks the AARs, puts their classes on the class path (target/classes) and makes R for the app and
# each library package with Debian's aapt; writes the resource config Robolectric reads.
set -euo pipefail
target=$1 framework=$2
base=$(cd "$target/.." && pwd)
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=() packages=()
for file in "$target"/aar-files/*.aar; do
  aar="$target/aar/$(basename "$file" .aar)/"
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$target/classes"; fi
  done
  if [ -d "$aar/res" ]; then res_args+=(-S "$aar/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/app-resources.apk" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app-resources.apk
android_merged_assets=$base/src/main/assets
android_custom_package=es.jaldetra.bongoseriea
PROPS
