#!/bin/bash
# Build step run by Maven in generate-sources: unpacks the Android archives (.aar) that
# maven-dependency-plugin copied, puts their classes on the class path, links every library's
# resources and the app's with aapt2 into target/app-res.apk, writes R for each package and
# the config through which Robolectric loads those resources.
set -euo pipefail
T=target
A=$T/aar
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $A/x $A/res $T/generated-sources/r
mkdir -p $A/x $A/res $A/main $T/classes $T/test-classes $T/generated-sources/r $T/assets
packages=()
libraries=()
for aar in $A/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$A/x/$name
  unzip -qo "$aar" -d "$dir"
  out=$T/test-classes
  [ -e "$A/main/$name.aar" ] && out=$T/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -d $out
  done
  [ -e "$A/main/$name.aar" ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"/AndroidManifest.xml | head -1)")
  if [ -d "$dir"/res ] && [ -n "$(ls "$dir"/res)" ]; then
    # framework-res.apk is API 29: drop what needs a newer one (android:lStar is API 31).
    find "$dir"/res -maxdepth 1 -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -r {} +
    grep -rl 'android:lStar' "$dir"/res | xargs -r sed -i 's/<attr name="android:lStar"\/>//; s/ android:lStar="[^"]*"//' || true
    aapt2 compile --dir "$dir"/res -o $A/res/"$name".zip
    libraries+=(-R $A/res/"$name".zip)
  fi
done
aapt2 compile --dir src/main/res -o $A/res/app.zip
aapt2 link -o $T/app-res.apk -I $FRAMEWORK --manifest src/main/AndroidManifest.xml \
  --java $T/generated-sources/r --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" "${libraries[@]}" -R $A/res/app.zip
# androidx.core reads the framework's lStar index: point it at its own lStar attribute.
grep -rl 'ColorStateListItem_lStar' $T/generated-sources/r | xargs sed -i \
  's/\( *\)public static \(final \)\?int ColorStateListItem_lStar=\([0-9]*\);/&\n\1public static \2int ColorStateListItem_android_lStar=\3;/'
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/app-res.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_custom_package=zendevex.zendevex
EOF
