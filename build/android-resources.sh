#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into the class path, res/ for aapt) and makes R and the
# resource APK with Debian's aapt, then tells Robolectric where they are. Run by Maven in generate-sources.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen" "$target/aar"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  out=$target/aar/$name
  if [ ! -d "$out" ]; then
    mkdir -p "$out" && unzip -q -o "$aar" -d "$out"
    if [ -d "$out/res/values" ]; then
      # Debian's aapt (Android 10) knows neither android:lStar nor <id name=".."/> in library values.
      find "$out/res" -path '*values*' -name '*.xml' -exec sed -i -e '/android:lStar/d' \
        -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
  # androidx.test's monitor is a test library: its classes go beside the tests only.
  case "$name" in monitor-*) dest=$target/test-classes ;; *) dest=$target/classes ;; esac
  [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$dest" -x "META-INF/*" 2>/dev/null || true
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    res_args+=(-S "$out/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$root/src/main/AndroidManifest.xml" \
  -I "$framework" -S "$root/src/main/res" "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} -F "$target/csongs.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/csongs.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.calroro.csongs
EOF
