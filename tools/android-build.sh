#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied, puts their classes on the
# main and test class paths, and runs aapt once over the app's and the AARs' resources, which writes R for
# the app, the SDK, the base library and every AAR package, and the resources apk that Robolectric reads.
set -euo pipefail
base=$1; out=$2
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 copied AARs, $2 where their trees go, $3 where their classes go
  mkdir -p "$2" "$3"
  find "$1" -name '*.aar' 2>/dev/null | sort | while read -r aar; do
    d=$2/$(basename "$aar" .aar)
    [ -d "$d" ] || unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$3"; fi
    done
  done
}
unpack "$out/aars/main" "$out/aar/main" "$out/classes"
unpack "$out/aars/test" "$out/aar/test" "$out/test-classes"

res=(-S "$base/src/main/res")
packages=com.meltezo.adsdkgroup:com.android.base
for d in "$out"/aar/main/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -n "$p" ]; then packages=$packages:$p; fi
done
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-crunch -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res[@]}" "${assets[@]}" -J "$out/generated-sources/r" --extra-packages "$packages" -F "$out/resources.ap_"
