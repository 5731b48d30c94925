#!/bin/bash
# Run by the Maven build (generate-sources): unpacks each AAR that Maven copied to target/aars into
# its own folder, puts its classes in target/classes, and makes R for the app and for every
# library package with Debian's aapt, which also writes the resource apk Robolectric loads.
set -e
cd "$(dirname "$0")"
rm -rf target/aar target/r
mkdir -p target/aar target/r target/classes
res=(-S src/main/res)
packages=
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d target/classes; fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1):
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
    -J target/r -F target/resources.ap_
javac -nowarn -d target/classes $(find target/r -name R.java)
