// Seeds the stand-in content server (real parse-server): uploads img/*.png and one JSON document per
// refCode as Parse files, then one AppXML row {refCode, jsonFile} per refCode.
const fs = require('fs');
const cfg = require('./config.json');

const base = `${cfg.serverURL}/files/${cfg.appId}/`;
const range = (n, f, from = 1) => Array.from({ length: n }, (_, i) => f(i + from));
const item = (name, image) => ({ name, changeTag: '1', image, productId: '' });
const layer = (type, name, x, y, width, height, more) => ({ type, name, x, y, width, height, ...more });

const apps = {
  iconUrl: base,
  appUrl: 'market://details?id=',
  promoAds: range(4, i => ({ name: `App ${i}`, icon: `app${i}.png`, appId: `com.example.app${i}` })),
};

// One top-level group each; clickable or touch-consuming layers come before the photo slots above them.
const frames = [
  [layer('shape', 'back', 0, 0, 600, 600, { color: '0xF48FB1' }),
    layer('shape', 'user_box', 20, 20, 60, 60, { color: '0xFFFFFF' }),
    layer('image', 'user_photo', 100, 100, 400, 400, { src: 'sample1.png' })],
  [layer('shape', 'user_blur', 0, 0, 600, 600, { color: '0x90CAF9' }),
    layer('group', 'photo', 75, 75, 450, 450, { layers: [
      layer('image', 'bg_photo', 75, 75, 450, 450, { src: 'sample2.png' })] })],
  [layer('image', 'bg_art', 0, 0, 600, 600, { src: 'art3.png' }),
    layer('group', 'circle', 100, 100, 400, 400, { layers: [
      layer('image', 'mask_circle', 100, 100, 400, 400, { src: 'mask_circle.png' })] })],
  [layer('shape', 'back', 0, 0, 600, 600, { color: '0xFFF59D' }),
    layer('group', 'left', 30, 150, 260, 300, { layers: [
      layer('image', 'bg_left', 30, 150, 260, 300, { src: 'sample1.png' }),
      layer('image', 'mask_left', 30, 150, 260, 300, { src: 'mask_diamond.png' })] }),
    layer('group', 'right', 310, 150, 260, 300, { layers: [
      layer('shape', 'ring', 310, 150, 260, 300, { src: 'ring.png' }),
      layer('image', 'bg_right', 310, 150, 260, 300, { src: 'sample2.png' }),
      layer('image', 'mask_right', 310, 150, 260, 300, { src: 'mask_circle.png' })] })],
];
const frameCategories = [[1801, 'Classic', [1, 2, 3, 4]], [1802, 'Masks', [3, 4, 1]]];
const stickerCategories = [[2011, 'Shapes 1'], [2012, 'Shapes 2'], [2013, 'Shapes 3']];
const overlayCategories = [[2701, 'Overlays 1'], [2702, 'Overlays 2'], [2703, 'Overlays 3']];
const backgroundTabs = [[1951, 'Light'], [1952, 'Bright'], [1953, 'Dark']];
const suitCategories = [[1526, 'Suits 1'], [1527, 'Suits 2'], [1528, 'Suits 3']];

const files = {};
const docs = { 1523: apps, 1524: apps, 1525: apps };
docs[1182] = { imageUrl: base, categories: frameCategories.map(([id, name]) => ({ name, id: String(id) })) };
frames.forEach((layers, i) => {
  files[`frame${i + 1}.json`] = { layers: [layer('group', `frame${i + 1}`, 0, 0, 600, 600, { layers })] };
});
// A template of two top-level frames, 1 and 2.
files['frame12.json'] = { layers: [files['frame1.json'].layers[0], files['frame2.json'].layers[0]] };
for (const [id, , list] of frameCategories) {
  docs[id] = { imageUrl: base, templates: list.map(n => ({ previewurl: `prev${n}.png`, frameJson: `frame${n}.json` })) };
}
for (const [ref, key, prefix, categories] of [[201, 'stickers', 'st', stickerCategories], [270, 'overlays', 'ov', overlayCategories]]) {
  docs[ref] = {
    imageUrl: base,
    categories: categories.map(([id, name]) => ({ id: String(id), name, image: `${prefix}${id}_1.png`, version: '1', packageId: '' })),
  };
  for (const [id] of categories) {
    docs[id] = { imageUrl: base, [key]: range(4, i => item(`${key} ${i}`, `${prefix}${id}_${i}.png`)) };
  }
}
docs[1195] = { categories: backgroundTabs.map(([id, name]) => ({ id: String(id), name })) };
for (const [id] of backgroundTabs) {
  docs[id] = { imageurl: base, wallpapers: range(4, i => ({ image: `wp${id}_${i}.png` })) };
}
docs[1566] = { categories: suitCategories.map(([id, name]) => ({ name, version: 1, id })) };
for (const [id] of suitCategories) {
  const suits = (n, from) => range(n, i => ({ name: `Suit ${i}`, image: `suit${id}_${i}.png` }), from);
  docs[id] = { imageUrl: base, nextPage: `suits${id}_2.json`, frames: suits(4, 1) };
  files[`suits${id}_2.json`] = { imageUrl: base, frames: suits(2, 5) };
}
docs[294] = { imageUrl: base, borders: range(4, i => item(`Border ${i}`, `border${i}.png`)) };
docs[295] = { imageUrl: base, bokeh: range(4, i => item(`Bokeh ${i}`, `bokeh${i}.png`)) };
docs[296] = { imageUrl: base, lighting: range(4, i => item(`Light ${i}`, `light${i}.png`)) };

async function post(path, body, type) {
  const res = await fetch(cfg.serverURL + path, {
    method: 'POST',
    headers: { 'X-Parse-Application-Id': cfg.appId, 'X-Parse-Master-Key': cfg.masterKey, 'Content-Type': type },
    body,
  });
  if (!res.ok) throw new Error(`${path}: ${res.status} ${await res.text()}`);
}

(async () => {
  for (const name of fs.readdirSync(`${__dirname}/img`)) {
    await post(`/files/${name}`, fs.readFileSync(`${__dirname}/img/${name}`), 'image/png');
  }
  for (const [name, doc] of Object.entries(files)) await post(`/files/${name}`, JSON.stringify(doc), 'application/json');
  for (const [refCode, doc] of Object.entries(docs)) {
    const name = `ref${refCode}.json`;
    await post(`/files/${name}`, JSON.stringify(doc), 'application/json');
    await post('/classes/AppXML', JSON.stringify({ refCode: Number(refCode), jsonFile: { __type: 'File', name } }), 'application/json');
  }
  console.log(`seeded ${Object.keys(docs).length} AppXML rows at ${cfg.serverURL}`);
})().catch(e => { console.error(e.message); process.exit(1); });
