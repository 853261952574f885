#!/usr/bin/env bash
# Called by maven-antrun-plugin in generate-sources, after maven-dependency-plugin copied every AAR into
# target/aar-files/{main,test}/. Needs Debian packages: aapt android-framework-res unzip.
#  1. unzip each AAR into target/aars/<name>/; its classes.jar (+ libs/*.jar) into target/classes (test AARs:
#     target/test-classes), so javac, kotlinc and surefire all find them without any class path trick.
#  2. tools/FixAarRes.java: make the AARs' aapt2-era res/ acceptable to aapt v1 + the API 29 framework-res.apk
#  3. aapt: the app's R.java + R.txt, and target/resources.ap_ (compiled res of app + libraries) for Robolectric;
#     tools/GenLibR.java: one R.java per library package, from the AAR's R.txt.
set -euo pipefail
base=$1; out=$2
FW=/usr/share/android-framework-res/framework-res.apk       # Debian's framework-res (API 29)
for t in aapt unzip; do command -v $t >/dev/null || { echo "$t missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }; done
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$out/aars"
for scope in main test; do
  classes="$out/classes"; [ $scope = test ] && classes="$out/test-classes"
  mkdir -p "$classes" "$out/aars/$scope"
  for f in "$out"/aar-files/$scope/*.aar; do
    [ -e "$f" ] || continue
    d="$out/aars/$scope/$(basename "$f" .aar)"
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$classes" -x 'META-INF/MANIFEST.MF' '*module-info.class'; fi
    done
  done
done

res=()
for aar in "$out"/aars/main/*/; do
  if [ -d "$aar/res" ]; then res+=(-S "$aar/res"); fi
done
# AAR resources are written for aapt2 and a newer framework: rewrite them for aapt v1 + API 29 (tools/FixAarRes.java)
aapt dump resources "$FW" | sed -n 's/.* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' > "$out/framework-attrs.txt"
dirs=(); for ((i=1; i<${#res[@]}; i+=2)); do dirs+=("${res[i]}"); done
# the app's own res and manifest get the same treatment, on copies (e.g. android:dataExtractionRules is API 31)
rm -rf "$out/app-res" "$out/app-manifest"; cp -r "$base/src/main/res" "$out/app-res"; mkdir -p "$out/app-manifest"
sed "s/\${applicationId}/$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -1)/g" \
  "$base/src/main/AndroidManifest.xml" > "$out/app-manifest/AndroidManifest.xml"
java "$base/tools/FixAarRes.java" "$out/framework-attrs.txt" "$out/aars/compat-res" "$out/app-res" "$out/app-manifest" "${dirs[@]}"
# assets: the AARs' then the app's (the app wins), into one folder: aapt takes a single -A
rm -rf "$out/aars/assets"; mkdir -p "$out/aars/assets"
for a in "$out"/aars/main/*/assets "$base/src/main/assets"; do if [ -d "$a" ]; then cp -r "$a/." "$out/aars/assets/"; fi; done
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
# from the layouts: data-binding classes, BR, kotlinx.android.synthetic.*; app-res's <layout> files made plain for aapt
java "$base/tools/GenBindings.java" "$base/src/main/res" "$out/generated-sources/r" "$out/app-res" "$out/classes" "$base/src/main/java" "$base/stubs"
aapt package -f -m --auto-add-overlay -A "$out/aars/assets" \
  -M "$out/app-manifest/AndroidManifest.xml" -S "$out/app-res" "${res[@]}" -S "$out/aars/compat-res" \
  --extra-packages app.bitmap -I "$FW" -J "$out/generated-sources/r" -F "$out/resources.ap_" --output-text-symbols "$out/aars"
# library R classes (androidx.appcompat.R, com.google.android.material.R, ...): AAR classes read them at run time
java "$base/tools/GenLibR.java" "$out/aars/R.txt" "$out/generated-sources/r" "$out"/aars/main/*/
