# Unpacks the AAR dependencies into target/classes (test-only ones into target/test-classes), makes R with
# Debian's aapt from the app's resources and theirs, and writes Robolectric's test_config.properties.
set -euo pipefail
B=$(cd "${1:-.}" && pwd); PKG=${2:?app package}; T=${3:-$B/target}
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"; mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=(); pkgs=()
unpack() { # $1 aar, $2 class dir
  local d="$T/aar/$(basename "$1" .aar)"; unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
  return 0
}
fix_ids() {
  find "$T/aar" -path '*/res/values*/*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
    -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
  find "$T/aar" -path '*/res/*/*.xml' ! -path '*/res/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
}
for f in "$T"/aar-main/*.aar; do unpack "$f" "$T/classes"; done
for f in "$T"/aar-test/*.aar; do [ -e "$T/aar-main/$(basename "$f")" ] || unpack "$f" "$T/test-classes"; done
fix_ids
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -I "$FW" -A "$B/src/main/assets" \
  -S "$B/src/main/res" "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}" | tr -s ':' | sed 's/^://;s/:$//')" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
