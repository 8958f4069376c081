#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that maven-dependency-plugin copied to target/aar,
# puts their classes on the class path (test-only AARs on the test class path), links the app's
# resources with every AAR's resources through Debian's aapt, and writes Robolectric's test config.
set -euo pipefail
t=target
rm -rf "$t/classes" "$t/test-classes" "$t/aar/x" "$t/generated-sources/aapt"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/aar/x" "$t/generated-sources/aapt"
res=() pkgs=()
for aar in "$t"/aar/all/*.aar; do
  name=$(basename "$aar" .aar) dir="$t/aar/x/$name"
  unzip -q "$aar" -d "$dir"
  out="$t/test-classes"; [ -f "$t/aar/main/$name.aar" ] && out="$t/classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ "$out" = "$t/classes" ] && [ -d "$dir/res" ] || continue
  # aapt v1 rejects the <id name="x"/> shorthand that some AARs use.
  find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$t/generated-sources/aapt" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/app.ap_"
# The committed R.java is the one compiled.
rm "$t/generated-sources/aapt/de/dalsalin/camviewer/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.ap_
android_custom_package=de.dalsalin.camviewer
CONF
