#!/usr/bin/env bash
# Puts the AARs' classes on the class path and links the app's resources with Debian's aapt.
# Usage (from the pom, cwd = project root): bash build/aapt.sh "own.pkg.a:own.pkg.b"
# - unpacks each AAR of target/aars-main.txt / aars-test.txt into target/aar/<name>/ and copies
#   its classes.jar (and libs/*.jar) into target/classes (test-only AARs into target/test-classes);
# - rewrites aapt2-only spellings in the unpacked copies so aapt1 reads them;
# - runs aapt against the framework of /usr/share/android-framework-res, writing R for the own
#   packages named on the command line and for every library package, never for a package that
#   has its own R.java; the resource package goes to target/resources.ap_.
set -euo pipefail
OWN="${1:-}"
T=target; MAX_RES_API=29
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/aapt
stamp=$T/aar/.list
cur=$(cat $T/aars-main.txt $T/aars-test.txt build/aapt.sh 2>/dev/null | md5sum | cut -d' ' -f1)
if [ -f $stamp ] && [ "$(cat $stamp)" != "$cur" ]; then
  rm -rf $T/classes $T/test-classes $T/aar/*/; mkdir -p $T/classes $T/test-classes
fi

fixup_res() { # $1 = res dir of an unpacked AAR
  local r=$1 d v
  for d in "$r"/*-v*; do
    [ -d "$d" ] || continue
    v=${d##*-v}; v=${v%%-*}
    [[ "$v" =~ ^[0-9]+$ ]] && [ "$v" -gt $MAX_RES_API ] && rm -rf "$d"
  done
  find "$r" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"\s*/>#<attr name="\1"/>#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+)%</dimen>#<item type="dimen" format="fraction" name="\1">\2%</item>#g'
  find "$r" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -E 's#"@id/#"@+id/#g'
}

unpack() { # $1 = aar file, $2 = classes destination; prints res dir and package
  local aar=$1 dest=$2 name d
  name=$(basename "$aar" .aar); d=$T/aar/$name
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    [ -d "$d/res" ] && fixup_res "$d/res"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$dest" && jar xf "$OLDPWD/$j")
    done
    rm -rf "$dest/META-INF"
    touch "$d/.done"
  fi
}

RES_ARGS=(); PKGS=()
read_list() { tr ':' '\n' < "$1"; echo; }
main_aars=$( (read_list $T/aars-main.txt) | grep -v '^$' || true)
test_aars=$( (read_list $T/aars-test.txt) | grep -v '^$' || true)
for a in $main_aars; do
  unpack "$a" $T/classes
  d=$T/aar/$(basename "$a" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    PKGS+=("$p")
  fi
done
for a in $test_aars; do
  echo "$main_aars" | grep -qxF "$a" || unpack "$a" $T/test-classes
done
echo "$cur" > $stamp

# own packages with a given R are left out
given=$(find src/main/java -name 'R.java' -o -name 'R$*.java' | xargs -r -n1 dirname | sed 's#src/main/java/##; s#/#.#g' | sort -u)
EXTRA=()
for p in ${OWN//:/ } "${PKGS[@]}"; do
  echo "$given" | grep -qxF "$p" || EXTRA+=("$p")
done
CUSTOM=${EXTRA[0]}
EXTRA_JOIN=$(IFS=:; echo "${EXTRA[*]:1}")

inputs=$( (find src/main/res src/main/assets src/main/AndroidManifest.xml -type f 2>/dev/null; echo build/aapt.sh) | xargs ls -l --time-style=+%s | md5sum)
if [ -f $T/resources.ap_ ] && [ -f $T/aapt/.inputs ] && [ "$(cat $T/aapt/.inputs)" = "$inputs" ]; then exit 0; fi
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I $FW \
  -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -m -J $T/generated-sources/r --custom-package "$CUSTOM" --extra-packages "$EXTRA_JOIN" \
  --output-text-symbols $T/aapt -F $T/resources.ap_
echo "$inputs" > $T/aapt/.inputs
