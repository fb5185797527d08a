#!/bin/bash
# Copies the files listed in build-sources.txt (paths below src/main/java; a folder stands for the
# .java files directly in it) to $TARGET/build-src, the only source folder javac sees.
set -euo pipefail
: "${TARGET:=target}"
out=$TARGET/build-src; rm -rf "$out"; mkdir -p "$out"
n=0
while read -r line; do
  line=${line%%#*}; line=${line%% }; [ -n "$line" ] || continue
  src=src/main/java/$line
  if [ -d "$src" ]; then files=$(find "$src" -maxdepth 1 -name '*.java'); else files=$src; fi
  for f in $files; do
    [ -f "$f" ] || { echo "collect-sources.sh: no such file: $f" >&2; exit 1; }
    rel=${f#src/main/java/}; mkdir -p "$out/$(dirname "$rel")"; cp "$f" "$out/$rel"; n=$((n+1))
  done
done < build-sources.txt
echo "collect-sources.sh: $n files in the build"
