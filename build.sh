# Unpacks the AARs and packs all resources for Robolectric, then runs mvn test with the arguments.
set -e
npm install
mvn -q dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory=target/aar
c=node_modules/@capacitor/android/capacitor/src/main
res="-S src/main/res -S $c/res"
mkdir -p target/gen
for a in target/aar/*.aar; do
  d=${a%.aar}
  unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d target/classes
  [ ! -d "$d/res" ] || res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/' target/aar/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -A src/main/assets -A $c/assets $res -F target/app.ap_ -J target/gen \
  --custom-package com.getcapacitor.android --extra-packages ${pkgs#:}
mvn test "$@"
