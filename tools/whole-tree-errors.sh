#!/bin/bash
# For planning: compiles the whole of src/main/java (not only build-sources.txt) against the build's
# class path and prints the number of errors per file, then the total. Writes the full javac output
# to target/whole-tree-errors.txt. Needs one `mvn test-compile` (or `mvn test`) before it. The given
# play corecommon R.java is left out: aapt makes that class (README).
set -uo pipefail
T=target
mvn -q dependency:build-classpath -Dmdep.outputFile=$T/cp.txt >/dev/null
find src/main/java $T/generated-sources/r stubs/libs -name "*.java" | grep -v "^src/main/java/com/google/android/play/corecommon/R.java$" > $T/whole-tree-files.txt
out=$(mktemp -d)
javac -nowarn -encoding UTF-8 -proc:none -Xmaxerrs 1000000 -d "$out" -sourcepath "$out" \
  -cp "$T/classes:$(cat $T/cp.txt)" @$T/whole-tree-files.txt > $T/whole-tree-errors.txt 2>&1
rm -rf "$out"
grep -oE '^[^ ]+\.java:[0-9]+: error' $T/whole-tree-errors.txt | sed 's/:[0-9]*: error//' | sort | uniq -c | sort -rn
echo "total: $(grep -c ': error' $T/whole-tree-errors.txt) errors in $(grep -oE '^[^ ]+\.java:[0-9]+: error' $T/whole-tree-errors.txt | cut -d: -f1 | sort -u | wc -l) files"
