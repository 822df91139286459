#!/bin/bash
# Android part of the Maven build, run in generate-sources: puts the classes of the copied AARs and
# jars on the classpath (<build dir>/classes and test-classes), then makes R for the app and each
# library package and the resource apk that Robolectric loads, with Debian's aapt2.
set -e
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/res" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/res" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

LINK=()
PACKAGES=()
for lib in "$T"/libs/* "$T"/testlibs/*; do
  name=$(basename "$lib")
  out=$T/classes
  case "$lib" in "$T"/testlibs/*) out=$T/test-classes ;; esac
  if [[ $name == *.jar ]]; then
    unzip -qo "$lib" -x 'META-INF/*' -d "$out"
    continue
  fi
  dir=$T/aar/${name%.aar}
  unzip -qo "$lib" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$out"
  if [ -d "$dir/res" ] && [ "$out" = "$T/classes" ]; then
    aapt2 compile --dir "$dir/res" -o "$T/res/${name%.aar}.zip"
    LINK+=(-R "$T/res/${name%.aar}.zip")
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

aapt2 compile --dir src/main/res -o "$T/res/app.zip"
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml "${LINK[@]}" -R "$T/res/app.zip" \
  --auto-add-overlay -A src/main/assets --java "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" -o "$T/app.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.bluefishapp.mp3cutter
EOF
