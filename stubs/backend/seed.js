// Seeds the demo content of the app's Parse backend over REST with the master key (run by backend.sh start).
// Skips when GobalSettings already has a row. Env: PB_URL, PB_APP_ID, PB_MASTER_KEY.
const zlib = require('zlib');
const { PB_URL: U = 'http://127.0.0.1:1337/parse', PB_APP_ID: A = 'YOUR_PARSE_APPLICATION_ID', PB_MASTER_KEY: M = 'masterKey' } = process.env;

// A w x h RGBA PNG of one colour, filling the square or, with disc, a disc on transparent.
function png(hex, w, h, disc) {
  const c = Buffer.from(hex, 'hex'), raw = Buffer.alloc((w * 4 + 1) * h);
  for (let y = 0; y < h; y++) for (let x = 0; x < w; x++) {
    const i = y * (w * 4 + 1) + 1 + x * 4, dx = x - w / 2 + .5, dy = y - h / 2 + .5;
    if (!disc || dx * dx + dy * dy <= w * w / 4) c.copy(raw, i), raw[i + 3] = 255;
  }
  const chunk = (t, d) => { const b = Buffer.concat([Buffer.from(t), d]), l = Buffer.alloc(4), s = Buffer.alloc(4);
    l.writeUInt32BE(d.length); s.writeUInt32BE(zlib.crc32(b)); return Buffer.concat([l, b, s]); };
  const ihdr = Buffer.alloc(13); ihdr.writeUInt32BE(w); ihdr.writeUInt32BE(h, 4); ihdr.set([8, 6], 8);
  return Buffer.concat([Buffer.from('89504e470d0a1a0a', 'hex'), chunk('IHDR', ihdr), chunk('IDAT', zlib.deflateSync(raw)), chunk('IEND', Buffer.alloc(0))]);
}

async function req(path, body, type = 'application/json') {
  const r = await fetch(U + path, { method: body ? 'POST' : 'GET', body: type == 'application/json' && body ? JSON.stringify(body) : body,
    headers: { 'X-Parse-Application-Id': A, 'X-Parse-Master-Key': M, 'Content-Type': type } });
  const j = await r.json();
  if (!r.ok) throw new Error(path + ': ' + JSON.stringify(j));
  return j;
}
// url kept too: the server adds it to File columns, not to Files inside arrays (ImagesArray, ComplementaryImages).
const file = async (name, hex, w = 64, h = 64, disc) => ({ __type: 'File', ...await req('/files/' + name + '.png', png(hex, w, h, disc), 'image/png') });
const add = (cls, o) => req('/classes/' + cls, o);

(async () => {
  if ((await req('/classes/GobalSettings?limit=1')).results.length) return console.log('seed: already seeded');
  const mail = 'contact@curves-demo.example', site = U + '/health';
  await add('GobalSettings', { BusinessName: 'Curves Démo', MainColor: '#C2185B', SecondaryColor: '#F8BBD0', FontName: 'sans-serif',
    EmailSupport: mail, FacebookID: 'curvesdemo', MailgunID: 'curves-demo', ShareText: 'Découvrez l\'application Curves Démo !',
    SharePhoto: await file('share', 'c2185b'), BackgroundImage: await file('background', 'f8bbd0', 90, 160),
    CreditsAvailable: false, ShopActivated: true, PaymentRequired: false, StripePublicKey: 'pk_test_demo',
    AmazonBucketName: 'curves-demo', GoogleStoreID: 'com.ixlanix.curves' });
  const menu = [['Home', 'Accueil', 'Info', 'e53935'], ['Shop', 'Boutique', 'Product', '1e88e5'], ['Booking', 'Réservation', 'Booking', '43a047'],
    ['Coupons', 'Coupons', 'Coupon', 'fb8c00'], ['Media', 'Galerie', 'Media', '8e24aa'], ['Map', 'Plan', 'Map', '00897b'], ['Webview', 'Site web', 'Webview', '6d4c41']];
  for (const [i, [CategoryName, ScreenName, TableName, hex]] of menu.entries())
    await add('MenuItem', { CategoryName, ScreenName, TableName, Order: i + 1, IsVisible: true, Icon: await file('icon_' + TableName, hex, 48, 48, true) });
  await add('Info', { Title: 'Curves Démo', Motto: 'Votre forme, notre passion', OpenHours: 'Lun-Ven 8h-20h, Sam 9h-13h',
    Description: 'Salle de remise en forme pour femmes : circuit de 30 minutes, coaching et bilans personnalisés.',
    Address: '1 place de la Mairie, 75001 Paris', EmailSupport: mail, WebsiteURL: site, Phonenumber: '0123456789',
    FbURL: site, TwitterURL: site, InstagramURL: site,
    ImagesArray: [await file('home1', 'ef5350', 160, 90), await file('home2', '42a5f5', 160, 90), await file('home3', '66bb6a', 160, 90)] });
  const products = [['Abonnements', 'Abonnement mensuel', 'Mensuel', 3900, 'Accès illimité pendant un mois.', 'ab47bc'],
    ['Abonnements', 'Abonnement annuel', 'Annuel', 39000, 'Accès illimité pendant un an.', '7e57c2'],
    ['Boissons', 'Eau minérale', 'Eau', 150, 'Bouteille de 50 cl.', '29b6f6'], ['Boissons', 'Boisson protéinée', 'Protéines', 350, 'Saveur vanille, 33 cl.', 'ffa726']];
  for (const [i, [CategoryName, Name, ShortName, Price, Description, hex]] of products.entries())
    await add('Product', { CategoryName, Name, ShortName, Price, Description, Enabled: true, Order: i + 1, Image: await file('product' + i, hex),
      ...(i == 1 && { ComplementaryImages: [await file('product1b', 'b39ddb'), await file('product1c', '5e35b1')],
        ComplementaryInfoVisibility: true, ComplementaryInfo: 'Date de début souhaitée' }) });
  const fields = [['TEXT', 'Nom', true], ['NUMBER', 'Nombre de personnes', false], ['DATE_TIME', 'Date et heure', true],
    ['SCROLL_MENU', 'Prestation', true, ['Séance découverte', 'Coaching', 'Bilan forme']], ['LOCATION', 'Adresse', false], ['LONG_TEXT', 'Commentaire', false]];
  for (const [i, [Category, Title, Mandatory, ScrollMenu]] of fields.entries()) await add('Booking', { Category, Title, Mandatory, Order: i + 1, ScrollMenu });
  await add('Coupon', { Title: 'Une séance offerte', Image: await file('coupon1', 'ffca28', 120, 80) });
  await add('Coupon', { Title: '-20 % sur l\'abonnement', Image: await file('coupon2', 'd81b60', 120, 80) });
  await add('Media', { Image: await file('media1', '26a69a', 120, 120) });
  await add('Media', { Image: await file('media2', '5c6bc0', 120, 120) });
  await add('Map', { Name: 'Curves Démo Paris', Coordinate: { __type: 'GeoPoint', latitude: 48.8606, longitude: 2.3376 } });
  await add('Map', { Name: 'Curves Démo Lyon', Coordinate: { __type: 'GeoPoint', latitude: 45.764, longitude: 4.8357 } });
  await add('Webview', { url: site });
  console.log('seed: demo content added');
})().catch(e => { console.error('seed failed:', e.message); process.exit(1); });
