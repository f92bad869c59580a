# Unpacks the AARs that Maven copied to target/aar into target/classes and runs Debian's aapt over
# the app's res/ and the libraries' res/, writing R classes to target/generated-sources/r and the
# compiled resources that Robolectric loads to target/resources.ap_.
set -e
T=target
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools $T/classes
S=(); P=()
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -q -o "../$(basename $a)")
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qq -o "../aar/$(basename $d)/classes.jar" -x 'META-INF/*' || [ $? = 11 ])
  if [ -d "$d/res" ] && [ -n "$(ls -A $d/res)" ]; then S+=(-S "$d/res"); P+=("$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"); fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --custom-package com.belritix.smartlib \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -F $T/resources.ap_
rm -f $T/generated-sources/r/com/belritix/smartlib/Manifest.java  # the first commit holds its own
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.belritix.smartlib
P
