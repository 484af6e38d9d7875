#!/bin/sh
# Builds the resource packages (the store's packages the server stand-in serves, one of them also
# shipped as the built-in dynamic sticker) and unpacks the AARs that target/aars holds: their
# classes go into target/classes, their res/ folders are linked with the app's resources by aapt into
# R (one R per package) and target/resources.ap_, which Robolectric reads through
# target/test-classes/com/android/tools/test_config.properties.
# Usage: link-resources.sh <basedir> <target dir> <framework-res.apk>
set -e
base=$1; target=$2; framework=$3
cd "$target"
rm -rf aar-x generated-sources/r builtin-res
mkdir -p aar-x classes generated-sources/r test-classes/com/android/tools builtin-res/raw
sh "$base/stubs/server-data/build-packages.sh" packages
cp packages/photo.editor.pro.selfie.dsticker.cat builtin-res/raw/dsticker_cat
res='-S builtin-res'
pkgs='com.orange.integral:com.eric.wewo:com.airbnb.lottie:com.skrr.ness'
for a in aars/*.aar; do
  n=$(basename "$a" .aar)
  mkdir -p "aar-x/$n"
  unzip -qo "$a" -d "aar-x/$n"
  if [ -f "aar-x/$n/classes.jar" ]; then unzip -qo "aar-x/$n/classes.jar" -d classes -x 'META-INF/*'; fi
  if [ -d "aar-x/$n/res" ]; then res="$res -S aar-x/$n/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar-x/$n/AndroidManifest.xml" | head -n 1)
  if [ -n "$p" ]; then pkgs="$pkgs:$p"; fi
done
assets=''
if [ -d "$base/src/main/assets" ]; then assets="-A $base/src/main/assets"; fi
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res $assets \
  -I "$framework" -J generated-sources/r -F resources.ap_ --extra-packages "$pkgs"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=photo.editor.pro.selfie\n' \
  "$target/resources.ap_" "$base/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
