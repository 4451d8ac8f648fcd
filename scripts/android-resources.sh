#!/usr/bin/env bash
# Unpacks the AAR libraries (classes for javac/kotlinc, res and assets for aapt), builds the question
# database from its SQL source, and has Debian's aapt make R and the resource package for Robolectric.
# Usage: android-resources.sh <channel>   (run by Maven at generate-sources, from the project folder)
set -euo pipefail
channel="${1:-huawei}"
target=target
aars="$target/aar"
assets="$target/assets"
rm -rf "$aars" "$assets" "$target/generated-sources/r" "$target/res"
mkdir -p "$aars" "$assets" "$target/classes" "$target/generated-sources/r" "$target/res/values"

# dependents before their dependencies: with aapt the left-most -S wins
order="qmui material BaseRecyclerViewAdapterHelper appcompat"
res_dirs=() packages=()
for name in $order $(ls "$target/aars" | sed 's/\.aar$//'); do
  aar=$(ls "$target/aars/"*"$name"*.aar 2>/dev/null | head -1)
  [ -n "$aar" ] || continue
  dir="$aars/$(basename "$aar" .aar)"
  [ -d "$dir" ] && continue
  mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qq -o "$jar" -d "$target/classes" -x 'META-INF/*' 'module-info.class' 2>/dev/null || [ $? -eq 11 ]
  done
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$assets/"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # text fixes for what this aapt rejects in the newer libraries
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[^>]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    res_dirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# the build's channel
cat > "$target/res/values/channel.xml" <<XML
<?xml version="1.0" encoding="utf-8"?>
<resources><string name="channel" translatable="false">$channel</string></resources>
XML

cp -r src/main/assets/. "$assets/" 2>/dev/null || true
if [ -f src/main/database/data.sql ]; then
  rm -f "$assets/data.db" && sqlite3 "$assets/data.db" < src/main/database/data.sql
fi

extra=$(IFS=:; echo "com.doris.media.picker:${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S "$target/res" \
  "${res_dirs[@]}" -A "$assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$assets
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.evveno.constructor.exam
PROPS
