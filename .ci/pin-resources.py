#!/usr/bin/env python3
"""Pins every resource that res/ holds to the id R.java gives it (res/values/public.xml),
and declares every id of R.java once (res/values/ids.xml). Run from the project root after adding resources."""
import os, re

R = 'src/main/java/com/galvevia/R.java'
ids = {}
kind = None
for line in open(R, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+)=(0x[0-9a-f]+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = m.group(2)

with open('res/values/ids.xml', 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (k, n) in sorted(ids, key=lambda x: ids[x]):
        if k == 'id':
            f.write(f'    <item type="id" name="{n}"/>\n')
    f.write('</resources>\n')

present = set((k, n) for (k, n) in ids if k == 'id')
for d in os.listdir('res'):
    t = d.split('-')[0]
    for fn in os.listdir(os.path.join('res', d)):
        if t != 'values':
            present.add((t, fn.split('.')[0]))
            continue
        if fn == 'public.xml':
            continue
        text = open(os.path.join('res', d, fn), encoding='utf-8').read()
        for tag, name in re.findall(r'<(string|color|dimen|style|attr|integer|array|string-array|integer-array|bool|drawable)\s[^>]*?name="([^"]+)"', text):
            tag = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
            present.add((tag, name.replace('.', '_')))
        for tag, name in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', text):
            present.add((tag, name))

names = {}
for d in os.listdir('res'):
    if d.startswith('values'):
        for fn in os.listdir(os.path.join('res', d)):
            for tag, name in re.findall(r'<(style)\s[^>]*?name="([^"]+)"', open(os.path.join('res', d, fn), encoding='utf-8').read()):
                names[('style', name.replace('.', '_'))] = name
with open('res/values/public.xml', 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for key in sorted(ids, key=lambda x: ids[x]):
        if key in present:
            f.write(f'    <public type="{key[0]}" name="{names.get(key, key[1])}" id="{ids[key]}"/>\n')
    f.write('</resources>\n')
