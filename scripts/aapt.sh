#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R (app and libraries) and target/resources.ap_ with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar/x $T/assets $T/generated-sources/r
mkdir -p $T/aar/x $T/classes $T/test-classes $T/assets $T/generated-sources/r $T/tmp
res=()
pkgs=()
for kind in main test; do
    out=$T/classes
    [ $kind = test ] && out=$T/test-classes
    for aar in $T/aar/$kind/*.aar; do
        name=$(basename "$aar" .aar)
        d=$T/aar/x/$name
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $out
        done
        [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
        [ $kind = main ] || continue
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        # androidx 1.0.0 repeats the support resources under new names: their R comes from the support res.
        case $name in com.android.support.*|com.nispok.*|com.github.dmytrodanylyk.*|com.hbb20.*)
            [ -d "$d/res" ] && res+=(-S "$d/res") ;;
        esac
    done
done
cp -r src/main/assets/. $T/assets/
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^com.zendeto.tcp$' | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A $T/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    -F $T/resources.ap_ --extra-packages "$extra"
