#!/usr/bin/env python3
"""Prepares the app module's sources and resources before kotlinc and javac.

1. Copies src/main/java minus the globs of app/exclude.txt to target/src (files not compiling yet stay out).
2. Links the resources with Debian's aapt 1: the app's res, every AAR's res, and a generated values file that declares
   every id up front; writes the app's R, the resources apk that Robolectric reads, and an R for each AAR package.
3. Writes com/android/tools/test_config.properties for Robolectric's binary resources.
Usage: prepare.py <aars.txt of bjt-libs> <framework-res.apk>   or   prepare.py --test-aars <list of AARs>
"""
import fnmatch, glob, os, re, shutil, subprocess, sys

app = os.path.dirname(os.path.abspath(__file__))
root = os.path.dirname(app)
target = os.path.join(app, "target")
src, res = os.path.join(root, "src/main/java"), os.path.join(root, "src/main/res")
manifest = os.path.join(root, "src/main/AndroidManifest.xml")
aar_root = os.path.join(root, "libs/target/aar")
PACKAGE = "com.zendatra.bjt"


def copy_sources():
    patterns = [l.strip() for l in open(os.path.join(app, "exclude.txt"), encoding="utf-8")
                if l.strip() and not l.startswith("#")]
    out = os.path.join(target, "src")
    shutil.rmtree(out, ignore_errors=True)
    for dirpath, _, files in os.walk(src):
        for name in files:
            path = os.path.join(dirpath, name)
            rel = os.path.relpath(path, src)
            if name.endswith((".java", ".kt")) and not any(fnmatch.fnmatch(rel, p) for p in patterns):
                dest = os.path.join(out, rel)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                shutil.copyfile(path, dest)


def declare_ids(aars):
    ids = set()
    for layout in glob.glob(os.path.join(res, "*", "*.xml")):
        text = open(layout, encoding="utf-8").read()
        ids.update(re.findall(r'@\+id/([A-Za-z0-9_]+)', text) + re.findall(r'<public type="id" name="(\w+)"', text))
    for aar in aars:
        r_txt = os.path.join(aar, "R.txt")
        if os.path.exists(r_txt):
            ids.update(re.findall(r'^int id (\S+) ', open(r_txt, encoding="utf-8").read(), re.M))
    out = os.path.join(target, "gen-res/values")
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "gen_ids.xml"), "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        f.writelines('    <item type="id" name="%s"/>\n' % i for i in sorted(ids))
        f.write('</resources>\n')


def aapt(aars, framework):
    r_dir = os.path.join(target, "generated-sources/r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", manifest,
           "-I", framework, "-J", r_dir, "-F", os.path.join(target, "resources.ap_"), "-S", res,
           "-S", os.path.join(target, "gen-res")]
    assets = os.path.join(root, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    for aar in aars:
        if os.path.isdir(os.path.join(aar, "res")):
            cmd += ["-S", os.path.join(aar, "res")]
    subprocess.run(cmd, check=True)
    return r_dir


def read_r(r_java):
    """(type, name) -> value text, from the app's R.java."""
    values, kind = {}, None
    for line in open(r_java, encoding="utf-8"):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r'\s*public static final int(\[\])? (\w+)\s*=\s*(.*?);?\s*$', line)
        if m and kind:
            values[(kind, m.group(2))] = m.group(3).rstrip(";")
    # multi-line arrays
    text = open(r_java, encoding="utf-8").read()
    for block in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', text, re.S):
        for arr in re.finditer(r'public static final int\[\] (\w+) = \{(.*?)\};', block.group(2), re.S):
            values[(block.group(1), arr.group(1))] = "{" + " ".join(arr.group(2).split()) + "}"
    return values


def library_r(aars, r_dir, values):
    done = {PACKAGE}
    for aar in aars:
        pkg_file, r_txt = os.path.join(aar, "package.txt"), os.path.join(aar, "R.txt")
        if not (os.path.exists(pkg_file) and os.path.exists(r_txt)):
            continue
        pkg = open(pkg_file).read().strip()
        if pkg in done:
            continue
        done.add(pkg)
        kinds = {}
        for line in open(r_txt, encoding="utf-8"):
            parts = line.split(None, 3)
            if len(parts) < 3:
                continue
            java_type, kind, name = parts[0], parts[1], parts[2]
            value = values.get((kind, name))
            if value is None:
                continue
            decl = "int[]" if java_type == "int[]" else "int"
            kinds.setdefault(kind, []).append("        public static %s %s = %s;\n" % (decl, name, value))
        out = os.path.join(r_dir, *pkg.split("."))
        os.makedirs(out, exist_ok=True)
        with open(os.path.join(out, "R.java"), "w", encoding="utf-8") as f:
            f.write("package %s;\n\npublic final class R {\n" % pkg)
            for kind, lines in sorted(kinds.items()):
                f.write("    public static final class %s {\n" % kind)
                f.writelines(lines)
                f.write("    }\n")
            f.write("}\n")


def test_config():
    out = os.path.join(target, "test-classes/com/android/tools")
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (manifest, os.path.join(target, "resources.ap_"), PACKAGE))


def test_aars(listing):
    """Robolectric's androidx.test AARs: their classes for surefire's additional class path."""
    import io, zipfile
    out = os.path.join(target, "test-aar-classes")
    for path in open(listing).read().strip().split(os.pathsep):
        if path:
            with zipfile.ZipFile(path) as z:
                zipfile.ZipFile(io.BytesIO(z.read("classes.jar"))).extractall(out)


def main():
    if sys.argv[1] == "--test-aars":
        return test_aars(sys.argv[2])
    framework = sys.argv[2]
    names = [re.sub(r"\.aar$", "", os.path.basename(p)) for p in open(sys.argv[1]).read().strip().split(os.pathsep) if p]
    aars = [os.path.join(aar_root, n) for n in names if os.path.isdir(os.path.join(aar_root, n))]
    copy_sources()
    declare_ids(aars)
    r_dir = aapt(aars, framework)
    library_r(aars, r_dir, read_r(os.path.join(r_dir, *PACKAGE.split("."), "R.java")))
    test_config()


if __name__ == "__main__":
    main()
