#!/usr/bin/env python3
"""Build step run by Maven (exec-maven-plugin, generate-sources).

Unpacks every AAR that maven-dependency-plugin copied to target/aars: its classes.jar and
libs/*.jar go into target/classes (javac and surefire read that folder), its res/ is mended for
aapt v1, then aapt makes R.java for the app and each library, and target/resources.ap_ that
Robolectric loads.

Usage: build-android.py <target dir>
"""
import glob
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unpack_jar(data, classes):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if name.endswith('/') or name.startswith('META-INF/') or name.endswith('module-info.class'):
                continue
            out = os.path.join(classes, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, 'wb') as f:
                f.write(jar.read(name))


def mend_values(res):
    """aapt2 syntax and re-declared framework attrs that aapt v1 refuses."""
    for path in glob.glob(os.path.join(res, 'values*', '*.xml')):
        text = open(path, encoding='utf-8').read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
        new = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', new)
        if new != text:
            open(path, 'w', encoding='utf-8').write(new)


def main():
    target = os.path.abspath(sys.argv[1])
    base = os.path.dirname(os.path.abspath(__file__))
    classes = os.path.join(target, 'classes')
    unpacked = os.path.join(target, 'aar')
    gen = os.path.join(target, 'generated-sources', 'r')
    ids_res = os.path.join(target, 'aar-ids', 'res')
    for d in (unpacked, gen, ids_res):
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)
    os.makedirs(classes, exist_ok=True)

    res_dirs, packages, ids = [], [], set()
    for aar in sorted(glob.glob(os.path.join(target, 'aars', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(unpacked, name)
        code = b''
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
            for entry in z.namelist():
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    data = z.read(entry)
                    unpack_jar(data, classes)
                    if entry == 'classes.jar':
                        code = data
        res = os.path.join(dest, 'res')
        if os.path.isdir(res):
            mend_values(res)
            res_dirs.append(res)
        rtxt = os.path.join(dest, 'R.txt')
        if os.path.isfile(rtxt):
            for line in open(rtxt, encoding='utf-8'):
                parts = line.split()
                if len(parts) >= 3 and parts[0] == 'int' and parts[1] == 'id':
                    ids.add(parts[2])
        manifest = os.path.join(dest, 'AndroidManifest.xml')
        if os.path.isfile(manifest):
            m = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read())
            if m and code:
                # A library that refers to its own R class needs that class generated here.
                r_ref = (m.group(1).replace('.', '/') + '/R$').encode()
                with zipfile.ZipFile(io.BytesIO(code)) as jar:
                    if any(r_ref in jar.read(n) for n in jar.namelist() if n.endswith('.class')):
                        packages.append(m.group(1))

    os.makedirs(os.path.join(ids_res, 'values'))
    with open(os.path.join(ids_res, 'values', 'ids.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for i in sorted(ids):
            f.write('    <item type="id" name="%s"/>\n' % i)
        f.write('</resources>\n')

    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', os.path.join(base, 'src', 'main', 'AndroidManifest.xml'),
           '-S', os.path.join(base, 'src', 'main', 'res')]
    for res in res_dirs + [ids_res]:
        cmd += ['-S', res]
    cmd += ['-I', FRAMEWORK, '-J', gen, '-F', os.path.join(target, 'resources.ap_')]
    if packages:
        cmd += ['--extra-packages', ':'.join(sorted(set(packages)))]
    result = subprocess.run(cmd, capture_output=True, text=True)
    for line in result.stderr.splitlines():
        if 'nothing matches overlay file' not in line and 'skipping' not in line.lower():
            print(line, file=sys.stderr)
    return result.returncode


if __name__ == '__main__':
    sys.exit(main())
