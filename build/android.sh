#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts each AAR's classes on the class path,
# makes R for the app and its libraries with Debian's aapt, and writes Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-res $T/generated-sources/aapt
mkdir -p $T/classes $T/aar-res $T/generated-sources/aapt $T/test-classes/com/android/tools

RES_ARGS=()
PKGS=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  work=$T/aar-res/$name
  mkdir -p "$work"
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$work" 2>/dev/null || true
  for jar in "$work"/classes.jar "$work"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d $T/classes
  done
  pkg=$(grep -o 'package="[^"]*"' "$work/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -f "$work/classes.jar" ] && unzip -p "$work/classes.jar" | grep -a "${pkg//.//}/R\\$" >/dev/null; then
    PKGS+=("$pkg")
  fi
  if [ -d "$work/res" ]; then
    find "$work/res" -maxdepth 1 -type d \( -name '*-v3[1-9]' -o -name '*-v[4-9][0-9]' \) -exec rm -rf {} +
    RES_ARGS+=(-S "$work/res")
  fi
done

# Text fixes so that aapt v1 reads the libraries' resources.
python3 - $T/aar-res <<'PY'
import glob, os, re, sys
root = sys.argv[1]
macros = {}
for f in glob.glob(root + '/*/res/values*/*.xml'):
    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
        macros[m.group(1)] = m.group(2)
for f in glob.glob(root + '/*/res/*/*.xml'):
    s = open(f, encoding='utf-8').read()
    t = s
    if '/values' in f:
        t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', t)
        t = re.sub(r'<attr name="android:lStar"\s*/>', '', t)
        t = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', t)
        t = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                   r'<item type="dimen" format="fraction" name="\1">\2</item>', t)
    t = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], t)
    if '/layout' in f:
        t = t.replace('="@id/', '="@+id/')
    if t != s:
        open(f, 'w', encoding='utf-8').write(t)
PY

EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -A src/main/assets -I $FW --extra-packages "$EXTRA" -J $T/generated-sources/aapt -F $T/resources.ap_

# core >= 1.7 reads ColorStateListItem_android_lStar, which aapt v1 does not make.
find $T/generated-sources/aapt -name R.java -exec sed -i -E \
  's/public static final int ColorStateListItem_lStar = ([0-9]+);/&\n        public static final int ColorStateListItem_android_lStar = \1;/' {} +

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.kapron.ap.hotspot
PROPS
