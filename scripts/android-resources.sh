#!/bin/sh
# Run by the build from target/: unpacks every copied AAR in a folder of its own, puts its classes on
# the class path (test AARs in test-libs), runs aapt once for the app and all libraries (R classes in
# r/, resources in resources.ap_) and tells Robolectric where the resources are.
# Arguments: project folder, app package, framework-res.apk.
set -e
base=$1 package=$2 framework=$3
rm -rf aar r
mkdir -p aar r classes test-libs test-classes/com/android/tools
res='' pkgs=''
for f in $(cd aars && find . -name '*.aar' | sort); do
  d=aar/${f%.aar}
  mkdir -p "$d" && unzip -qo "aars/$f" -d "$d"
  case $f in ./test/*) out=test-libs ;; *) out=classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ ! -f "$j" ] || unzip -qo "$j" -d $out -x 'META-INF/*'
  done
  [ $out = classes ] || continue
  [ ! -d "$d/res" ] || res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" $res -A "$base/src/main/assets" --extra-packages "${pkgs#:}" -J r -F resources.ap_
# The manifest's permission makes aapt write a Manifest class; the app has its own.
rm -f "r/$(echo "$package" | tr . /)/Manifest.java"
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=$package
PROPS
