#!/usr/bin/env python3
"""Resources for the build (run by Maven in generate-sources, see pom.xml).

Debian's aapt v1 (-I Debian's framework-res.apk) makes R.java and a resources apk from
src/main/res and the res of every library AAR that Maven copied to <target>/aar/main.
aapt v1 doesn't accept the newer libraries' res as they come, so it reads rewritten copies
(<target>/aapt/lib/<aar>/res):
- folders qualified -vNN with NN > 29 are dropped (framework-res has nothing newer);
- each <macro> is expanded into its @macro/ references;
- inline <aapt:attr> resources move into sibling files;
- an android:X attr that framework-res lacks (android:lStar) becomes the local attr android_X
  inside a declare-styleable (so R.styleable.*_android_lStar still exists) and is dropped elsewhere;
- duplicate attrs, and format= on android: attrs, are dropped inside declare-styleables;
- <id name=...> is written <item type="id">, a % dimen <item type="dimen">;
- every @id/ referenced anywhere is declared in a generated values file.
R: one app R (com.garletra.khb) with non-final nested classes and non-constant ids; each library
package gets a tiny R whose nested classes extend the app's. Skipped when nothing changed.
"""
import glob, hashlib, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.garletra.khb"
ANDROID = "http://schemas.android.com/apk/res/android"
AAPT = "http://schemas.android.com/aapt"
NAMESPACES = {"android": ANDROID, "app": "http://schemas.android.com/apk/res-auto",
              "tools": "http://schemas.android.com/tools", "aapt": AAPT}
for prefix, uri in NAMESPACES.items():
    ET.register_namespace(prefix, uri)

target = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else "target")
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
app_res = os.path.join(root, "src/main/res")
manifest = os.path.join(root, "src/main/AndroidManifest.xml")
aar_dir = os.path.join(target, "aar", "main")
work = os.path.join(target, "aapt")
gen = os.path.join(target, "generated-sources", "aapt")
aars = sorted(glob.glob(os.path.join(aar_dir, "*.aar")))


def digest(paths):
    h = hashlib.sha256()
    for p in paths:
        for dirpath, dirs, files in sorted(os.walk(p)) if os.path.isdir(p) else [(os.path.dirname(p), [], [os.path.basename(p)])]:
            dirs.sort()
            for f in sorted(files):
                fp = os.path.join(dirpath, f)
                if os.path.exists(fp):
                    st = os.stat(fp)
                    h.update(("%s %d %d\n" % (fp, st.st_size, st.st_mtime_ns)).encode())
    return h.hexdigest()


def framework_attrs():
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"android:attr/(\w+):", out))


def qualifier_too_new(folder):
    return any(int(v) > 29 for v in re.findall(r"-v(\d+)(?=-|$)", folder))


# ---- library res rewrites -------------------------------------------------------------------

def read_macros(res):
    macros = {}
    for f in glob.glob(os.path.join(res, "values*", "*.xml")):
        for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', open(f, encoding="utf-8").read(), re.S):
            macros[m.group(1)] = m.group(2).strip()
    for _ in range(10):  # macros may name macros
        for k, v in macros.items():
            macros[k] = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), v)
    return macros


def expand_macros(text, macros):
    text = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', "", text, flags=re.S)
    return re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)


def fix_values(path, fw):
    tree = ET.parse(path)
    res = tree.getroot()
    changed = False
    for ds in res.findall("declare-styleable"):
        seen = set()
        for attr in list(ds.findall("attr")):
            name = attr.get("name")
            if name.startswith("android:"):
                if name[8:] not in fw:
                    attr.set("name", "android_" + name[8:])
                    name = attr.get("name")
                    if attr.get("format") is None and len(attr) == 0:
                        attr.set("format", "float|reference|integer|string|boolean|color|dimension")
                elif "format" in attr.attrib:
                    del attr.attrib["format"]
            if name in seen:
                ds.remove(attr)
            seen.add(name)
        changed = True
    for el in list(res):
        if el.tag == "id":
            el.tag = "item"
            el.attrib = {"type": "id", "name": el.get("name")}
            el.text = None
            changed = True
        elif el.tag == "dimen" and el.text and el.text.strip().endswith("%"):
            el.tag = "item"
            el.attrib = {"type": "dimen", "name": el.get("name"), "format": "fraction"}
            changed = True
        elif el.tag == "style":
            for item in list(el.findall("item")):
                n = item.get("name", "")
                if n.startswith("android:") and n[8:] not in fw:
                    el.remove(item)
                    changed = True
    if changed:
        tree.write(path, encoding="utf-8", xml_declaration=True)


def res_type_of(tag):
    if tag in ("objectAnimator", "animator", "propertyValuesHolder") or tag == "set":
        return "animator"
    if tag.endswith("Interpolator"):
        return "interpolator"
    return "drawable"


