#!/usr/bin/env python3
"""Compile check for files still on the pom's exclusion list, without touching pom.xml.

usage: python3 build/check.py [src/main/java/]app/ui/Foo.java ...   (no files: just the pom as it is)
Builds (mvn -o compile) with the given files taken off the exclusion list, in a private build
directory (env KHB_CHECK_DIR, default /tmp/khb-check, locked with flock), and prints the errors in
the given files; errors elsewhere are counted by file. Exit 0 when the whole compile passed.
"""
import os, re, subprocess, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
files = [f.split("src/main/java/", 1)[-1] for f in sys.argv[1:]]
out_dir = os.environ.get("KHB_CHECK_DIR", "/tmp/khb-check")
pom = open(os.path.join(root, "pom.xml")).read()
for f in files:
    pom = re.sub(r"\n\s*<exclude>%s</exclude>" % re.escape(f), "", pom)
tmp = os.path.join(root, ".pom-check-%d.xml" % os.getpid())
open(tmp, "w").write(pom)
try:
    cmd = ["flock", out_dir + ".lock", "mvn", "-o", "-q", "-B", "-f", tmp, "-Dkhb.target=" + out_dir, "compile"]
    r = subprocess.run(cmd, cwd=root, capture_output=True, text=True)
finally:
    os.remove(tmp)
src = re.escape(out_dir + "/main-src/")
errors, seen, cur = [], set(), None
for line in (r.stdout + r.stderr).splitlines():
    line = re.sub(r"(file://)?" + src, "src/main/java/", line.replace("\x1b[0m", "").replace("[0m", ""))
    m = re.match(r"\[(ERROR|WARNING)\] (\S+?\.(?:java|kt)):?\[?(\d+)", line)
    if m and line.startswith("[ERROR]"):
        cur = [m.group(2), line]
        if line not in seen:
            seen.add(line); errors.append(cur)
        else:
            cur = None
    elif cur is not None and re.match(r"(\[ERROR\])?\s+(symbol|location|required|found|reason)", line):
        cur.append(line)
    else:
        cur = None
mine = [e for e in errors if any(e[0].endswith(f) for f in files)] if files else errors
for e in mine:
    print("\n".join(e[1:]))
others = {}
for e in errors:
    if e not in mine:
        others[e[0]] = others.get(e[0], 0) + 1
if others:
    print("-- errors in other files (kotlinc stops javac: Java errors show only once the Kotlin compiles):")
    for f, n in sorted(others.items()):
        print("   %4d %s" % (n, f))
if r.returncode and not errors:
    print((r.stdout + r.stderr)[-4000:])
print("BUILD %s" % ("OK" if r.returncode == 0 else "FAILED"))
sys.exit(r.returncode)
