#!/usr/bin/env bash
# Does for Maven what the Android Gradle plugin would: jetifies the support-library AARs,
# unpacks every AAR (classes to target/aar-classes, res and manifest to target/aar-res),
# runs aapt over src/main/res and the libraries' res, writes BuildConfig, compiles R and
# BuildConfig to target/r-classes, and writes the test_config.properties that Robolectric loads.
# Run by Maven (exec-maven-plugin, generate-sources) after the AARs are copied to target/aar.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=nl.brileto.designtest
# The first commit also reads the app's R under this package name; aapt gives it the same ids.
EXTRA_APP_PACKAGE=com.letsgetdigital.app2657

if [ ! -f "$T/aar-res/.done" ]; then
  rm -rf "$T/aar-jetified" "$T/aar-classes" "$T/aar-res"
  java -cp "$T/jetifier/*" scripts/Jetify.java "$T/aar-jetified" "$T"/aar/*.aar
  mkdir -p "$T/aar-classes" "$T/aar-res"
  for aar in "$T"/aar-jetified/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-res/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/aar-classes"
    done
    rm -rf "$dir/classes.jar" "$dir/libs"
    if [ -d "$dir/res" ]; then
      # aapt v1 reads an older dialect of the resource XML than the libraries are written in.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
        -e 's|<attr format="[^"]*" (name="android:[^"]*")|<attr \1|g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
    fi
  done
  touch "$T/aar-res/.done"
fi

# Each library with resources gets an R with the app's ids, as its classes expect.
packages=$EXTRA_APP_PACKAGE
res_args=()
for dir in "$T"/aar-res/*/; do
  [ -d "$dir/res" ] || continue
  res_args+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  packages="$packages:$pkg"
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

GEN=$T/generated-sources/r
rm -rf "$GEN.new" && mkdir -p "$GEN.new"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$GEN.new" -F "$T/resources.ap_" --extra-packages "$packages"

mkdir -p "$GEN.new/${APP_PACKAGE//.//}"
cat > "$GEN.new/${APP_PACKAGE//.//}/BuildConfig.java" <<JAVA
package $APP_PACKAGE;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "$APP_PACKAGE";
    public static final String BUILD_TYPE = "debug";
}
JAVA

if ! diff -rq "$GEN" "$GEN.new" >/dev/null 2>&1 || [ ! -d "$T/r-classes" ]; then
  # R's ids are constants inlined into the app's classes: new ids mean a full Kotlin compile
  rm -rf "$GEN" "$T/r-classes" "$T/kotlin-ic" "$T/classes" "$T/test-classes" && mv "$GEN.new" "$GEN"
  mkdir -p "$T/r-classes"
  find "$GEN" -name '*.java' > "$T/r-sources.txt"
  javac -nowarn -encoding UTF-8 -d "$T/r-classes" @"$T/r-sources.txt"
else
  rm -rf "$GEN.new"
fi

mkdir -p "$T/test-config/com/android/tools"
cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=$APP_PACKAGE
PROPS
