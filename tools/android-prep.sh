#!/usr/bin/env bash
# Run by Maven (generate-sources) from the base dir; inputs target/aars-{main,test}.txt; env JARJAR_CP (antrun),
# AAPT (default aapt), FRAMEWORK_RES (default Debian's API 29 framework-res.apk).
set -euo pipefail
T=target; AAPT=${AAPT:-aapt}; FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
# AARs built on the old support library (their POMs name com.android.support:*, which is not served)
JETIFY=${JETIFY_AARS:-'/com/afollestad/material-dialogs/|/me/zhanghai/android/materialprogressbar/'}
command -v "$AAPT" >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf "$T/aar" "$T/generated-sources/r" "$T/merged-assets"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/merged-assets"
main=$(tr ':' '\n' < "$T/aars-main.txt" | sed '/^$/d'); tests=$(tr ':' '\n' < "$T/aars-test.txt" | sed '/^$/d')
RES=(); PKGS=(); i=0
unpack() { # AAR CLASSES_OUT yes|no(res)
  local d j; i=$((i+1)); d=$T/aar/$(printf %03d $i)-$(basename "$1" .aar)
  unzip -q -o "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    if [[ "$1" =~ $JETIFY ]]; then     # rewrite android.support.* to androidx (classes and layout tags)
      java -cp "$JARJAR_CP" org.pantsbuild.jarjar.Main process tools/jetify-rules.txt "$j" "$j.new" && mv "$j.new" "$j"
      [ ! -d "$d/res" ] || find "$d/res" -name '*.xml' -exec sed -i -e 's/android\.support\.v7\.widget\.RecyclerView/androidx.recyclerview.widget.RecyclerView/g' \
        -e 's/android\.support\.v7\.widget\./androidx.appcompat.widget./g' {} +
    fi
    unzip -q -o "$j" -d "$2"
  done
  rm -f "$2/META-INF/MANIFEST.MF"; [ "$3" = yes ] || return 0
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=("$d/res"); fi
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$T/merged-assets/"; fi
}
for a in $main; do unpack "$a" "$T/classes" yes; done
for a in $tests; do grep -qxF "$a" <<<"$main" || unpack "$a" "$T/test-classes" no; done   # androidx.test:monitor
if [ -d src/main/assets ]; then cp -r src/main/assets/. "$T/merged-assets/"; fi
( cd "$T/classes" && find . -name '*.class' -print0 | xargs -0 grep -aohE 'android/support/[A-Za-z0-9/_]+' | sort -u |
  while read -r c; do [ -f "$c.class" ] || echo "WARNING: no class for $c (extend tools/jetify-rules.txt)" >&2; done ) || true
"$AAPT" dump resources "$FW" | grep -oE 'spec resource 0x0101[0-9a-f]{4} android:attr/[A-Za-z0-9_]+' | sed 's#.*/##' | sort -u > "$T/framework-attrs.txt"
[ ${#RES[@]} -eq 0 ] || java tools/AarResFix.java "$T/framework-attrs.txt" "${RES[@]}"
APP=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sed '/^$/d' | grep -vxF "$APP" | sort -u | paste -sd: -)
S=(); for r in "${RES[@]}"; do S+=(-S "$r"); done   # first -S wins: app, then AARs in Maven order
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I "$FW" -A "$T/merged-assets" ${EXTRA:+--extra-packages "$EXTRA"} -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"; B=$(pwd)
printf '%s\n' "android_merged_manifest=$B/src/main/AndroidManifest.xml" "android_resource_apk=$B/$T/resources.ap_" \
  "android_merged_resources=$B/src/main/res" "android_merged_assets=$B/$T/merged-assets" "android_custom_package=$APP" \
  > "$T/test-classes/com/android/tools/test_config.properties"
echo "android-prep: $(wc -w <<<"$main") AARs, ${#RES[@]} res folders, $(tr ':' '\n' <<<"$EXTRA" | wc -l) library R packages"
