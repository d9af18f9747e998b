#!/bin/sh
# Unpacks the androidx AARs that Maven resolved (target/aars-*.txt) onto the class paths and
# runs aapt once: R classes for the app and every library, and the resource package that
# Robolectric reads (target/resources.ap_, named in test_config.properties).
set -e
framework=$1
top=$(pwd)
out=$top/target
mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/native"
libres=""
packages=""

unpack() {
    for aar in $(tr ':' ' ' < "$1"); do
        dir=$out/aar/$(basename "$aar" .aar)
        rm -rf "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*'; fi
        for jar in "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*'; fi
        done
        if [ -d "$dir/res" ]; then
            # aapt v1 does not know <id name="x"/>
            find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
            libres="$libres -S $dir/res"
        fi
        if [ -s "$dir/R.txt" ]; then
            package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            packages="$packages${packages:+:}$package"
        fi
    done
}

unpack "$out/aars-main.txt" "$out/classes"
unpack "$out/aars-test.txt" "$out/test-aar-classes"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res $libres -A src/main/assets \
    --custom-package jp.co.tb.kan4.itm --extra-packages "$packages" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$out/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=jp.co.tb.kan4.itm
EOF
