#!/bin/bash
# Unpacks each library AAR: its classes into target/classes, its res beside it; then aapt makes R
# for the app and the libraries, and the resource package that Robolectric loads.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r target/aar
res=(-S src/main/res)
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages com.github.clans.fab:androidx.core:com.google.android.material:androidx.appcompat:androidx.coordinatorlayout:androidx.cardview:androidx.recyclerview:androidx.fragment \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
