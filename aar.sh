#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes (test
# AARs to target/test-classes), and aapt links their resources with src/main/res into R.java for
# the app and each library package, and into target/resources.ap_ for Robolectric.
set -e
cd target
res=() packages=()
for kind in main test; do
  classes=classes; [ $kind = test ] && classes=test-classes
  mkdir -p $classes
  for aar in aar/$kind/*.aar; do
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $classes
    done
    if [ $kind = main ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
    fi
  done
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F resources.ap_
