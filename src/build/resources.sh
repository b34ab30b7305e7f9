#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes or target/test-classes, res/ for aapt),
# runs Debian's aapt to make R and target/resources.ap_, and tells Robolectric where that file is.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res_args=()
packages=()
for kind in main test; do
    out="$T/classes"
    [ "$kind" = test ] && out="$T/test-classes"
    for aar in "$T/aars/$kind"/*.aar; do
        [ -f "$aar" ] || continue
        dir="$T/aar/$(basename "$aar" .aar)"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$out"
        done
        if [ "$kind" = main ] && [ -d "$dir/res" ]; then
            # Debian's aapt wants <item type="id"> where some AARs write <id>.
            find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
            res_args+=(-S "$dir/res")
            if [ -s "$dir/R.txt" ]; then
                packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
            fi
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res_args[@]}" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    ${extra:+--extra-packages "$extra"}
echo "android_resource_apk=$(pwd)/$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
