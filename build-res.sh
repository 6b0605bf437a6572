#!/usr/bin/env bash
# Links the app's res/ with the AARs' resources through Debian's aapt (no Android SDK here):
# unpacks each AAR's classes onto the class path, generates R for the SDK and every AAR package,
# and hands the linked resources, manifest and assets to Robolectric's default (binary) mode.
# Usage: build-res.sh BUILD_DIR FRAMEWORK_RES_APK
set -euo pipefail
B=$1; FW=$2; root=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$B/classes" "$B/aar-res" "$B/test-classes/com/android/tools"
packages=ru.alneria.sdk; res=()
for aar in "$B"/aar/*.aar; do
  name=$(basename "$aar" .aar); dir="$B/aar-res/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ ! -f "$jar" ] || unzip -qo "$jar" -d "$B/classes" >/dev/null 2>&1 || true; done
  fi
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ ! -d "$dir/res" ] || res+=(-S "$dir/res-compat")
done
# aapt 10 predates some AAR resource forms: <id> becomes <item type="id">, <macro> and repeated
# styleable attrs go, and so does whatever names a framework resource newer than framework-res.
python3 - "$FW" "$B/aar-res" <<'PY'
import os, re, shutil, subprocess, sys
import xml.etree.ElementTree as ET
A = '{http://schemas.android.com/apk/res/android}'
for p, u in [('android', A[1:-1]), ('app', 'http://schemas.android.com/apk/res-auto'),
             ('tools', 'http://schemas.android.com/tools'), ('aapt', 'http://schemas.android.com/aapt')]:
    ET.register_namespace(p, u)
fw, top = sys.argv[1], sys.argv[2]
known = set(re.findall(r'android:(\w+/[\w.]+)', subprocess.run(['aapt', 'dump', 'resources', fw], capture_output=True, text=True).stdout))
def ok(value):  # a reference to a framework resource that this framework has
    return all(m.replace('*', '') in known for m in re.findall(r'@\*?android:(\w+/[\w.]+)', value or '')) and \
        all('attr/' + m in known for m in re.findall(r'\?android:(?:attr/)?([\w.]+)', value or ''))
def attr_ok(name):
    return not name.startswith('android:') or 'attr/' + name[8:] in known
for name in sorted(os.listdir(top)):
    src, dst = os.path.join(top, name, 'res'), os.path.join(top, name, 'res-compat')
    if not os.path.isdir(src) or os.path.isdir(dst): continue
    os.makedirs(dst)
    macros = {}
    for d in os.listdir(src):
        if d.startswith('values'):
            for f in os.listdir(os.path.join(src, d)):
                for e in ET.parse(os.path.join(src, d, f)).getroot().iter('macro'): macros['@macro/' + e.get('name')] = e.text
    expand = lambda v: re.sub(r'@macro/\w+', lambda m: macros[m.group(0)], v) if v else v
    for d in sorted(os.listdir(src)):
        v = re.search(r'-v(\d+)', d)
        if v and int(v.group(1)) > 29: continue
        os.makedirs(os.path.join(dst, d), exist_ok=True)
        for f in os.listdir(os.path.join(src, d)):
            s, t = os.path.join(src, d, f), os.path.join(dst, d, f)
            if not f.endswith('.xml'): shutil.copyfile(s, t); continue
            root = ET.parse(s).getroot()
            if d.startswith('values'):
                for e in list(root):
                    if e.tag == 'id': e.tag = 'item'; e.set('type', 'id')
                    e.text = expand(e.text)
                    if e.tag == 'dimen' and (e.text or '').endswith('%'):
                        e.tag = 'item'; e.set('type', 'dimen'); e.set('format', 'float'); e.text = str(float(e.text[:-1]) / 100)
                    if e.tag == 'macro' or not attr_ok(e.get('name', '')) or not ok(e.text): root.remove(e); continue
                    seen = set()
                    for c in list(e):
                        n = c.get('name', '')
                        if n.startswith('android:'): c.attrib.pop('format', None)
                        c.text = expand(c.text)
                        if n in seen or not attr_ok(n) or not ok(c.text): e.remove(c)
                        seen.add(n)
            else:
                for e in root.iter():
                    for k in list(e.attrib):
                        e.attrib[k] = expand(e.attrib[k]).replace('@id/', '@+id/')
                        if (k.startswith(A) and 'attr/' + k[len(A):] not in known) or not ok(e.attrib[k]): del e.attrib[k]
            ET.ElementTree(root).write(t, encoding='utf-8', xml_declaration=True)
PY
if [ ! -f "$B/resources.ap_" ] || [ -n "$(find "$root/src/main/res" "$root/src/main/AndroidManifest.xml" "$root/src/main/assets" "$B/aar" -newer "$B/resources.ap_")" ]; then
  rm -rf "$B/r-src"; mkdir -p "$B/r-src"
  aapt package -f -m --auto-add-overlay --no-version-vectors --non-constant-id -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
    -A "$root/src/main/assets" -I "$FW" -J "$B/r-src" --custom-package ru.alneria.sdk --extra-packages "$packages" -F "$B/resources.ap_"
  # Only the R classes that some class refers to are compiled (each holds every id); the ids are
  # not constants, so classes compiled before a resource change read the new ones.
  used=$(grep -rhoaE '[a-z][a-z0-9_/]+/R\$[a-z]+' --include='*.class' "$B/classes" | sed 's|/R\$.*||' | sort -u)
  javac -nowarn -d "$B/classes" "$B/r-src/ru/alneria/sdk/R.java" $(for p in $used; do [ ! -f "$B/r-src/$p/R.java" ] || echo "$B/r-src/$p/R.java"; done)
fi
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$B/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=ru.lorromex.courier
PROPS
