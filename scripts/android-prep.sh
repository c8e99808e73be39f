#!/bin/bash
# android-prep.sh BASEDIR TARGETDIR ANDROID_ALL_JAR [LIBDIRS] [OWNPKGS]
#   LIBDIRS: ':'-separated source-form Android libraries (each with AndroidManifest.xml and res/),
#            e.g. node_modules/react-native-bootsplash/android/src/main
#   OWNPKGS: ':'-separated packages of this project that import their own R (e.g. com.imagepicker)
# Runs in generate-sources (exec-maven-plugin) after dependency:build-classpath wrote
# target/aars-main.txt (compile+runtime AARs) and target/aars-all.txt (all scopes), ':'-separated.
#  1. unpacks every AAR to target/aars/<name>/ and unzips its classes.jar (+ libs/*.jar) into
#     target/classes (main AARs) or target/test-classes (test-only AARs, e.g. androidx.test:monitor)
#  2. builds a tiny "framework supplement" apk for android: attrs newer than Debian's API-29 framework-res
#     (ids taken from android-all's android.R$attr)
#  3. runs aapt: R.java for the app package and every AAR package, target/resources.apk for Robolectric
#  4. writes com/android/tools/test_config.properties for Robolectric's binary resources mode
set -euo pipefail
B=$1; T=$2; ANDROID_ALL=$3; LIBDIRS=${4:-}; OWNPKGS=${5:-}
FW=/usr/share/android-framework-res/framework-res.apk
A=$T/aars; GEN=$T/generated-sources/r; TR=$T/generated-test-resources/android
mkdir -p "$A" "$T/classes" "$T/test-classes" "$GEN" "$TR/com/android/tools"
main=$(tr ':' '\n' < "$T/aars-main.txt"); all=$(tr ':' '\n' < "$T/aars-all.txt")

resargs=(); pkgs=()
for f in $all; do
  n=$(basename "$f" .aar); d=$A/$n
  if [ ! -f "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$f" -d "$d" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
    dest=$T/classes; grep -qxF "$f" <<<"$main" || dest=$T/test-classes
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' 2>&1 | grep -v 'caution: excluded' || true
    done
    # aapt2-only syntax that Debian's aapt (v1) rejects: <id name=".."/> and format= on android: attrs
    find "$d" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<attr name="(android:[A-Za-z_]+)" format="[^"]*"#<attr name="\1"#g' {} +
    # aapt2 accepts forward references to ids declared later; aapt (v1) needs @+id
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} + 2>/dev/null || true
    touch "$d/.unpacked"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then resargs+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pkgs+=("$p")
  fi
done

i=0
for l in $(tr ':' '\n' <<<"$LIBDIRS"); do
  i=$((i+1)); c=$T/libres/$i
  # copy: a library's values/public.xml lists <public> without ids, which aapt (v1) rejects
  rm -rf "$c"; mkdir -p "$c"; [ -d "$l/res" ] && cp -r "$l/res" "$c/res" && rm -f "$c/res/values/public.xml" && resargs+=(-S "$c/res")
  # enum value "always" (API 30) is unknown to the API-29 framework-res and aapt rejects numbers for enums: use shortEdges (API 28)
  [ -d "$c/res" ] && find "$c/res" -name '*.xml' -exec sed -i -E 's#(name="android:windowLayoutInDisplayCutoutMode">)always<#\1shortEdges<#' {} +
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$l/AndroidManifest.xml" | head -1); [ -n "$p" ] && pkgs+=("$p")
  # the BuildConfig Gradle would generate for the library (old architecture)
  mkdir -p "$T/generated-sources/buildconfig/${p//.//}"
  printf 'package %s;\npublic final class BuildConfig {\n  public static final boolean DEBUG = false;\n  public static final String LIBRARY_PACKAGE_NAME = "%s";\n  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;\n}\n' "$p" "$p" > "$T/generated-sources/buildconfig/${p//.//}/BuildConfig.java"
done

# 2. android: attributes used by the resources but missing from the API-29 framework-res
SUP=$T/framework-supplement
if [ ! -f "$SUP.apk" ]; then
  mkdir -p "$SUP/res/values"
  grep -rhoE 'name="android:[A-Za-z_]+"|android:[A-Za-z_]+=' "$B/src/main/res" "$A"/*/res $(tr ':' ' ' <<<"$LIBDIRS") --include='*.xml' 2>/dev/null \
    | sed -E 's/name="android:([A-Za-z_]+)"/\1/; s/android:([A-Za-z_]+)=/\1/' | sort -u > "$SUP/used.txt"
  aapt dump resources "$FW" 2>/dev/null | grep -oE 'spec resource 0x[0-9a-f]+ android:attr/[A-Za-z_]+' | sed 's#.*/##' | sort -u > "$SUP/have.txt"
  javap -cp "$ANDROID_ALL" -constants 'android.R$attr' | sed -nE 's/.* int ([A-Za-z_]+) = ([0-9]+);/\1 \2/p' | sort > "$SUP/ids.txt"
  { echo '<resources>'
    comm -23 "$SUP/used.txt" "$SUP/have.txt" | join - "$SUP/ids.txt" | while read -r name id; do
      echo "  <attr name=\"$name\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>"
      printf '  <public type="attr" name="%s" id="0x%08x"/>\n' "$name" "$id"
    done
    echo '</resources>'; } > "$SUP/res/values/attrs.xml"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$SUP/AndroidManifest.xml"
  aapt package -f -x -M "$SUP/AndroidManifest.xml" -S "$SUP/res" -F "$SUP.apk"
  echo "android-prep: framework supplement attrs: $(grep -c '<attr' "$SUP/res/values/attrs.xml")"
fi

# 3. aapt: app res first (highest priority), then every AAR's res
app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/src/main/AndroidManifest.xml" | head -1)
extra=$(printf '%s\n' "${pkgs[@]}" $(tr ':' ' ' <<<"$OWNPKGS") | grep -vxF "$app" | sort -u | paste -sd:)
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${resargs[@]}" \
  -I "$FW" -I "$SUP.apk" -J "$GEN" --extra-packages "$extra" -F "$T/resources.apk" \
  2> >(grep -v -E 'ResourceType W .*(0x0101|ResTable_typeSpec entry count)' >&2)

# OpenCV: Android code calls System.loadLibrary("opencv_java4"); Debian ships libopencv_java460.so
mkdir -p "$T/jni"
[ -f /usr/lib/jni/libopencv_java460.so ] && ln -sf /usr/lib/jni/libopencv_java460.so "$T/jni/libopencv_java4.so"

# 4. Robolectric build-system properties
cat > "$TR/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.apk
android_custom_package=$app
PROPS
echo "android-prep: $(wc -w <<<"$all") AARs, $(( ${#resargs[@]} / 2 )) res dirs, R for $app + $(tr ':' '\n' <<<"$extra" | wc -l) packages"
