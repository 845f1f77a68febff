#!/bin/bash
# Unpacks the AARs that Maven copied (target/aar/main: runtime, target/aar/all: with test scope):
# their classes go onto the class path (target/classes, test-only ones into target/test-classes),
# their res/ is patched so that Debian's aapt v1 accepts it (build/aapt.sh hands it on).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aars $T/classes $T/test-classes
unpack_jars() { # $1 aar dir, $2 destination
    for j in "$1"/classes.jar "$1"/libs/*.jar; do
        [ -f "$j" ] || continue
        unzip -qo "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*'
    done
}
for aar in $T/aar/all/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$T/aars/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
                -e 's/<id name=/<item type="id" name=/g' \
                -e 's/(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"/\1/g' \
                -e 's/<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")/<attr \1/g'
            find "$dir/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -e 's/"@id\//"@+id\//g'
        fi
        touch "$dir/.done"
    fi
    if [ -f "$T/aar/main/$name.aar" ]; then
        [ -f "$T/classes/.aar-$name" ] || { unpack_jars "$dir" $T/classes; touch "$T/classes/.aar-$name"; }
    else
        [ -f "$T/test-classes/.aar-$name" ] || { unpack_jars "$dir" $T/test-classes; touch "$T/test-classes/.aar-$name"; }
    fi
done
