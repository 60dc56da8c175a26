#!/usr/bin/env bash
# Build step run by exec-maven-plugin in generate-sources (see pom.xml), after
# maven-dependency-plugin copied the AARs to target/aars/main (app) and target/aars/test (all).
#  1. unzips each AAR and puts its classes (classes.jar + libs/*.jar) on the class path by
#     unzipping them into target/classes (app AARs) or target/test-classes (test-only AARs);
#  2. runs Debian's aapt over src/main/res + every app AAR's res/ to generate R.java for the
#     app and for each library package, and the binary resource package (.ap_) Robolectric loads;
#  3. writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
# Usage: android-prepare.sh <basedir> <build-dir> <app-package>
set -euo pipefail
BASE=$1
OUT=$2
PKG=$3
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

if ! command -v "$AAPT" >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-prepare: need Debian's aapt and $FRAMEWORK_RES: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

AARS=$OUT/aars
EXPLODED=$AARS/exploded
GEN_R=$OUT/generated-sources/r
GEN_TEST_RES=$OUT/generated-test-resources/robolectric
APK=$OUT/resources.ap_
mkdir -p "$OUT/classes" "$OUT/test-classes" "$EXPLODED" "$GEN_TEST_RES/com/android/tools"

explode() { # <aar> -> prints the exploded dir
  local aar=$1 dir
  dir=$EXPLODED/$(basename "$aar" .aar)
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  echo "$dir"
}

unpack_classes() { # <exploded-aar-dir> <dest>
  local d=$1 dest=$2 j
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    # unzip exits 11 when the exclusion matched nothing: that is fine
    unzip -qqo "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? -eq 11 ]
  done
  return 0
}

res_args=()
extra_pkgs=()
for aar in "$AARS"/main/*.aar; do
  [ -f "$aar" ] || continue
  d=$(explode "$aar")
  unpack_classes "$d" "$OUT/classes"
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    res_args+=(-S "$d/res")
  fi
  # an R class for the library's package, if the library declares resources (R.txt not empty)
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    case " ${extra_pkgs[*]:-} " in *" $p "*) ;; *) [ -n "$p" ] && extra_pkgs+=("$p") ;; esac
  fi
done

for aar in "$AARS"/test/*.aar; do
  [ -f "$aar" ] || continue
  [ -f "$AARS/main/$(basename "$aar")" ] && continue   # already on the main class path
  d=$(explode "$aar")
  unpack_classes "$d" "$OUT/test-classes"
done

assets_args=()
[ -d "$BASE/src/main/assets" ] && assets_args=(-A "$BASE/src/main/assets")
extra_args=()
if [ ${#extra_pkgs[@]} -gt 0 ]; then
  extra_args=(--extra-packages "$(IFS=:; echo "${extra_pkgs[*]}")")
fi

rm -rf "$GEN_R" && mkdir -p "$GEN_R"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  "${assets_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN_R" \
  -F "$APK" \
  "${extra_args[@]}"

cat > "$GEN_TEST_RES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=$PKG
PROPS
echo "android-prepare: $(( ${#res_args[@]} / 2 )) AAR res dirs; R classes for $PKG ${extra_pkgs[*]:-}"
