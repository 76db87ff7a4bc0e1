#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar (their classes.jar into
# target/classes, their res/ for aapt), then runs Debian's aapt once over our resources and
# theirs: it writes every R class into target/generated-sources/r and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/aar-unpacked" "$T/generated-sources/r"
RES_ARGS=()
PACKAGES="com.wellero.android.cprm:com.wellero.vas.hybridprotocol:com.wellero.vas.webcomponent.camera:com.wellero.vas.webcomponent.codescanner:com.wellero.android.pacpre.barcodemutitrack"
for aar in "$T"/aar/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$T/aar-unpacked/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        touch "$dir"
    fi
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$T/classes"
    fi
    # The androidx AARs (brought by play-services-base) repeat the support library's resources,
    # which aapt refuses as duplicates; nothing here uses theirs, so only their classes are taken.
    case "$name" in androidx.*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
    fi
    if [ -f "$dir/AndroidManifest.xml" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && PACKAGES="$PACKAGES:$pkg"
    fi
done
# The app's assets are assembled in target/assets: src/main/assets plus what the build makes.
mkdir -p "$T/assets"
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
# The encrypted config bundles (assets/bundles) are made from src/main/bundles.
java build/EncryptBundles.java
aapt package -f -m --auto-add-overlay --non-constant-id \
    -J "$T/generated-sources/r" \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${RES_ARGS[@]}" -A "$T/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$PACKAGES" \
    -F "$T/resources.ap_"