def move_inline(path, fw):
    folder = os.path.basename(os.path.dirname(path))
    qual = folder[folder.index("-"):] if "-" in folder else ""
    base = os.path.splitext(os.path.basename(path))[0]
    tree = ET.parse(path)
    count = [0]
    changed = [False]

    def walk(el):
        for child in list(el):
            if child.tag == "{%s}attr" % AAPT:
                inner = list(child)[0]
                kind = res_type_of(inner.tag)
                count[0] += 1
                name = "%s__%d" % (base, count[0])
                out_dir = os.path.join(os.path.dirname(os.path.dirname(path)), kind + qual)
                os.makedirs(out_dir, exist_ok=True)
                sub = ET.ElementTree(inner)
                el.remove(child)
                attr = child.get("name")
                if attr.startswith("android:"):
                    attr = "{%s}%s" % (ANDROID, attr[8:])
                el.set(attr, "@%s/%s" % (kind, name))
                sub_path = os.path.join(out_dir, name + ".xml")
                sub.write(sub_path, encoding="utf-8", xml_declaration=True)
                move_inline(sub_path, fw)
                changed[0] = True
            else:
                walk(child)
        for a in list(el.attrib):
            if a.startswith("{%s}" % ANDROID) and a.split("}")[1] not in fw:
                del el.attrib[a]
                changed[0] = True

    walk(tree.getroot())
    if changed[0]:
        tree.write(path, encoding="utf-8", xml_declaration=True)


def unpack_library(aar, out, fw):
    with zipfile.ZipFile(aar) as z:
        names = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
        package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
        for n in names:
            if qualifier_too_new(n.split("/")[1]):
                continue
            z.extract(n, out)
    res = os.path.join(out, "res")
    if not os.path.isdir(res):
        return package, None
    macros = read_macros(res)
    for f in glob.glob(os.path.join(res, "*", "*.xml")):
        text = open(f, encoding="utf-8").read()
        new = expand_macros(text, macros) if macros else text
        if new != text:
            open(f, "w", encoding="utf-8").write(new)
    for f in glob.glob(os.path.join(res, "values*", "*.xml")):
        fix_values(f, fw)
    for f in glob.glob(os.path.join(res, "*", "*.xml")):
        if not os.path.basename(os.path.dirname(f)).startswith("values"):
            text = open(f, encoding="utf-8").read()
            if "aapt:attr" in text or re.search(r"android:(\w+)=", text):
                if "aapt:attr" in text or any(a not in fw for a in re.findall(r"android:(\w+)=", text)):
                    move_inline(f, fw)
    return package, res


def declare_ids(dirs, out):
    ids = set()
    for d in dirs:
        for f in glob.glob(os.path.join(d, "*", "*.xml")):
            ids.update(re.findall(r"@\+?id/([\w.]+)", open(f, encoding="utf-8").read()))
    os.makedirs(os.path.join(out, "values"), exist_ok=True)
    with open(os.path.join(out, "values", "ids.xml"), "w", encoding="utf-8") as w:
        w.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for i in sorted(ids):
            w.write('    <item type="id" name="%s"/>\n' % i)
        w.write("</resources>\n")


# ---- R -------------------------------------------------------------------------------------

def write_r(packages):
    r_path = os.path.join(gen, *APP_PACKAGE.split("."), "R.java")
    text = open(r_path, encoding="utf-8").read()
    text = text.replace("public static final class", "public static class")
    open(r_path, "w", encoding="utf-8").write(text)
    nested = re.findall(r"public static class (\w+) \{", text)
    for pkg in packages:
        if pkg == APP_PACKAGE:
            continue
        d = os.path.join(gen, *pkg.split("."))
        os.makedirs(d, exist_ok=True)
        body = "".join("    public static final class %s extends %s.R.%s {}\n" % (n, APP_PACKAGE, n) for n in nested)
        with open(os.path.join(d, "R.java"), "w", encoding="utf-8") as w:
            w.write("package %s;\n\npublic final class R {\n%s}\n" % (pkg, body))


def main():
    key = digest([app_res, manifest, os.path.abspath(__file__)] + aars)
    stamp = os.path.join(work, "stamp")
    if os.path.exists(stamp) and open(stamp).read() == key and os.path.isdir(gen):
        return
    fw = framework_attrs()
    lib_root = os.path.join(work, "lib")
    lib_key = "\n".join(os.path.basename(a) for a in aars) + digest([os.path.abspath(__file__)])
    lib_stamp = os.path.join(lib_root, "stamp")
    packages, lib_res = [], []
    if not (os.path.exists(lib_stamp) and open(lib_stamp).read() == lib_key):
        shutil.rmtree(lib_root, ignore_errors=True)
        os.makedirs(lib_root)
        listing = []
        for aar in aars:
            name = os.path.splitext(os.path.basename(aar))[0]
            package, res = unpack_library(aar, os.path.join(lib_root, name), fw)
            listing.append("%s %s" % (package, res or "-"))
        open(os.path.join(lib_root, "packages"), "w").write("\n".join(listing) + "\n")
        open(lib_stamp, "w").write(lib_key)
    for line in open(os.path.join(lib_root, "packages")).read().split("\n"):
        if line:
            package, res = line.split(" ", 1)
            packages.append(package)
            if res != "-":
                lib_res.append(res)
    # dependents before their dependencies: material, then appcompat, ..., core
    order = ["material", "appcompat", "fragment", "activity", "drawerlayout", "core"]
    lib_res.sort(key=lambda r: next((i for i, o in enumerate(order) if "/%s-" % o in r), len(order)))
    ids = os.path.join(work, "ids")
    res_dirs = ([app_res] if os.path.isdir(app_res) else []) + lib_res
    declare_ids(res_dirs, ids)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(work, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id", "--no-version-vectors",
           "-M", manifest, "-I", FRAMEWORK, "-J", gen, "-F", apk, "--custom-package", APP_PACKAGE]
    for d in res_dirs + [ids]:
        cmd += ["-S", d]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit("aapt failed")
    write_r(sorted(set(packages)))
    open(stamp, "w").write(key)


main()
