#!/usr/bin/env bash
# Android build step that Maven runs before compiling (generate-sources):
# 1. unpacks every AAR (copied by Maven into target/aar) and puts its classes into target/classes;
# 2. links the app's resources with those of the AARs using Debian's aapt against Debian's
#    framework-res.apk, making R for the app and for each AAR's package, and the resource
#    package that Robolectric loads;
# 3. writes Robolectric's test_config.properties, which points it at the manifest and resources.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
out=$top/target
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || {
  echo "android-build: needs Debian's aapt and android-framework-res (see .ci/run)" >&2; exit 1; }

mkdir -p "$out/classes" "$out/generated-sources/r" "$out/assets"
res_args=(-S src/main/res)
packages=()
for file in "$out"/aar/*.aar; do
  aar=${file%.aar}/
  [ -d "$aar" ] || (mkdir -p "$aar" && cd "$aar" && jar xf "$file")
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && (cd "$out/classes" && jar xf "$jar")
  done
  if [ -d "$aar"res ]; then
    # aapt2 writes ids as <id name=".."/>, which Debian's aapt (v1) reads only as <item type="id">
    find "$aar"res -path '*/values*/*.xml' -exec sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g' {} +
    res_args+=(-S "$aar"res)
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml 2>/dev/null | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
rm -rf "$out/classes/META-INF/"*.kotlin_module 2>/dev/null || true
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$framework" "${res_args[@]}" \
  -J "$out/generated-sources/r" --extra-packages "$extra" \
  -F "$out/resources.ap_"

mkdir -p "$out/classes/com/android/tools"
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$out/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.prilatia.checkcosmetics
PROPS
