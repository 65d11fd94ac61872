#!/usr/bin/env bash
# Called by the pom in generate-sources. Maven puts no AAR on a class path, so this unpacks each
# AAR that it copied to target/aar, puts its classes into target/classes (test AARs into
# target/test-classes), and compiles the app's resources with the libraries' by Debian's aapt into
# the R classes and target/resources.ap_ (assets inside), which Robolectric loads.
set -eu
cd "$(dirname "$0")"
t=target
rm -rf $t/unpacked $t/generated-sources/r
res=(-S src/main/res)
packages=()
for scope in main test; do
    classes=$t/classes
    [ $scope = test ] && classes=$t/test-classes
    mkdir -p $classes
    for aar in $t/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        d=$t/unpacked/$scope/$(basename "$aar" .aar)
        mkdir -p "$d"
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d $classes
        done
        if [ $scope = main ] && [ -d "$d/res" ]; then
            res+=(-S "$d/res")
            [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
        fi
    done
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay --non-constant-id \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_

# Robolectric finds the app through this file on the test class path.
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=de.drarorio.a33_blitzen
EOF
