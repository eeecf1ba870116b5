#!/usr/bin/env python3
"""Puts every AAR dependency's classes into this module's target/classes and its resources under target/aar/.

Usage: unpack.py <file with the AAR paths> <jetifier class path> <jars to jetify (path-separated)>
AARs and jars built against the old support library are rewritten to androidx with jetifier first.
"""
import hashlib, os, re, shutil, subprocess, sys, zipfile

SUPPORT = ("refresh-layout-kernel", "bga-banner", "ucrop", "map2d")
here = os.path.dirname(os.path.abspath(__file__))
target = os.path.join(here, "target")
classes, aar_dir, jet_dir = (os.path.join(target, d) for d in ("classes", "aar", "jetified"))


def jetify(path, jetifier_cp):
    out = os.path.join(jet_dir, os.path.basename(path))
    if not os.path.exists(out):
        os.makedirs(jet_dir, exist_ok=True)
        subprocess.run(["java", "-cp", jetifier_cp, os.path.join(here, "Jetify.java"), path, out], check=True)
    return out


def merge_jar(data_zip):
    for name in data_zip.namelist():
        if name.endswith("/") or name.upper().startswith("META-INF/MANIFEST") or name == "module-info.class" \
                or name.startswith("META-INF/versions/"):
            continue
        dest = os.path.join(classes, name)
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        with open(dest, "wb") as f:
            f.write(data_zip.read(name))


def fix_values(text):
    """aapt 1 reads neither <id name="x"/> in values files nor format= on android: attrs."""
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">[^<]*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    return re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', text)


def unpack_aar(path):
    name = re.sub(r"\.aar$", "", os.path.basename(path))
    out = os.path.join(aar_dir, name)
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    import io
    with zipfile.ZipFile(path) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                merge_jar(zipfile.ZipFile(io.BytesIO(z.read(entry))))
            elif entry.startswith("res/") and not entry.endswith("/"):
                dest = os.path.join(out, entry)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                data = z.read(entry)
                if entry.startswith("res/values") and entry.endswith(".xml"):
                    data = fix_values(data.decode("utf-8")).encode("utf-8")
                with open(dest, "wb") as f:
                    f.write(data)
            elif entry in ("R.txt", "AndroidManifest.xml"):
                with open(os.path.join(out, entry), "wb") as f:
                    f.write(z.read(entry))
    manifest = os.path.join(out, "AndroidManifest.xml")
    if os.path.exists(manifest):
        m = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
        if m:
            open(os.path.join(out, "package.txt"), "w").write(m.group(1))


def main():
    aars = [p for p in open(sys.argv[1]).read().strip().split(os.pathsep) if p]
    jars = [p for p in sys.argv[3].split(os.pathsep) if p] if len(sys.argv) > 3 else []
    stamp = hashlib.sha1("\n".join(sorted(aars + jars)).encode()).hexdigest()
    stamp_file = os.path.join(target, "unpacked.stamp")
    if os.path.exists(stamp_file) and open(stamp_file).read() == stamp and os.path.isdir(classes):
        return
    shutil.rmtree(aar_dir, ignore_errors=True)
    for path in aars + jars:
        if any(s in os.path.basename(path) for s in SUPPORT):
            path = jetify(path, sys.argv[2])
        if path.endswith(".aar"):
            unpack_aar(path)
        else:
            merge_jar(zipfile.ZipFile(path))
    open(stamp_file, "w").write(stamp)


if __name__ == "__main__":
    main()
