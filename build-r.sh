#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the build path, makes R with
# Debian's aapt from the app's and the AARs' resources, and makes the stand-ins' TLS stores.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-x $t/test-aar-classes
mkdir -p $t/aar-x $t/classes $t/test-aar-classes $t/generated-sources/r $t/stubs
res=() pkgs=()
for a in $t/aars/*.aar; do
  d=$t/aar-x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for a in $t/test-aars/*.aar; do
  d=$t/aar-x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d $t/test-aar-classes
done
rm -rf $t/classes/META-INF $t/test-aar-classes/META-INF
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J $t/generated-sources/r \
  -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
if [ ! -f $t/stubs/truststore.p12 ]; then
  san=$(grep -v '^#' stubs/hosts | awk '{for (i=2;i<=NF;i++) printf "dns:%s,", $i}' | sed 's/,$//')
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=$san" -storetype PKCS12 -keystore $t/stubs/keystore.p12 -storepass changeit -keypass changeit
  keytool -exportcert -alias stub -keystore $t/stubs/keystore.p12 -storepass changeit -file $t/stubs/stub.cer
  keytool -importcert -noprompt -alias stub -file $t/stubs/stub.cer -storetype PKCS12 \
    -keystore $t/stubs/truststore.p12 -storepass changeit
fi
