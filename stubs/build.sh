#!/bin/sh
# Build step run by Maven in generate-sources: unpacks the two aars, makes R with aapt,
# writes Robolectric's test_config.properties, and makes the server stand-in's TLS key,
# truststore and hosts file (none of them kept in git).
set -e
B="$1"; IP="${2:-127.0.0.1}"; T="$B/target"
HOSTS="api.m.appserver.example api.m.app.example api.app.example api.m.example api.adservice.example api.adcard.example api.adsapp.example api.adhub.example api.app-service.example h5.m.appserver.example h5.m.app.example"
cd "$T/aar"
unzip -o -q monitor-1.8.0.aar classes.jar
rm -rf res && unzip -o -q library-2.4.1.1.aar 'res/*'
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/stub"
aapt package -f -m --auto-add-overlay --extra-packages com.viewpagerindicator \
  -J "$T/generated-sources/r" -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" -S "$T/aar/res" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=com.dalvetor.kuosanyun
P
: > "$T/stub/hosts"
SAN=""
for h in $HOSTS; do echo "$IP $h" >> "$T/stub/hosts"; SAN="$SAN,dns:$h"; done
if [ ! -f "$T/stub/server.jks" ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext "SAN=${SAN#,}" -keystore "$T/stub/server.jks" -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore "$T/stub/server.jks" -storepass changeit -file "$T/stub/server.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file "$T/stub/server.cer" -keystore "$T/stub/truststore.jks" -storepass changeit >/dev/null 2>&1
fi
