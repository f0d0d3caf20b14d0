#!/usr/bin/env bash
# Builds the resources with Debian's aapt 1 (run by build/prepare.sh at generate-sources):
#  1. copies each compile AAR's res/ to target/res-work/aars/ with three aapt-1 fixes (only when the AAR list changes)
#  2. first aapt pass: names of all resources -> public.xml pinning the ids of the committed R.java files
#     (attr/anim type ids swapped there: aapt 1 needs attr as type 1)
#  3. second aapt pass with it; build/ResTool.java swaps the type ids back -> target/resources.ap_
#  4. R.java for each AAR package (fields of its R.txt) and each project package that uses an R and has no
#     committed one -> target/generated-sources/r
#  5. Robolectric's com/android/tools/test_config.properties in target/test-classes
# Skips 1-4 when nothing they read changed since the last run.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD; T=$ROOT/target; W=$T/res-work; GEN=$T/generated-sources/r; APK=$T/resources.ap_
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$W"

# project packages that use an R: `import x.R`, `x.y.R.type.name`, or a bare R in a file without R import
proj_r_packages() {
  grep -rhoE '^import ([a-z0-9_]+\.)+R( as \w+)?;?\s*$' --include=*.java --include=*.kt src/main/java |
    sed -E 's/^import //; s/\.R( as .*)?;?\s*$//'
  grep -rhoE '\b([a-z][a-z0-9_]*\.)+R\.[a-z]+\.' --include=*.java --include=*.kt src/main/java | sed -E 's/\.R\.[a-z]+\.$//'
  grep -rlP '^(?!\s*(\*|//)).*(^|[^.\w])R\.(anim|array|attr|bool|color|dimen|drawable|font|id|integer|layout|menu|mipmap|raw|string|style|styleable|xml)\.' \
      --include=*.java --include=*.kt src/main/java | while read -r f; do
    grep -qE '^import ([a-z0-9_]+\.)+R( as R)?;?\s*$' "$f" || sed -nE 's/^package ([a-z0-9_.]+).*/\1/p' "$f" | head -1
  done
}
committed=$(cd src/main/java && find . -name R.java | sed 's#^\./##' | sort)
projpk=$(proj_r_packages | grep -v '^android$' | sort -u || true)

stamp=$( { cat "$T/aars-main.lst"; [ -d src/main/res ] && find src/main/res -type f -printf '%p %T@ %s\n' | sort
          [ -d src/main/assets ] && find src/main/assets -type f -printf '%p %T@ %s\n' | sort
          stat -c '%n %Y' src/main/AndroidManifest.xml build/resources.sh build/ResTool.java
          (cd src/main/java && echo "$committed" | xargs -r stat -c '%n %Y'); echo "$projpk"; } | md5sum)
if [ "$stamp" != "$(cat "$W/stamp" 2>/dev/null)" ] || [ ! -f "$APK" ]; then
  t0=$(date +%s)
  # 1. AAR res, fixed for aapt 1
  aarstamp=$(md5sum < "$T/aars-main.lst")
  if [ "$aarstamp" != "$(cat "$W/aars.stamp" 2>/dev/null)" ]; then
    rm -rf "$W/aars" "$W/rtxt"; mkdir -p "$W/aars" "$W/rtxt"
    while read -r a; do
      n=$(basename "$a" .aar); x=$T/aars/$n
      if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then cp -r "$x/res" "$W/aars/$n"; echo "$n" >> "$W/aars/order"; fi
      p=$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
      [ -s "$x/R.txt" ] && cat "$x/R.txt" >> "$W/rtxt/$p"
    done < "$T/aars-main.lst"
    # <id name=".."/> (aapt 2 syntax in lifecycle/savedstate) -> <item type="id" .../>
    grep -rlZ '<id name=' "$W/aars" --include='*.xml' | xargs -0 -r perl -pi -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g' || true
    # format= on <attr name="android:..."> inside declare-styleable (constraintlayout 2.0.4): "already defined"
    grep -rlZ '<attr [^>]*name="android:' "$W/aars" --include='*.xml' | xargs -0 -r perl -pi -e \
      's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="$1"#g; s#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="$1"#g' || true
    # @id/x used before its @+id/x (material 1.4.0 timepicker layouts)
    find "$W/aars" -path '*/layout*/*.xml' -print0 | xargs -0 -r perl -pi -e 's#"\@id/#"\@+id/#g'
    echo "$aarstamp" > "$W/aars.stamp"
  fi
  # app res (+ generated public.xml) and the aapt command
  rm -rf "$W/app"; mkdir -p "$W/app/values"
  [ -d src/main/res ] && cp -r src/main/res/. "$W/app/"
  S=(-S "$W/app"); while read -r n; do S+=(-S "$W/aars/$n"); done < "$W/aars/order"
  A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
  run_aapt() { # out.ap_ rdir
    rm -rf "$2"; mkdir -p "$2"
    aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" "${S[@]}" "${A[@]}" \
      -F "$1" -m -J "$2" > "$W/aapt.log" 2>&1 || { grep -v 'nothing matches overlay' "$W/aapt.log" >&2; exit 1; }
  }
  # 2. first pass -> public.xml
  echo '<resources/>' > "$W/app/values/zz_build_public.xml"
  run_aapt "$W/pass1.ap_" "$W/r1"
  aapt dump resources "$W/pass1.ap_" > "$W/dump1.txt"
  (cd src/main/java && java "$ROOT/build/ResTool.java" pub "$W/dump1.txt" "$W/app/values/zz_build_public.xml" $committed) | tee "$W/pub.log"
  # 3. second pass, type ids swapped back
  run_aapt "$W/pass2.ap_" "$W/r2"
  java build/ResTool.java swap "$W/pass2.ap_" "$APK"
  # 4. R.java: AAR packages (R.txt fields), project packages (all fields); none where an R is committed
  args=(); for f in "$W"/rtxt/*; do args+=("$(basename "$f")=$f"); done
  for p in $projpk; do [ -f "$W/rtxt/$p" ] || args+=("$p"); done
  rm -rf "$GEN"; mkdir -p "$GEN"
  java build/ResTool.java rgen "$W/r2/com/dorbeza/R.java" "$GEN" "${args[@]}"
  for r in $committed; do rm -f "$GEN/$r"; done
  find "$GEN" -type d -empty -delete
  echo "$stamp" > "$W/stamp"
  echo "resources.sh: $APK and $(find "$GEN" -name R.java | wc -l) R.java in $(( $(date +%s) - t0 ))s"
fi
# 5. Robolectric reads the app through this file on the test class path
mkdir -p "$T/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.dorbeza\n' \
  "$ROOT/src/main/AndroidManifest.xml" "$APK" > "$T/test-classes/com/android/tools/test_config.properties"
