#!/usr/bin/env bash
# What the Android Gradle plugin would do, done by hand for Maven (pom.xml runs this in
# generate-sources): unpack each AAR dependency onto the class path, run Debian's aapt once over
# the app's and the libraries' resources (R classes and the resources APK), and tell Robolectric
# where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/android \
    $T/generated-test-resources/com/android/tools
# Classes extracted by an earlier run go first, so a dropped dependency leaves nothing behind.
[ -f $T/extracted.txt ] && (cd $T && xargs -a extracted.txt rm -f)
: > $T/extracted.txt
res=()
pkgs=()
while IFS=: read -r group artifact type version scope file; do
    group=${group// /}
    [ "$type" = aar ] || continue
    dir=$T/aar/$group-$artifact-$version
    [ -d "$dir" ] || { mkdir -p "$dir"; unzip -q -o "$file" -d "$dir"; }
    dest=classes
    [ "$scope" = test ] && dest=test-classes
    # The old support library carries classes that AndroidX ships newer: never overwrite those.
    overwrite=-o
    [ "$group" = com.android.support ] && overwrite=-n
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -Z1 "$jar" | grep -v '/$' | sed "s#^#$dest/#" >> $T/extracted.txt
        unzip -q $overwrite "$jar" -d $T/$dest
    done
    [ "$scope" = test ] && continue
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    # aapt 1 is first-wins: the app's res comes first, the support library's res not at all.
    [ -d "$dir/res" ] && [ "$group" != com.android.support ] && res+=(-S "$dir/res")
done < $T/aars.txt
printf '%s\n' "${res[@]}" > $T/lib-res.txt
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
echo "$extra" > $T/extra-packages.txt
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I $FRAMEWORK -J $T/generated-sources/r \
    --extra-packages "$extra" -F $T/android/resources.ap_
cat > $T/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/android/resources.ap_
android_custom_package=com.video.player.hd.mxplayer
PROPS
