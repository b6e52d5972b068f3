#!/usr/bin/env python3
"""Build step (run by scripts/resources.sh): writes src/main/res/values/public.xml, which pins
each resource that res/ (or an AAR's res given as an argument) defines and R.java names to R.java's value, so that aapt's generated R
keeps the first commit's numeric ids. R.java is the record of those ids and is not compiled."""
import os, re, sys, xml.etree.ElementTree as ET

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
R_JAVA = os.path.join(ROOT, 'src/main/java/com/torbeto/mobile/ezuc/R.java')
RES = os.path.join(ROOT, 'src/main/res')
OUT = os.path.join(RES, 'values', 'public.xml')
VALUE_TAGS = {'string': 'string', 'dimen': 'dimen', 'plurals': 'plurals', 'color': 'color',
              'integer': 'integer', 'string-array': 'array', 'integer-array': 'array',
              'array': 'array', 'style': 'style', 'bool': 'bool'}


def recorded():
    ids, kind = [], None
    for line in open(R_JAVA, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r'\s*public static int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
        if m:
            ids.append((kind, m.group(1), m.group(2)))
    return ids


def defined(res_dirs):
    have = set()
    for res, folder in [(r, f) for r in res_dirs for f in os.listdir(r)]:
        kind = folder.split('-')[0]
        path = os.path.join(res, folder)
        for name in os.listdir(path):
            if kind != 'values':
                have.add((kind, name.split('.')[0]))
                continue
            if name == 'public.xml':
                continue
            for el in ET.parse(os.path.join(path, name)).getroot():
                kind_of = el.get('type') if el.tag == 'item' else VALUE_TAGS.get(el.tag)
                if kind_of and el.get('name'):
                    have.add((kind_of, el.get('name')))
    return have


def main():
    have = defined([RES] + sys.argv[1:])
    rows = ['<?xml version="1.0" encoding="utf-8"?>',
            '<!-- Written by scripts/public.py from R.java: do not edit by hand. -->', '<resources>']
    rows += ['    <public type="%s" name="%s" id="%s" />' % r for r in recorded() if r[:2] in have]
    rows.append('</resources>')
    text = '\n'.join(rows) + '\n'
    old = open(OUT, encoding='utf-8').read() if os.path.exists(OUT) else None
    if text != old:
        with open(OUT, 'w', encoding='utf-8') as f:
            f.write(text)


if __name__ == '__main__':
    main()
