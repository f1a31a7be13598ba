#!/bin/bash
# Run by Maven at generate-sources: unpacks the AARs and the apklib that dependency:copy-dependencies
# put in target/deps, runs aapt on the app's resources (with the libraries' own), and writes the
# test_config.properties through which Robolectric finds the resource apk and the manifest.
set -euo pipefail
framework_res=$1
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools $t/unpacked
res=(-S src/main/res)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
packages=com.zendalin:cn._273.framework
for lib in $t/deps/*.aar $t/deps/*.apklib; do
  [ -e "$lib" ] || continue
  dir=$t/unpacked/$(basename "$lib")
  if [ ! -d "$dir" ]; then mkdir -p "$dir" && unzip -q -o "$lib" -d "$dir"; fi
  case $lib in
    *.apklib) rm -rf $t/apklib && ln -s "unpacked/$(basename "$lib")" $t/apklib
      # LinearLayout made this method public after the library was written: widen it to match.
      sed -i 's/private boolean hasDividerBeforeChildAt/public boolean hasDividerBeforeChildAt/' \
        $t/apklib/src/com/viewpagerindicator/IcsLinearLayout.java ;;
    *) [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $t/classes ;;
  esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" -J $t/generated-sources/r \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" -I "$framework_res" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.zendalin.activity
PROPS
