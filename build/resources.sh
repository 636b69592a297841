#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (runtime) and target/aar-test (test only),
# makes their resources readable by Debian's aapt (v1), runs aapt for the app and every library
# package (R classes + resources apk), and writes Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

unpack() { # $1: folder of copied AARs, $2: where their classes go
  for aar in $(find "$1" -name '*.aar' 2>/dev/null); do
    d=${aar%.aar}
    [ -d "$d" ] || unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ ! -f "$jar" ] || unzip -qo "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ] # 11: no META-INF
    done
  done
}
unpack "$t/aar" "$t/classes"
unpack "$t/aar-test" "$t/test-classes"

# aapt v1 rejects some aapt2-era resource forms
ress=() pkgs=()
for d in "$t"/aar/*/*/res; do
  if [ ! -f "$d.fixed" ]; then
    find "$d" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"( */>|></id>)#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    find "$d" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    touch "$d.fixed"
  fi
  ress+=(-S "$d")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$(dirname "$d")/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) \
  -S "$base/src/main/res" "${ress[@]}" --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.apk"
# comments in the generated R classes slow javac down
find "$t/generated-sources/r" -name R.java -exec perl -0pi -e 's#/\*.*?\*/##gs' {} +

cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$t/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.pelmezo.ktvplayer
P
