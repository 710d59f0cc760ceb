#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied and runs Debian's aapt over the app's res and
# every AAR's res: final R ids for javac, and the resource apk that Robolectric reads.
# Usage: android-resources.sh <build dir>
set -euo pipefail
B=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$B/aar"
mkdir -p "$B/aar" "$B/classes" "$B/test-classes" "$B/generated-sources/r"
res=() packages=()
for scope in main test; do
  [ "$scope" = main ] && out="$B/classes" || out="$B/test-classes"
  for f in "$B"/aars/$scope/*.aar; do
    [ -e "$f" ] || continue
    d="$B/aar/$(basename "$f" .aar)"
    unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -q -o "$j" -d "$out"
    done
    if [ "$scope" = main ]; then
      [ -d "$d/res" ] && res+=(-S "$d/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
extra=$(printf '%s\n' "${packages[@]}" | sed '/^$/d' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$ROOT/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$ROOT/src/main/res" "${res[@]}" \
  --extra-packages "$extra" \
  -J "$B/generated-sources/r" -F "$B/resources.ap_"
