#!/usr/bin/env bash
# Unpacks each AAR of target/aars: classes.jar (with its Kotlin module file) into target/classes, res/ and the manifest into
# target/classes/aar/<name>/ (aapt v1 wants <item type="id"> where libraries write <id>).
set -euo pipefail
target=$1
cd "$target"
for aar in aars/*.aar; do
    name=$(basename "$aar" .aar)
    tmp=$(mktemp -d)
    unzip -q -o "$aar" -d "$tmp"
    if [ -f "$tmp/classes.jar" ]; then
        unzip -q -o "$tmp/classes.jar" -d classes -x 'META-INF/*'
        # Kotlin finds a library's top-level functions (bundleOf, edit...) through its module file.
        unzip -q -o "$tmp/classes.jar" 'META-INF/*.kotlin_module' -d classes 2>/dev/null || true
    fi
    mkdir -p "classes/aar/$name"
    cp "$tmp/AndroidManifest.xml" "classes/aar/$name/"
    if [ -d "$tmp/res" ]; then
        cp -r "$tmp/res" "classes/aar/$name/"
        find "classes/aar/$name/res" -name '*.xml' -path '*/values*' \
            -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    fi
    rm -rf "$tmp"
done
