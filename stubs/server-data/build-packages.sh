#!/bin/sh
# Builds every package folder under packages/ into the file <outDir>/<packageName>: a compiled
# resource package (AndroidManifest.xml, resources.arsc, res/), the file the app downloads and
# opens as the package's Resources. Needs aapt and android-framework-res (Debian packages).
# Usage: sh build-packages.sh <outDir>
if [ $# -ne 1 ]; then
    echo "usage: $0 <outDir>" >&2
    exit 2
fi
out=$1
src=$(cd "$(dirname "$0")" && pwd)/packages
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$framework" ]; then
    echo "build-packages.sh: needs aapt and $framework (apt-get install aapt android-framework-res)" >&2
    exit 1
fi
mkdir -p "$out" || exit 1
count=0
for dir in "$src"/*/; do
    name=$(basename "$dir")
    declared=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
    if [ "$declared" != "$name" ]; then
        echo "build-packages.sh: $name: manifest declares package '$declared'" >&2
        exit 1
    fi
    aapt package -f -M "$dir/AndroidManifest.xml" -S "$dir/res" -I "$framework" -F "$out/$name.tmp" || {
        echo "build-packages.sh: aapt failed for $name" >&2
        rm -f "$out/$name.tmp"
        exit 1
    }
    mv -f "$out/$name.tmp" "$out/$name" || exit 1
    count=$((count + 1))
done
if [ "$count" -eq 0 ]; then
    echo "build-packages.sh: no package folder in $src" >&2
    exit 1
fi
echo "build-packages.sh: $count packages in $out"
