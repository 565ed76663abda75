#!/usr/bin/env bash
# Resources: Debian's aapt packages src/main/res with the AARs' res (unpacked by the build into
# TARGET/aar-x) into TARGET/resources.ap_, the resource APK that Robolectric reads in binary mode,
# and writes R.java for the manifest's package into OUT. Every other package whose R the code or an
# AAR uses (the packages of the first commit's R.java files, each AAR's package, and each package
# whose sources name a plain R) gets an R whose nested classes extend the main R's, so all share one
# set of ids.
set -euo pipefail
TARGET=$1; OUT=$2
HERE=$(cd "$(dirname "$0")" && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
RES=(-S "$HERE/src/main/res")
for a in "$TARGET"/aar/*.aar; do
  d="$TARGET/aar-x/$(basename "$a" .aar)"
  # Debian's aapt reads no <id name=".."/> tag (newer AARs write ids so): the older form instead.
  [ -d "$d/res/values" ] && sed -i 's|<id name=|<item type="id" name=|g' "$d"/res/values/*.xml
  # nor an @id/ that a layout names before the view that declares it: @+id/ declares it there.
  for l in "$d"/res/layout*; do [ -d "$l" ] && sed -i 's|"@id/|"@+id/|g' "$l"/*.xml; done
  [ -d "$d/res" ] && RES+=(-S "$d/res")
done
rm -rf "$TARGET/r-gen" && mkdir -p "$TARGET/r-gen" "$OUT"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$HERE/src/main/AndroidManifest.xml" "${RES[@]}" \
  -A "$HERE/src/main/assets" -I "$FW" -F "$TARGET/resources.ap_" -J "$TARGET/r-gen"
python3 - "$TARGET" "$OUT" "$HERE" <<'PY'
import os, re, sys
target, out, here = sys.argv[1:4]
main_pkg = re.search(r'package="([^"]+)"', open(here + '/src/main/AndroidManifest.xml').read()).group(1)
src = open(os.path.join(target, 'r-gen', *main_pkg.split('.'), 'R.java')).read()
src = re.sub(r'/\*.*?\*/', '', src, flags=re.S)
src = src.replace('public static final class', 'public static class')
src = '\n'.join(l for l in src.splitlines() if l.strip()) + '\n'
def write(pkg, text):
    d = os.path.join(out, *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, 'R.java'), 'w').write(text)
write(main_pkg, src)
kinds = re.findall(r'public static class (\w+) \{', src)
pkgs = set()
for d in os.listdir(target + '/aar'):
    m = os.path.join(target, 'aar-x', d[:-4], 'AndroidManifest.xml')
    if os.path.exists(m):
        pkgs.add(re.search(r'package="([^"]+)"', open(m).read()).group(1))
base = here + '/src/main/java'
for root, _, files in os.walk(base):
    if 'R.java' in files:
        pkgs.add(os.path.relpath(root, base).replace(os.sep, '.'))
for root, _, files in os.walk(out):
    for f in files:
        if not f.endswith(('.kt', '.java')) or f == 'R.java':
            continue
        text = open(os.path.join(root, f), errors='ignore').read()
        m = re.search(r'^\s*package\s+([\w.]+)', text, re.M)
        if m and re.search(r'(?<![\w.])R\.\w+\.', text) and not re.search(r'^\s*import\s+[\w.]+\.R\b', text, re.M):
            pkgs.add(m.group(1))
pkgs.discard(main_pkg)
for p in sorted(pkgs):
    body = ''.join('    public static final class %s extends %s.R.%s {\n    }\n' % (k, main_pkg, k) for k in kinds)
    write(p, 'package %s;\n\npublic final class R {\n%s}\n' % (p, body))
PY
CONF="$TARGET/test-classes/com/android/tools"
mkdir -p "$CONF"
{
  echo "android_resource_apk=$TARGET/resources.ap_"
  echo "android_merged_manifest=$HERE/src/main/AndroidManifest.xml"
  echo "android_custom_package=com.tmall.campus"
} > "$CONF/test_config.properties"
