#!/usr/bin/env python3
"""Writes a placeholder PNG (one solid shape, colour from the name) for every raster drawable
the Java code references, and the launcher icon."""
import colorsys, pathlib, re, struct, zlib

ROOT = pathlib.Path(__file__).resolve().parent.parent
RES = ROOT / 'src/main/res'
XML = {'focused_bg', 'background_item_my_emojis', 'circle_black_border', 'circle_blue_border',
       'sticker_transparent_background'}
# 3x5 glyphs, one octal digit per row
FONT = {g[0]: g[1:] for g in (
    'A25755 B65656 C34443 D65556 E74647 F74644 G34553 H55755 I72227 K55655 L44447 M57755 '
    'N65555 O25552 P65644 R65655 S34216 T72222 U55557 W55775 Y55222 Z71247').split()}


def r(u, v):
    return u * u + v * v


# u, v run from -1 to 1 across the image, v downwards
SHAPES = {
    'full': lambda u, v: True,
    'sq': lambda u, v: max(abs(u), abs(v)) < .8,
    'disc': lambda u, v: r(u, v) < 1,
    'dot': lambda u, v: r(u, v) < .2,
    'ring': lambda u, v: .45 < r(u, v) < 1,
    'hoop': lambda u, v: .12 < r(u, v) < .3,
    'oval': lambda u, v: u * u + 4 * v * v < 1,
    'brow': lambda u, v: v < 0 and .5 < r(u, v) < 1,
    'lash': lambda u, v: v > 0 and .5 < r(u, v) < 1,
    'dome': lambda u, v: r(u, v) < 1 or v > 0,
    'diamond': lambda u, v: abs(u) + abs(v) < 1,
    'up': lambda u, v: abs(u) < (v + 1) / 2,
    'down': lambda u, v: abs(u) < (1 - v) / 2,
    'plus': lambda u, v: min(abs(u), abs(v)) < .3,
    'glasses': lambda u, v: r(abs(u) - .5, v) < .2 or abs(v) < .08,
    # top third left clear for the face
    'suit': lambda u, v: v > -.3 and abs(u) < .5 + (v + .3) / 2.6,
    'tick': lambda u, v: -.8 < u < -.2 and abs(v - u - .7) < .2 or -.3 < u < .8 and abs(v + u - .3) < .2,
    'none': lambda u, v: .55 < r(u, v) < 1 or abs(u - v) < .25 and r(u, v) < 1,
}
# (pattern, shape, width, height, HSV value, labelled with the name's last word)
RULES = [
    ('thumbnail_hair', 'full', 48, 48, 0),  # black, tinted with SCREEN by the code
    ('^thumb_', 'sq', 56, 56),
    ('image_suit', 'suit', 61, 85),
    ('image_background', 'full', 60, 90),
    ('image_start|image_more|image_none', 'full', 96, 96, .45, True),
    ('icon_text', 'full', 80, 80, .45, True),
    ('drawable_done', 'disc', 48, 48, .45, True),
    ('tick', 'tick', 48, 48),
    ('icon_none', 'none', 48, 48),
    ('hair', 'dome'), ('lips', 'oval'), ('lens', 'disc'), ('brow', 'brow'), ('lash', 'lash'),
    ('jewellery', 'ring'), ('earring', 'diamond'), ('nose_ring', 'hoop'), ('tikka', 'down'),
    ('crown', 'up'), ('bindi', 'dot'), ('sun_glass', 'glasses'), ('tattoo', 'plus'),
    ('braightness|blrth[39]|delete', 'disc'), ('contrast|blrth[24]|resize', 'sq'),
    ('saturation|blrth1|horizontal', 'diamond'), ('vignette|blrth5', 'ring'),
    ('effectsbtn|blrth6', 'plus'), ('blrth7|vertical', 'up'), ('blrth8', 'down'),
]


def colour(name, value):
    stem, n = re.fullmatch(r'(.*?)(\d*)', name).groups()
    hue = (zlib.crc32(stem.encode()) / 2 ** 32 + int(n or 0) * .618) % 1
    return bytes(round(c * 255) for c in colorsys.hsv_to_rgb(hue, .7, value)) + b'\xff'


def draw(path, shape, w, h, fg, word=''):
    s = max(1, min(3, (w - 6) // (4 * len(word) - 1)))
    ox, oy = (w - (4 * len(word) - 1) * s) // 2, (h - 5 * s) // 2

    def px(x, y):
        cx, cy = (x - ox) // s, (y - oy) // s
        if 0 <= cy < 5 and 0 <= cx < 4 * len(word) and cx % 4 < 3 \
                and int(FONT[word[cx // 4]][cy]) >> (2 - cx % 4) & 1:
            return b'\xff' * 4
        return fg if SHAPES[shape]((2 * x + 1) / w - 1, (2 * y + 1) / h - 1) else b'\0' * 4

    raw = b''.join(b'\0' + b''.join(px(x, y) for x in range(w)) for y in range(h))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))

    path.parent.mkdir(parents=True, exist_ok=True)
    path.write_bytes(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
                     + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


java = ''.join(p.read_text() for p in (ROOT / 'src/main/java').rglob('*.java'))
for name in sorted(set(re.findall(r'R\.drawable\.(\w+)', java)) - XML):
    pattern, shape, w, h, value, label = next(
        rule + (64, 64, .85, False)[len(rule) - 2:] for rule in RULES if re.search(rule[0], name))
    draw(RES / 'drawable' / (name + '.png'), shape, w, h, colour(name, value),
         name.split('_')[-1].upper() if label else '')
draw(RES / 'mipmap/ic_launcher.png', 'disc', 48, 48, bytes.fromhex('e91e63ff'))
