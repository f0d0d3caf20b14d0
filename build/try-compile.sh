#!/usr/bin/env bash
# Developer aid: compiles some packages alone, outside Maven, to see their errors early.
#   bash build/try-compile.sh OUTDIR PATH...   (PATHs: dirs or files, relative to the project root)
# Needs one `mvn -q compile` first (AAR classes in target/classes, class path in target/jars-main.txt).
# Kotlin errors go to OUTDIR/kotlin.log, Java errors to OUTDIR/javac.log.
set -u
cd "$(dirname "$0")/.."
out="$1"; shift
M=~/.m2/repository
rm -rf "$out/classes"; mkdir -p "$out/classes"
find "$@" target/generated-sources/r -type f \( -name '*.kt' -o -name '*.java' \) 2>/dev/null | sort -u > "$out/sources.txt"
CP="target/classes:$(cat target/jars-main.txt):$M/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar"
KCP="$M/org/jetbrains/kotlin/kotlin-compiler-embeddable/2.2.21/kotlin-compiler-embeddable-2.2.21.jar:$M/org/jetbrains/kotlin/kotlin-stdlib/2.2.21/kotlin-stdlib-2.2.21.jar:$M/org/jetbrains/kotlin/kotlin-script-runtime/2.2.21/kotlin-script-runtime-2.2.21.jar:$M/org/jetbrains/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar:$M/org/jetbrains/kotlin/kotlin-daemon-embeddable/2.2.21/kotlin-daemon-embeddable-2.2.21.jar:$M/org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar:$M/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.8.0/kotlinx-coroutines-core-jvm-1.8.0.jar:$M/org/jetbrains/annotations/13.0/annotations-13.0.jar"
if grep -q '\.kt$' "$out/sources.txt"; then
  java -Xmx6g -cp "$KCP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -Xnullability-annotations=@android.annotation:ignore -jvm-target 17 -no-stdlib -no-reflect \
    -Xplugin=$M/org/jetbrains/kotlin/kotlin-serialization-compiler-plugin-embeddable/2.2.21/kotlin-serialization-compiler-plugin-embeddable-2.2.21.jar \
    -Xplugin=$M/org/jetbrains/kotlin/kotlin-parcelize-compiler/2.2.21/kotlin-parcelize-compiler-2.2.21.jar \
    -cp "$CP" -d "$out/classes" $(cat "$out/sources.txt") > "$out/kotlin.log" 2>&1
  echo "kotlin rc=$? errors=$(grep -c '^error:\|: error:' "$out/kotlin.log")"
fi
grep '\.java$' "$out/sources.txt" > "$out/java.txt"
if [ -s "$out/java.txt" ]; then
  javac -nowarn -Xmaxerrs 100000 -proc:none --release 17 -encoding UTF-8 -cp "$out/classes:$CP" -d "$out/classes" @"$out/java.txt" > "$out/javac.log" 2>&1
  echo "javac rc=$? errors=$(grep -c ': error:' "$out/javac.log")"
fi
