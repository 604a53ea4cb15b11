#!/usr/bin/env bash
# Build step (Maven's generate-sources): Maven puts no AAR on a class path, so this unpacks the AARs
# that the dependency plugin copied to target/aar: their classes go into target/classes, their
# resources (fixed for Debian's aapt v1) go with the app's to aapt, which writes every R class.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
# Library packages whose bytecode uses its own R.
LIBRARY_R=androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.constraintlayout.widget:androidx.coordinatorlayout:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:com.google.android.material:androidx.preference:androidx.recyclerview:androidx.savedstate:androidx.transition:androidx.viewpager2:com.google.android.gms.common:com.google.android.gms.base
stamp=$T/aapt.stamp
if [ -f "$stamp" ] && [ -d $T/generated-sources/r ] &&
   [ -z "$(find src/main/res src/main/AndroidManifest.xml build $T/aar -newer "$stamp" -print -quit)" ]; then
    exit 0
fi

for aar in $T/test-aar/*.aar; do
    name=$(basename "$aar" .aar)
    mkdir -p "$T/test-aar/$name"
    unzip -o -q "$aar" classes.jar -d "$T/test-aar/$name"
done

rm -rf $T/aar-res
res_args=()
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-unpacked/$name
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -o -q "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -o -q "$jar" -d $T/classes
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        mkdir -p $T/aar-res
        cp -r "$dir/res" "$T/aar-res/$name"
        find "$T/aar-res/$name" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
            -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
        find "$T/aar-res/$name" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        res_args+=(-S "$T/aar-res/$name")
    fi
done

rm -rf $T/generated-sources/r
mkdir -p $T/generated-sources/r
if ! aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" -J $T/generated-sources/r \
    --extra-packages "app.statechanger.main:$LIBRARY_R" -F $T/resources.ap_ > $T/aapt.log 2>&1; then
    cat $T/aapt.log >&2
    exit 1
fi
grep -v 'nothing matches overlay' $T/aapt.log || true
touch "$stamp"
