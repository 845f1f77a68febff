#!/bin/bash
# Runs Debian's aapt v1 over the app's resources, the stand-in resources (stubs/res) and the AARs'
# res/: writes R (target/generated-sources/r) for every package whose code uses R and for every
# AAR package, and the resource package target/resources.ap_ (assets included) that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
OUT=$T/generated-sources/r
rm -rf "$OUT"; mkdir -p "$OUT"
pkgs=()
res=(-S 001_com/src/main/res)
[ -d stubs/res ] && res+=(-S stubs/res)
for dir in $(ls -d $T/aars/*/ | sort); do
    name=$(basename "$dir")
    [ -f "$T/aar/main/$name.aar" ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
done
# Packages whose code uses R: imported by name, used unqualified in the file's own package, or named in full.
srcs=()
for d in $T/build-src/001 $T/build-src/002 stubs/src/main/java; do [ -d $d ] && srcs+=($d); done
while read -r p; do pkgs+=("$p"); done < <(
    grep -rhoE '^import [a-zA-Z0-9_.]+\.R(\.[A-Za-z_]+)*;?$' --include=*.java --include=*.kt "${srcs[@]}" /dev/null \
        | sed -E 's/^import ([a-zA-Z0-9_.]+)\.R(\..*)?;?$/\1/'
    grep -rlE '(^|[^A-Za-z0-9_.])R\.[a-z]+\.' --include=*.java --include=*.kt "${srcs[@]}" /dev/null \
        | xargs -r sed -n -E 's/^package ([a-zA-Z0-9_.]+);?\s*$/\1/p'
    grep -rhoE '[a-z][a-zA-Z0-9_]*(\.[a-z][a-zA-Z0-9_]*)+\.R\.[a-z]+\.' --include=*.java --include=*.kt "${srcs[@]}" /dev/null \
        | sed -E 's/\.R\.[a-z]+\.$//' | grep -v '^android'
)
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^com.oplus.postmanservice$' | sort -u | paste -sd: -)
assets=()
[ -d 001_com/src/main/assets ] && assets=(-A 001_com/src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M 001_com/src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    "${res[@]}" "${assets[@]}" -J "$OUT" --extra-packages "$extra" -F $T/resources.ap_
