# Unpacks the AARs that Maven copied to target/aar into target/classes and runs Debian's aapt over
# the app's res/ and the libraries' res/, writing R classes to target/generated-sources/r and the
# compiled resources and manifest that Robolectric loads to target/resources.ap_; the manifest is the app's with the
# libraries' merged in (target/AndroidManifest.xml, src/build/MergeManifest.java).
set -e
T=target
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools $T/classes
S=(); P=()
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -q -o "../$(basename $a)")
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qq -o "../aar/$(basename $d)/classes.jar" -x 'META-INF/*' || [ $? = 11 ])
  # androidx's res (Firebase brings it) repeats the support library's, which aapt refuses twice: its R comes from theirs
  if [ -d "$d/res" ] && [ -n "$(ls -A $d/res)" ]; then [[ $d == */androidx.* ]] || S+=(-S "$d/res"); P+=("$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"); fi
done
java src/build/MergeManifest.java $T/AndroidManifest.xml src/main/AndroidManifest.xml $T/aar/*/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M $T/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --custom-package com.belritix.smartlib \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -F $T/resources.ap_
rm -f $T/generated-sources/r/com/belritix/smartlib/Manifest.java  # src/main/java holds its own
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.belritix.smartlib
P
