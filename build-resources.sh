#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into $1/aar (their classes into target/classes, test-only
# ones into target/test-classes), then runs Debian's aapt: R classes for the app and the
# libraries in $2, and the resource apk $1/resources.ap_ that Robolectric reads.
set -euo pipefail
target=$1
generated=$2
res_args=()
packages=()
mkdir -p "$target/classes" "$target/test-classes" "$generated"
for aar in "$target"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  out="$target/classes"
  [ -e "$target/aar/main/$name.aar" ] || out="$target/test-classes"
  dir="$target/aar/unpacked/$name"
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$out" || [ $? -eq 11 ]
  fi
  [ "$out" = "$target/classes" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$generated" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -A src/main/assets --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
