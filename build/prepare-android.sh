#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the resource apk with Debian's aapt.
# Called by Maven (generate-sources). $1 = target dir, $2 = framework-res.apk.
set -euo pipefail
target=$1; framework=$2; base=$(cd "$target/.." && pwd)
aars=$target/aar; gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes" "$gen"
res_args=(); pkgs=()
for scope in main test; do
  out=$target/classes; [ $scope = test ] && out=$target/test-classes
  for aar in "$aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$aars/x/$(basename "$aar" .aar); rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out"
    [ $scope = test ] && continue
    if [ -d "$d/res" ]; then
      # aapt (v1) knows <item type="id"> but not aapt2's <id> shorthand, and Debian's
      # framework-res predates android:lStar.
      find "$d/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[^/>]*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"/d' -e 's# android:lStar="[^"]*"##g' {} +
      res_args+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"); fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
[ -d "$base/src/main/assets" ] && res_args+=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -I "$framework" \
  --extra-packages "$extra" -F "$target/resources.ap_"
