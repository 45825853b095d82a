#!/usr/bin/env bash
# Android part of the Maven build, run by exec-maven-plugin (generate-sources) in module "android".
# Args: target dir, android-all jar, AndroidManifest.xml, res dir (bindings.py's copy), Java source dir
# (a library R.java committed there keeps its ids: no R is written for its package, aapt2 --stable-ids).
# Needs: aapt2 + framework-res.apk (Debian: apt-get install aapt android-framework-res), unzip, perl, JDK.
# In: $1/aars.txt (':'-separated AAR paths). Out: $1/classes (every AAR's jars and the compiled R
# classes), $1/generated-sources/r, $1/resources.apk (table, manifest, res/, the AARs' assets).
set -euo pipefail
T=${1:?target dir}
ANDROID_ALL=${2:?android-all jar}
MANIFEST=${3:?AndroidManifest.xml}
RES=${4:?res dir}
SRC=${5:-}
AAPT2=${AAPT2:-aapt2}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
W=$T/res-work
rm -rf "$W" "$T/generated-sources/r" "$T/classes"   # this module has no sources: classes/ is ours
mkdir -p "$W/flat" "$W/aar" "$W/rtxt" "$T/classes" "$T/generated-sources/r"

# aapt2 10 predates <macro> resources (Material >= 1.7 uses them): inline every
# @macro/NAME reference with the macro's text and drop the <macro> definitions.
expand_macros() {
  grep -rqs -e '<macro ' -e '@macro/' "$1" || return 0
  perl -e '
    use File::Find; my (%m, @files);
    find(sub { push @files, $File::Find::name if /\.xml$/ }, $ARGV[0]);
    for my $f (@files) { open my $h, "<", $f or die; local $/; my $s = <$h>;
      while ($s =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}sg) { $m{$1} = $2 } }
    for my $f (@files) { open my $h, "<", $f or die; local $/; my $s = <$h>; close $h;
      my $o = $s;
      $s =~ s{^[ \t]*<macro\s+name="[^"]+"\s*>.*?</macro>[ \t]*\n?}{}msg;
      $s =~ s{\@macro/(\w+)}{ exists $m{$1} ? $m{$1} : die "undefined macro $1 in $f\n" }ge;
      if ($s ne $o) { open my $w, ">", $f or die; print $w $s; close $w } }
  ' "$1"
}

# Debian's framework-res.apk is API 29, the AARs use newer framework resources (android:attr/lStar,
# ...) and aapt2 10 cannot read android-all's API-35 resources.arsc. So an extra package "android"
# (id 0x01: `aapt2 link -x`) declares, with android.R's ids, each public resource android-all's
# android.R has and framework-res.apk lacks; aapt2 links against both. Robolectric runs with
# android-all's own resources, so only the ids matter (values are placeholders; new attrs take a
# catch-all format, so a symbolic enum value for one of them would not compile).
framework_supplement() {
  local fw=$W/fw
  mkdir -p "$fw/res/values"
  "$AAPT2" dump resources "$FW" | sed -n 's/^ *resource 0x01[0-9a-f]* \([a-z-]*\/[^ ]*\).*/\1/p' \
    | tr '.' '_' | sort -u > "$fw/have.txt"
  # shellcheck disable=SC2046
  javap -constants -cp "$ANDROID_ALL" $(unzip -Z1 "$ANDROID_ALL" 'android/R$*.class' \
    | grep -v 'styleable' | sed 's#/#.#g; s#\.class$##') > "$fw/R.javap"
  awk -v have="$fw/have.txt" '
    BEGIN { while ((getline l < have) > 0) seen[l] = 1 }
    /^public final class android.R\$/ { t = $4; sub(/.*\$/, "", t); next }
    / static final int [A-Za-z0-9_]+ = -?[0-9]+;/ {
      n = $5; v = $7; sub(/;/, "", v); if (v < 0) v += 4294967296
      if ((t "/" n) in seen) next
      if (t == "style") gsub(/_/, ".", n)
      if (t == "attr")         d = "<attr name=\"" n "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>"
      else if (t == "style")   d = "<style name=\"" n "\"/>"
      else if (t == "id")      d = "<item type=\"id\" name=\"" n "\"/>"
      else if (t == "string")  d = "<string name=\"" n "\">x</string>"
      else if (t == "color")   d = "<color name=\"" n "\">#00000000</color>"
      else if (t == "dimen")   d = "<dimen name=\"" n "\">0dp</dimen>"
      else if (t == "integer") d = "<integer name=\"" n "\">0</integer>"
      else if (t == "bool")    d = "<bool name=\"" n "\">false</bool>"
      else if (t == "fraction") d = "<fraction name=\"" n "\">0%</fraction>"
      else if (t == "array")   d = "<array name=\"" n "\"/>"
      else if (t == "plurals") d = "<plurals name=\"" n "\"><item quantity=\"other\">x</item></plurals>"
      else                     d = "<item type=\"" t "\" name=\"" n "\">@null</item>"
      decl = decl "  " d "\n"
      pub = pub sprintf("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t, n, v)
    }
    END { printf "<resources>\n%s%s</resources>\n", decl, pub }
  ' "$fw/R.javap" > "$fw/res/values/values.xml"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$fw/AndroidManifest.xml"
  "$AAPT2" compile --dir "$fw/res" -o "$fw/res.zip"
  "$AAPT2" link -x --manifest "$fw/AndroidManifest.xml" \
    "$fw/res.zip" -o "$fw/android-supplement.apk"
}
framework_supplement

libs=()      # -R args, one compiled zip per AAR with resources
assets=()    # -A args, the AARs' assets (libphonenumber's metadata)
IFS=: read -r -a aars < "$T/aars.txt" || true   # no trailing newline: read returns 1
for aar in "${aars[@]}"; do
  n=$(basename "$aar" .aar)
  d=$W/aar/$n
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    expand_macros "$d/res"
    "$AAPT2" compile --dir "$d/res" -o "$W/flat/$n.zip"
    libs+=(-R "$W/flat/$n.zip")
  fi
  if [ -d "$d/assets" ]; then assets+=(-A "$d/assets"); fi
  if [ -s "$d/R.txt" ]; then
    cat "$d/R.txt" >> "$W/rtxt/$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1).txt"
  fi
done

"$AAPT2" compile --dir "$RES" -o "$W/flat/app.zip"

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)

