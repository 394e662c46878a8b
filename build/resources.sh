#!/bin/bash
# Unpacks the support-library AARs (classes into target/classes, res for aapt) and runs aapt,
# which writes R for the app and for each library package, and the resource APK Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar
mkdir -p $T/classes $T/generated-sources/r $T/aar $T/test-classes/com/android/tools
res=""
packages=""
for aar in $T/aars/*.aar; do
    aar_dir=$T/aar/$(basename "$aar" .aar)
    mkdir -p "$aar_dir" && unzip -qo "$aar" -d "$aar_dir"
    [ -f "$aar_dir/classes.jar" ] && unzip -qo "$aar_dir/classes.jar" -d $T/classes
    if [ -d "$aar_dir/res" ]; then
        res="$res -S $aar_dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar_dir/AndroidManifest.xml" | head -1)"
    fi
done
# AARs only the tests need (Robolectric's androidx.test monitor): their classes go to the tests.
for aar in $T/test-aars/*.aar; do
    if [ ! -f "$T/aars/$(basename "$aar")" ]; then
        if unzip -qo -d $T/test-aar "$aar" classes.jar; then
            unzip -qo $T/test-aar/classes.jar -d $T/test-classes
        fi
    fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res $res -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --custom-package com.lorranix.android.lib --extra-packages "${packages#:}" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.lorranix.android.lib
PROPS
