#!/usr/bin/env python3
"""Writes a Photoshop curve file (.acv) for every tone-curve effect in EffectUtils.EffectType to
src/main/res/raw: a straight RGB curve and red, green and blue curves whose white points give each
effect its own colour cast."""
import colorsys, pathlib, re, struct

ROOT = pathlib.Path(__file__).resolve().parent.parent
java = (ROOT / 'src/main/java/com/telrania/traditionalgirl/Utils/EffectUtils.java').read_text()
names = re.findall(r'ACV_\w+', re.search(r'enum EffectType \{(.*?)\}', java, re.S).group(1))
(ROOT / 'src/main/res/raw').mkdir(exist_ok=True)
for k, name in enumerate(names):
    tops = [255] + [195 + round(60 * c) for c in colorsys.hsv_to_rgb(k / len(names), 1, 1)]
    # version, curve count, then per curve its point count and (output, input) pairs
    data = struct.pack('>2h', 4, 4) + b''.join(struct.pack('>5h', 2, 0, 0, top, 255) for top in tops)
    (ROOT / 'src/main/res/raw' / (name.lower() + '.acv')).write_bytes(data)