# Committed library R classes: their ids (fields, and the attrs their styleable arrays name)
# go to a --stable-ids file, so the linked table gives those resources the same ids.
fixed=()     # packages whose R.java is committed
: > "$W/stable-ids.txt"
if [ -n "$SRC" ]; then
  while IFS= read -r f; do
    pkg=$(sed -n 's/^package \([a-z0-9_.]*\);.*/\1/p' "$f" | head -1)
    [ "$pkg" = "$APP_PKG" ] && continue
    fixed+=("$pkg")
    perl -e '
      my $pkg = shift; local $/; my $src = <STDIN>; my %id;
      my @c = split /static final class /, $src; shift @c;
      for my $c (@c) {
        my ($t) = $c =~ /^(\w+)/;
        if ($t eq "styleable") {
          my %a; while ($c =~ /int\[\] (\w+) = \{([^}]*)\}/g) { my $n = $1; $a{$n} = [split /\s*,\s*/, $2 =~ s/\s+//gr] }
          while ($c =~ /int (\w+) = (\d+);/g) {
            my ($f, $i) = ($1, $2);
            my ($s) = sort { length $b <=> length $a } grep { index($f, "${_}_") == 0 } keys %a;
            next unless $s;
            my $v = $a{$s}[$i]; next unless $v >= 0x7f000000;
            $id{"attr/" . substr($f, length($s) + 1)} = $v;
          }
        } else {
          while ($c =~ /int (\w+) = (\d+);/g) { my $n = $1; $n =~ tr/_/./ if $t eq "style"; $id{"$t/$n"} = $2 }
        }
      }
      printf "%s:%s = 0x%08x\n", $pkg, $_, $id{$_} for sort keys %id;
    ' "$APP_PKG" < "$f" >> "$W/stable-ids.txt"
  done < <(find "$SRC" -name R.java)
fi
# Libraries first (later -R wins), the app last.
"$AAPT2" link -I "$FW" -I "$W/fw/android-supplement.apk" \
  --manifest "$MANIFEST" \
  --stable-ids "$W/stable-ids.txt" "${assets[@]}" \
  --auto-add-overlay "${libs[@]}" -R "$W/flat/app.zip" \
  --output-text-symbols "$W/R.txt" \
  -o "$T/resources.apk"

# R classes (--extra-packages would copy the whole table into every library package, 30 x 2 MB):
# the app's R gets every symbol, each library's R the names in its own R.txt, with the linked ids.
rjava() { # $1 package; stdin: R.txt lines ("int attr x 0x7f..", "int[] styleable X { .. }")
  mkdir -p "$T/generated-sources/r/${1//.//}"
  awk -v pkg="$1" '
    { t = $2; n = $3
      if ($1 == "int[]") { v = $0; sub(/^[^{]*/, "", v); l = "public static final int[] " n " = " v ";" }
      else l = "public static final int " n " = " $4 ";"
      if (!(t in body)) order[++k] = t
      body[t] = body[t] "    " l "\n" }
    END { print "package " pkg ";\n\npublic final class R {"
          for (i = 1; i <= k; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
          print "}" }' > "$T/generated-sources/r/${1//.//}/R.java"
}
rjava "$APP_PKG" < "$W/R.txt"
for f in "$W"/rtxt/*.txt; do
  pkg=$(basename "$f" .txt)
  [ "$pkg" = "$APP_PKG" ] && continue
  [[ " ${fixed[*]} " == *" $pkg "* ]] && continue
  awk 'NR == FNR { full[$2 " " $3] = $0; next } ($2 " " $3) in full && !seen[$2 " " $3]++ { print full[$2 " " $3] }' \
    "$W/R.txt" "$f" | rjava "$pkg"
done
# Compiled here, before kotlinc/javac run, so both see them as classes.
find "$T/generated-sources/r" -name R.java > "$W/rjava.list"
javac -nowarn -encoding UTF-8 -d "$T/classes" @"$W/rjava.list"
