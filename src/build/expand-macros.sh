#!/usr/bin/env bash
# Debian's aapt2 (2.19) does not know <macro>: replace every @macro/NAME by its value and drop the macros.
# Usage: expand-macros.sh AAR_DIR (the exploded AARs, one folder each)
set -euo pipefail
for values in "$1"/*/res/values/values.xml; do
  grep -q '<macro ' "$values" || continue
  res=$(dirname "$(dirname "$values")")
  script=$(mktemp)
  sed -n 's|.*<macro name="\([^"]*\)">\([^<]*\)</macro>.*|s#@macro/\1\\([^A-Za-z0-9_]\\)#\2\\1#g|p' "$values" > "$script"
  grep -rl '@macro/' "$res" | xargs sed -i -f "$script"
  sed -i '/<macro /d' "$values"
  rm -f "$script"
done
