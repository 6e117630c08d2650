#!/usr/bin/env bash
# Android build steps Maven has no plugin for (run by maven-antrun-plugin at generate-sources):
#  1. unpack every AAR copied by maven-dependency-plugin to BUILD/aars/{main,test}/*.aar;
#  2. put their classes (classes.jar, libs/*.jar) into BUILD/classes or BUILD/test-classes;
#  3. aapt: compile src/main/res + the AARs' res into BUILD/resources.ap_ (loaded by Robolectric)
#     and write R.java for com.pellero and every AAR package with resources.
#  4. write com.pellero.BuildConfig (VERSION_NAME, VERSION_CODE).
# usage: android-prep.sh BASEDIR BUILDDIR FRAMEWORK_RES_APK VERSION_NAME VERSION_CODE
set -euo pipefail
base=$1; build=$2; framework=$3; version_name=$4; version_code=$5
for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "missing $tool: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "missing $framework: apt-get install -y android-framework-res" >&2; exit 1; }
gen=$build/generated-sources/r
res_args=(-S "$base/src/main/res")
pkgs=()
for scope in main test; do
  classes=$build/classes; [ $scope = test ] && classes=$build/test-classes
  mkdir -p "$classes"
  for aar in "$build"/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=$build/aar/$scope/$(basename "$aar" .aar)
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
      # aapt (v1) knows no <id name=".."/> (aapt2 syntax): write it the old way; and
      # framework-res.apk (API 29) has no android:lStar (API 31; androidx.core's ColorStateListItem)
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id (name="[^"]*")#<item type="id" \1#g; s#</id>#</item>#g' \
        -e '/<attr name="android:lStar"\/>/d' {} + 2>/dev/null || true
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes"
      done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
    fi
  done
done
rm -rf "$gen"; mkdir -p "$gen"
# "merged" manifest for Robolectric: the app's, plus the host activity that ui-test-manifest would
# merge in (createComposeRule() launches androidx.activity.ComponentActivity)
manifest=$build/merged/AndroidManifest.xml
mkdir -p "$(dirname "$manifest")"
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="false" />\n    </application>#' \
  "$base/src/main/AndroidManifest.xml" > "$manifest"
extra=$(IFS=:; echo "${pkgs[*]}")
set -x
aapt package -f -m --auto-add-overlay \
  -M "$manifest" \
  -I "$framework" \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$build/resources.ap_"
set +x
# android:lStar was dropped above, so androidx.core's R lacks ColorStateListItem_android_lStar, which
# ColorStateListInflaterCompat reads (NoSuchFieldError on ContextCompat.getColorStateList(<selector>)):
# alias it to the index of the library's own lStar attribute (same meaning, read as a fallback anyway).
find "$gen" -name R.java -exec sed -i -E \
  's/^( *)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' {} +
cat > "$gen/com/pellero/BuildConfig.java" <<EOF
package com.pellero;

public final class BuildConfig {
    public static final String VERSION_NAME = "$version_name";
    public static final int VERSION_CODE = $version_code;
}
EOF
