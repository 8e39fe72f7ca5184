#!/bin/sh
# Run by Maven (antrun, generate-sources). Unpacks each AAR that Maven resolved: its jars go into
# target/classes (test-only AARs into target/test-classes), its res is rewritten where it uses
# aapt2-only syntax, then Debian's aapt compiles src/main/res with them into R and resources.ap_.
set -e
T=target
rm -rf $T/aar
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/aapt $T/android
RES=""
PACKAGES=""
for aar in $(tr ':' ' ' < $T/test-aars.txt); do
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    out=$T/test-classes
    if tr ':' '\n' < $T/aars.txt | grep -qx "$aar"; then
        out=$T/classes
        if [ -d "$dir/res" ]; then
            find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
                -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
                -e 's|\(<attr name="android:[^"]*"\) format="[^"]*"|\1|g' \
                -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
                -e 's|<dimen name="\([^"]*\)">\([^<]*%\)</dimen>|<item type="dimen" name="\1">\2</item>|g' {} +
            find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
            RES="$RES -S $dir/res"
        fi
        if [ -s "$dir/R.txt" ]; then
            PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
        fi
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d $out
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $RES \
    --extra-packages "${PACKAGES#:}" -J $T/generated-sources/aapt -F $T/android/resources.ap_
