#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins every resource that src/main/res defines and the committed
R.java names to the id R.java gives it.
Run from the project's root after adding resources: python3 build/pin-ids.py"""
import os
import re

R_JAVA = "src/main/java/cn/dalleren/huating/R.java"
RES = "src/main/res"
OUT = os.path.join(RES, "values", "public.xml")

r_ids, kind = {}, None
for line in open(R_JAVA, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.match(r"\s*public static final int (\w+)=(0x[0-9a-f]+);", line)
    if m:
        r_ids[(kind, m.group(1))] = m.group(2)

defined = {}  # (type, R name) -> name as written in res
for root, _, files in os.walk(RES):
    folder = os.path.basename(root)
    kind = folder.split("-")[0]
    for f in files:
        path = os.path.join(root, f)
        if kind != "values":
            defined[(kind, f.split(".")[0])] = f.split(".")[0]
        if not f.endswith(".xml") or f == "public.xml":
            continue
        text = open(path, encoding="utf-8").read()
        for name in re.findall(r"@\+id/(\w+)", text):
            defined[("id", name)] = name
        if kind == "values":
            for tag, name in re.findall(r"<(color|string|style|dimen)\s[^>]*?name=\"([^\"]+)\"", text):
                defined[(tag, name.replace(".", "_"))] = name
            for t, name in re.findall(r"<item\s+type=\"(\w+)\"\s+name=\"([^\"]+)\"", text):
                defined[(t, name)] = name

pins = {k: v for k, v in r_ids.items() if k in defined}
lines = ['<?xml version="1.0" encoding="utf-8"?>',
         "<!-- Written by build/pin-ids.py: each resource keeps the id that the committed R.java gives it. -->",
         "<resources>"]
for (kind, name), value in sorted(pins.items()):
    lines.append(f'    <public type="{kind}" name="{defined[(kind, name)]}" id="{value}" />')
for (kind, name) in sorted(k for k in pins if k[0] == "id"):
    lines.append(f'    <item type="id" name="{name}" />')
lines.append("</resources>")
open(OUT, "w", encoding="utf-8").write("\n".join(lines) + "\n")
print(f"{OUT}: {len(pins)} pinned")
