#!/usr/bin/env python3
"""git merge driver for compile-excludes.txt: a line stays out only where neither side took it in.
  git config merge.excludes.driver "python3 build-tools/merge-excludes.py %O %A %B"  (.gitattributes names it)"""
import sys


def lines(p):
    with open(p) as f:
        return {l.strip() for l in f if l.strip()}


base, ours, theirs = (lines(p) for p in sys.argv[1:4])
merged = (ours & theirs) | (ours - base) | (theirs - base)
with open(sys.argv[2], "w") as f:
    f.write("".join(l + "\n" for l in sorted(merged)))
