#!/usr/bin/env python3
"""Android build step that Gradle's Android plugin did, for a Maven build with Debian's aapt.

Usage: android_resources.py <target dir> <framework-res.apk>
  * unpacks each AAR of <target>/aars: classes.jar and libs/*.jar into <target>/classes;
  * links src/main/res (the app's) with every library's res as overlay into <target>/resources.ap_;
  * writes one R class per library (from its R.txt, with the final ids of the linked table) into
    <target>/generated-sources/library-r; the app's committed R.java keeps its ids (res/values/public.xml);
  * writes com/android/tools/test_config.properties for Robolectric into <target>/test-classes.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

target, framework = sys.argv[1], sys.argv[2]
base = os.path.dirname(target)
aars, work = os.path.join(target, "aars"), os.path.join(target, "aar")
classes = os.path.join(target, "classes")
os.makedirs(classes, exist_ok=True)
stamp = os.path.join(work, "stamp")
inputs = [os.path.join(aars, n) for n in sorted(os.listdir(aars)) if n.endswith(".aar")]
for d in ("src/main/res", "src/main/AndroidManifest.xml"):
    p = os.path.join(base, d)
    inputs += [os.path.join(r, f) for r, _, fs in os.walk(p) for f in fs] if os.path.isdir(p) else [p]
if os.path.exists(stamp) and all(os.path.getmtime(i) <= os.path.getmtime(stamp) for i in inputs):
    sys.exit(0)
shutil.rmtree(work, ignore_errors=True)

libs = []  # (package, R.txt path, res dir or None)
for aar in (p for p in inputs if p.endswith(".aar")):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(work, name)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    lib = os.path.join(out, "libs")
    jars = [os.path.join(out, "classes.jar")] + ([os.path.join(lib, j) for j in sorted(os.listdir(lib))
                                                  if j.endswith(".jar")] if os.path.isdir(lib) else [])
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/versions/")])
    manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    res = os.path.join(out, "res")
    if os.path.isdir(res):
        for root, _, files in os.walk(res):
            for f in files:
                if f.endswith(".xml") and os.path.basename(root).startswith("values"):
                    p = os.path.join(root, f)
                    s = open(p, encoding="utf-8").read()
                    t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', s)
                    t = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", t)
                    if t != s:
                        open(p, "w", encoding="utf-8").write(t)
    rtxt = os.path.join(out, "R.txt")
    libs.append((package, rtxt if os.path.exists(rtxt) else None, res if os.path.isdir(res) else None))

ap = os.path.join(target, "resources.ap_")
scratch = os.path.join(work, "app-r")
os.makedirs(scratch, exist_ok=True)
# Debian's aapt knows the attributes of API 29: the newer ones are left out of its copy of the manifest.
manifest = re.sub(r'\s*android:(dataExtractionRules|foregroundServiceType)="[^"]*"', "",
                  open(os.path.join(base, "src/main/AndroidManifest.xml"), encoding="utf-8").read())
open(os.path.join(work, "AndroidManifest.xml"), "w", encoding="utf-8").write(manifest)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(work, "AndroidManifest.xml"), "-I", framework, "-F", ap, "-J", scratch,
       "--output-text-symbols", work, "-S", os.path.join(base, "src/main/res")]
for _, _, res in libs:
    if res:
        cmd += ["-S", res]
subprocess.run(cmd, check=True)

# Final ids of the linked table, by "type name".
final = {}
for line in open(os.path.join(work, "R.txt"), encoding="utf-8"):
    kind, typ, name, value = line.rstrip("\n").split(" ", 3)
    final[(typ, name)] = (kind, value)

rdir = os.path.join(target, "generated-sources", "library-r")
shutil.rmtree(rdir, ignore_errors=True)
done = set()
for package, rtxt, _ in libs:
    if not rtxt or package in done or package == "app.garnera":
        continue
    done.add(package)
    types = {}
    for line in open(rtxt, encoding="utf-8"):
        parts = line.rstrip("\n").split(" ", 3)
        if len(parts) < 4:
            continue
        kind, typ, name, value = parts
        kind, value = final.get((typ, name), (kind, value))
        java = "int[]" if kind == "int[]" else "int"
        types.setdefault(typ, []).append(f"    public static {java} {name} = {value};")
    body = "".join(f"  public static final class {t} {{\n" + "\n".join(rows) + "\n  }\n"
                   for t, rows in types.items())
    d = os.path.join(rdir, *package.split("."))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, "R.java"), "w", encoding="utf-8").write(
        f"package {package};\n\npublic final class R {{\n{body}}}\n")

tc = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(tc, exist_ok=True)
open(os.path.join(tc, "test_config.properties"), "w", encoding="utf-8").write(
    f"android_merged_manifest={os.path.join(base, 'src/main/AndroidManifest.xml')}\n"
    f"android_resource_apk={ap}\nandroid_custom_package=app.garnera\n")
open(stamp, "w").close()
