#!/bin/sh
# Compiles the module's Android resources with Debian's aapt: R classes for the module's packages
# and for each library whose R.txt is not empty, and the resources apk that Robolectric loads.
# Usage: aapt.sh BASEDIR UNPACKED_AARS GEN_DIR APK FRAMEWORK_RES ASSETS_DIR
set -e
base=$1; aars=$2; gen=$3; apk=$4; framework=$5; assets=$6
set -- -S "$base/src/main/res"
packages=io.voodoo.splashscreen
for d in "$aars"/*; do
    # androidx appcompat 1.0's res clashes with support 28's, and runs on it: only its R is made.
    case "$(basename "$d")" in androidx_*) ;; *) [ -d "$d/res" ] && set -- "$@" -S "$d/res" ;; esac
    if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages="$packages:$pkg"
    fi
done
[ -d "$assets" ] && set -- "$@" -A "$assets"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "$@" \
    -I "$framework" -J "$gen" -F "$apk" --extra-packages "$packages"
