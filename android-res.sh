#!/usr/bin/env bash
# Generate-sources step: unpack AARs, put their classes on the class path,
# compile all resources with aapt1 into one .ap_, write R.java for the app and
# every library package, and tell Robolectric where things are.
set -eu; shopt -s nullglob
cd "$(dirname "$0")"
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FW ] || ! command -v unzip >/dev/null; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
rm -rf $T/aar-x $T/generated-sources/r && mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
# Make AAR resources (built for aapt2 / API 34) acceptable to aapt1 with the API 29 framework.
fix_res() {
  rm -rf "$1"/*-v3[0-9]*                                  # v31+/v34 qualifiers: @android:color/system_*, lStar
  sed -i 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' "$1"/values/values.xml 2>/dev/null || true  # API 31 attr in core; keeps R.styleable.ColorStateListItem_android_lStar
  grep -rl '"@id/' "$1" --include='*.xml' | grep /layout | xargs -r sed -i 's#"@id/#"@+id/#g'   # aapt1 wants ids declared before use
  local x=$(grep -rlE '<id name=|<attr format="[^"]*" name="android:|<macro |@macro/|%</dimen>' "$1" --include='*.xml' || true)
  [ -z "$x" ] || perl -e '
    my %m; my %s;
    for my $f (@ARGV) { local $/; open my $h, "<", $f or die; $s{$f} = <$h>;
      $m{$1} = $2 while $s{$f} =~ m{<macro name="([^"]+)">(.*?)</macro>}gs }
    for my $f (@ARGV) { my $t = $s{$f};
      $t =~ s{^[ \t]*<macro name="[^"]+">.*?</macro>[ \t]*\n}{}gms;          # aapt2-only <macro>: expand
      1 while $t =~ s{\@macro/([\w.]+)}{$m{$1} // die "no macro $1 in $f"}ge;
      $t =~ s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;        # aapt2 short form
      $t =~ s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g; # re-typed framework attrs
      $t =~ s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item name="$1" type="dimen">$2</item>}g;  # fraction dimen
      if ($t ne $s{$f}) { open my $h, ">", $f or die; print $h $t } }' $x
}
RES=(-S src/main/res) PKGS=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aars/$scope/*.aar; do
    d=$T/aar-x/$scope/$(basename $aar .aar); mkdir -p $d; unzip -q -o $aar -d $d
    for j in $d/classes.jar $d/libs/*.jar; do if [ -f $j ]; then unzip -q -o $j -d $out; fi; done
    if [ $scope = test ]; then continue; fi
    if [ -d $d/res ]; then
      fix_res $d/res
      RES+=(-S $d/res)
    fi
    if [ -s $d/R.txt ]; then PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)); fi
  done
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 \
  -M src/main/AndroidManifest.xml "${RES[@]}" -A src/main/assets -I $FW \
  -J $T/generated-sources/r --extra-packages "$EXTRA" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.belmevo.libpro
P
# Key of the data/news server stand-in (stubs/stubserver): the app's fixed host names, trusted by the test JVM.
if [ ! -f $T/stub-server.p12 ]; then
  keytool -genkeypair -alias stub -keyalg RSA -validity 36500 -dname CN=data-primary.example \
    -ext SAN=dns:data-primary.example,dns:data-secondary.example,dns:news-primary.example,dns:news-secondary.example \
    -storetype PKCS12 -keystore $T/stub-server.p12 -storepass changeit >/dev/null 2>&1
fi
