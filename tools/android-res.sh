#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources), after maven-dependency-plugin copied
# every AAR dependency to target/aar/<artifactId>.aar (test-scope ones to target/aar-test/).
#  1. unpacks each AAR and explodes its classes.jar into target/classes (test AARs into
#     target/test-classes), which javac and surefire already have on their classpath;
#  2. runs aapt over src/main/res + each AAR's res (first -S = highest priority), writing
#     R.java for the app package and for every AAR manifest package (--extra-packages)
#     and target/resources.ap_ (resources + src/main/assets), which Robolectric loads
#     through src/test/resources/com/android/tools/test_config.properties;
#  3. before that, builds the bundled database gongjiao_bj.db from src/main/db/gongjiao_bj.sql
#     with sqlite3, into target/assets beside a copy of src/main/assets.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk

for tool in aapt unzip sqlite3; do
  command -v $tool >/dev/null || { echo "$tool missing: apt-get install aapt android-framework-res unzip sqlite3" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

unpack() { # $1 = folder with *.aar, $2 = folder the classes go to
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2"; fi
  done
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"

res=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aar/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done
rm -rf "$target/assets"
mkdir -p "$target/assets"
cp -r "$base/src/main/assets/." "$target/assets/"
sqlite3 "$target/assets/gongjiao_bj.db" < "$base/src/main/db/gongjiao_bj.sql"
assets=(-A "$target/assets")

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"
