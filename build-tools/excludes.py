#!/usr/bin/env python3
"""Brings first-commit files back into the build as they compile.

  python3 build-tools/excludes.py [PREFIX ...]

Takes the files of compile-excludes.txt whose path (under src/main/java) starts with one of the PREFIXes
(every excluded file when none is given) back into the build, compiles (mvn -o compile), puts each file that
an error names back into compile-excludes.txt, and repeats until the build is clean. An error in stubs/ or in
generated code stops it: excluding files cannot mend that. Prints what came in and what stays out.
"""
import os
import re
import subprocess
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
LIST = os.path.join(ROOT, "compile-excludes.txt")
SRC = re.compile(r"target/src-compiled/([^:\s\[\]]+?\.(?:kt|java))\b")
OTHER = re.compile(r"(?:stubs/src/main/java|generated-sources)/[^:\s\[\]]+?\.(?:kt|java)\b")


def key(path):
    # Ant reads "$$" in an excludes file as "$": "??" matches it
    return path.replace("$$", "??")


def read():
    with open(LIST) as f:
        return [key(l.strip()) for l in f if l.strip()]


def write(lines):
    with open(LIST, "w") as f:
        f.write("".join(l + "\n" for l in sorted(set(lines))))


def compile_errors():
    args = ["mvn", "-o", "-B", "-q", "compile"] + os.environ.get("MVN_ARGS", "").split()
    run = subprocess.run(args, cwd=ROOT, capture_output=True, text=True)
    out = run.stdout + run.stderr
    if run.returncode == 0:
        return set(), out
    bad = set()
    for line in out.splitlines():
        if "ERROR" in line or line.startswith("e: "):
            m = SRC.search(line)
            if m:
                bad.add(key(m.group(1)))
            elif OTHER.search(line):
                sys.stdout.write(out)
                sys.exit("excludes.py: an error outside the first commit's files; mend it first")
    if not bad:
        sys.stdout.write(out)
        sys.exit("excludes.py: the build fails and no file is named")
    return bad, out


def main():
    prefixes = sys.argv[1:]
    before = read()
    tried = [p for p in before if not prefixes or any(p.startswith(x) for x in prefixes)]
    excluded = [p for p in before if p not in set(tried)]
    out_now = set()
    write(excluded)
    rounds = 0
    while True:
        rounds += 1
        bad, _ = compile_errors()
        if not bad:
            break
        out_now |= bad
        print(f"round {rounds}: {len(bad)} files fail", flush=True)
        write(excluded + sorted(out_now))
    came = sorted(set(tried) - out_now)
    print(f"in: {len(came)} of {len(tried)} tried; still excluded: {len(read())}")
    for p in came:
        print("  +", p)


if __name__ == "__main__":
    main()
