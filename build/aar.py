#!/usr/bin/env python3
"""Unpacks the AndroidX/Material AARs that Maven copied to target/aar/ (see pom.xml).

Each AAR's classes.jar and libs/*.jar go into target/classes (main AARs) or
target/test-classes (AARs only the tests bring, e.g. androidx.test:monitor).
Skipped when the AAR set is unchanged since the last run.
"""
import os, sys, zipfile, io

target = sys.argv[1] if len(sys.argv) > 1 else "target"
main_dir, test_dir = os.path.join(target, "aar", "main"), os.path.join(target, "aar", "test")
main = sorted(os.listdir(main_dir)) if os.path.isdir(main_dir) else []
test = sorted(set(os.listdir(test_dir)) - set(main)) if os.path.isdir(test_dir) else []


def unpack(aars, src, out):
    stamp = os.path.join(out, ".aars")
    key = "\n".join(aars)
    if os.path.exists(stamp) and open(stamp).read() == key:
        return
    os.makedirs(out, exist_ok=True)
    for name in aars:
        with zipfile.ZipFile(os.path.join(src, name)) as aar:
            for entry in aar.namelist():
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    with zipfile.ZipFile(io.BytesIO(aar.read(entry))) as jar:
                        for member in jar.namelist():
                            if member.endswith(".class"):
                                jar.extract(member, out)
    open(stamp, "w").write(key)


unpack(main, main_dir, os.path.join(target, "classes"))
unpack(test, test_dir, os.path.join(target, "test-classes"))
