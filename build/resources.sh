#!/bin/sh
# Builds the app's R classes, one R for each AAR package, and the resources apk with Debian's aapt, then
# points Robolectric at them (com/android/tools/test_config.properties, as the Android Gradle plugin writes it).
set -e
target=$1
gen=$target/generated-sources/aapt
res=$target/aar-res
rm -rf "$gen" "$res"
mkdir -p "$gen" "$res"
packages=""
resdirs=""
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -o -q "$aar" 'res/*' AndroidManifest.xml -d "$res/$name" 2>/dev/null || true
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$res/$name/AndroidManifest.xml" | head -n 1)
  [ -n "$package" ] && packages="$packages:$package"
  [ -d "$res/$name/res" ] && resdirs="$resdirs -S $res/$name/res"
done
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res $resdirs \
  $([ -d src/main/assets ] && echo -A src/main/assets) -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_" \
  --extra-packages "com.calletro.quickbrickplayerplugin:resources$packages"
config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.lanrelix
PROPS
# The stub CDN's certificate for localhost (stubs/host/java/stubs/StubCdn.java) and a trust store holding it,
# which surefire's argLine hands the test JVM as javax.net.ssl.trustStore.
if [ ! -f "$target/stub-cdn-trust.p12" ]; then
  keytool -genkeypair -alias stub-cdn -keyalg RSA -keysize 2048 -dname CN=localhost -ext SAN=dns:localhost \
    -validity 3650 -storetype PKCS12 -keystore "$target/stub-cdn.p12" -storepass stubcdn -keypass stubcdn
  keytool -exportcert -rfc -alias stub-cdn -keystore "$target/stub-cdn.p12" -storepass stubcdn -file "$target/stub-cdn.pem"
  keytool -importcert -noprompt -alias stub-cdn -file "$target/stub-cdn.pem" -storetype PKCS12 \
    -keystore "$target/stub-cdn-trust.p12" -storepass stubcdn
fi
