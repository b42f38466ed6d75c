#!/bin/sh
# Run by Maven (generate-sources) once the AARs are copied to target/aar: unpacks them, puts their
# classes on the class path, links the app's res with theirs against Debian's framework-res into R
# (for the app, its other R packages and each AAR's package) and a resource package, and tells
# Robolectric where that package is.
set -e
top=$(pwd)
target=$top/target
framework=/usr/share/android-framework-res/framework-res.apk
res="-S src/main/res"
packages=com.talletia.compass:com.talletia.extres
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
# Each AAR once per target folder: into its own folder, and its classes into the given one.
unpack() {
    if [ ! -d "${1%.aar}" ]; then
        rm -rf "${1%.aar}.part" && mkdir "${1%.aar}.part" && (cd "${1%.aar}.part" && jar xf "$1")
        (cd "$2" && jar xf "${1%.aar}.part/classes.jar")
        mv "${1%.aar}.part" "${1%.aar}"
    fi
}
for file in "$target"/aar/app/*.aar; do
    unpack "$file" "$target/classes"
    aar=${file%.aar}
    if [ -d "$aar/res" ]; then
        res="$res -S $aar/res"
    fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)"
done
# Robolectric's own AARs give classes to the tests only, and no resources.
for file in "$target"/aar/test/*.aar; do
    unpack "$file" "$target/test-classes"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res -I "$framework" \
    -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/compass.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/compass.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.talletia.cn.compass
PROPERTIES
