#!/usr/bin/env bash
# Runs aapt v1 over the app's res/ and every library's res/ (unpacked to target/aar/ from the
# android-libs jar): writes R for the app and each library package, and packs target/app.ap_.
set -euo pipefail
root=$1
cd "$root"
args=() packages=()
for lib in target/aar/*/; do
    [ -d "$lib/res" ] && args+=(-S "$lib/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
packages+=(com.dordezo.androidkeepsolidcommon)
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r -F target/app.ap_
