#!/usr/bin/env bash
# Runs at generate-sources: stages the packages that build/sources.txt lists, unpacks the AARs'
# classes onto the class paths and builds the resources (R.java, resource apk, test config).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
# 1. stage sources: every line of build/sources.txt is a path below src/main/java (dir or file);
#    lines starting with "-" leave a path out again.
rm -rf "$T/staged-src"; mkdir -p "$T/staged-src"
( cd src/main/java
  inc=(); exc=()
  while read -r l; do
    l="${l%%#*}"; l="$(echo "$l" | xargs)"; [ -z "$l" ] && continue
    if [ "${l:0:1}" = "-" ]; then exc+=("${l:1}"); else inc+=("$l"); fi
  done < ../../../build/sources.txt
  for p in "${inc[@]}"; do find "$p" -type f \( -name '*.java' -o -name '*.kt' \); done | sort -u |
  while read -r f; do
    skip=0; for e in "${exc[@]+"${exc[@]}"}"; do case "$f" in "$e"|"$e"/*) skip=1;; esac; done
    [ $skip = 0 ] && echo "$f"
  done > ../../../$T/staged-list.txt
  xargs -a ../../../$T/staged-list.txt -r cp --parents -t ../../../$T/staged-src )
# 2. AAR classes: compile-scope AARs into target/classes, test-only AARs into target/test-classes
mkdir -p "$T/classes" "$T/test-classes" "$T/aars"
unpack() { # aar dest
  local a="$1" d="$2" n; n="$(basename "$a" .aar)"
  local x="$T/aars/$n"
  if [ ! -d "$x" ]; then mkdir -p "$x"; unzip -qo "$a" -d "$x"; fi
  [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$d" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class'
  if [ -d "$x/libs" ]; then for j in "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$d" -x 'META-INF/*' ; done; fi
  return 0
}
tr ':' '\n' < "$T/aars-main.txt" | grep . > "$T/aars-main.lst" || true
tr ':' '\n' < "$T/aars-test.txt" | grep . > "$T/aars-test.lst" || true
if [ ! -f "$T/classes/.aars-done" ]; then
  while read -r a; do unpack "$a" "$T/classes"; done < "$T/aars-main.lst"
  touch "$T/classes/.aars-done"
fi
# expandablerecyclerview 1.0 was compiled against the support library's RecyclerView (once per unpack)
if [ "$T/classes/.relocated" -ot "$T/classes/.aars-done" ] && [ -d "$T/classes/com/thoughtbot" ]; then
  java build/Relocate.java "$T/classes/com/thoughtbot" android/support/v7/widget/RecyclerView androidx/recyclerview/widget/RecyclerView
  touch "$T/classes/.relocated"
fi
grep -vxF -f "$T/aars-main.lst" "$T/aars-test.lst" | while read -r a; do unpack "$a" "$T/test-classes"; done
# 3. resources
[ -f build/resources.sh ] && bash build/resources.sh
exit 0
