#!/usr/bin/env bash
# Puts the classes of the Android library aars on the classpath and has aapt make R and the
# binary resource package (target/resources.ap_) that Robolectric reads.
#   main: target/aars -> target/classes, then aapt;  test: target/test-aars -> target/test-classes
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
if [ "$1" = test ]; then src=$T/test-aars; out=$T/test-classes; else src=$T/aars; out=$T/classes; fi
mkdir -p "$out" $T/exploded
res_args=() packages=()
for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$T/exploded/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$out" || [ $? = 11 ]; fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
if [ "$1" = test ]; then bash stubs/make-certs.sh; exit 0; fi
mkdir -p $T/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r ${extra:+--extra-packages "$extra"} \
    -F $T/resources.ap_
