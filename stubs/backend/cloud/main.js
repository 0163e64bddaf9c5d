// Cloud code stand-ins for what the app's real backend did elsewhere:
// - sendBookingEmail stands in for the e-mail service: each mail is kept as a row of class "SentEmail"
//   (to, from, subject, message), to read back with the master key; a missing recipient fails.
// - stripeCreateCustomer, stripeGetCustomer, stripeCustomerAddCard, stripeCustomerDeleteCard and
//   saveCartAndChargeInSameTime stand in for the Stripe billing service. Customers and their cards are kept
//   in class "StripeCustomer" (email, cards) and answered in Stripe's shapes: customer
//   {id: "cus_...", email, sources: {data: [card]}}, card {id: "card_...", brand, last4, exp_month, exp_year}.
//   Card tokens, made by the app's Stripe SDK stand-in, read "tok_<brand>_<last4>_<random>", e.g.
//   "tok_Visa_4242_k2j8d0": brand as Stripe names it (Visa, MasterCard, American Express, Discover, JCB,
//   Diners Club, Unknown), last4 the number's last four digits, random letters and digits.
//   Every charge is refused as unpaid until a master-key call of billingStandInSetPaying {paying: true};
//   each attempt is kept in class "StripeCharge" (customer, card, amount, delivery, paid).
// Errors carry as message the JSON {"error":{"message":...}} that SharedDialogs.showAlertDialogOnParseException reads.
const M = { useMasterKey: true };
const fail = m => { throw new Parse.Error(Parse.Error.SCRIPT_FAILED, JSON.stringify({ error: { message: m } })); };
const rand = () => Math.random().toString(36).slice(2, 12);
const card = (brand, last4, exp_month, exp_year) => ({ id: 'card_' + rand(), object: 'card', brand, last4, exp_month, exp_year });
const brandOf = n => /^4/.test(n) ? 'Visa' : /^(5[1-5]|2[2-7])/.test(n) ? 'MasterCard' : /^3[47]/.test(n) ? 'American Express'
  : /^6(011|5)/.test(n) ? 'Discover' : /^35/.test(n) ? 'JCB' : /^3[068]/.test(n) ? 'Diners Club' : 'Unknown';
const luhn = n => n.length > 11 && [...n].reverse().reduce((s, d, i) => s + (i % 2 ? (d > 4 ? d * 2 - 9 : d * 2) : +d), 0) % 10 == 0;
const customer = async id => (/^cus_/.test(id) && await new Parse.Query('StripeCustomer').get(id.slice(4), M).catch(() => null))
  || fail('Client inconnu : ' + id);
const shape = c => { const sources = { object: 'list', data: c.get('cards') };
  return { id: 'cus_' + c.id, object: 'customer', email: c.get('email'), sources, cards: sources }; };
let paying = false;

Parse.Cloud.define('sendBookingEmail', async ({ params: p }) => {
  if (!p.to) fail('Destinataire manquant');
  await new Parse.Object('SentEmail').save({ to: p.to, from: p.from, subject: p.subject, message: p.message }, M);
  return 'E-mail envoyé à ' + p.to;
});

Parse.Cloud.define('stripeCreateCustomer', async ({ params: p }) => {
  const t = /^tok_(.+)_(\d{4})_[A-Za-z0-9]+$/.exec(p.aCardToken) || fail('Jeton de carte invalide');
  return shape(await new Parse.Object('StripeCustomer').save({ email: p.email, cards: [card(t[1], t[2])] }, M));
});

Parse.Cloud.define('stripeGetCustomer', async ({ params: p }) => shape(await customer(p.aCustomerId)));

Parse.Cloud.define('stripeCustomerAddCard', async ({ params: p }) => {
  const c = await customer(p.aCustomerId), i = p.aCardInfos || {}, n = String(i.number || '').replace(/\D/g, '');
  if (!luhn(n)) fail('Numéro de carte invalide');
  const k = card(brandOf(n), n.slice(-4), +i.exp_month, +i.exp_year);
  c.add('cards', k);
  await c.save(null, M);
  return k;
});

Parse.Cloud.define('stripeCustomerDeleteCard', async ({ params: p }) => {
  const c = await customer(p.aCustomerId), cards = c.get('cards');
  if (!cards.some(k => k.id == p.aCardId)) fail('Carte inconnue : ' + p.aCardId);
  c.set('cards', cards.filter(k => k.id != p.aCardId));
  await c.save(null, M);
  return { id: p.aCardId, deleted: true };
});

Parse.Cloud.define('saveCartAndChargeInSameTime', async ({ params: p }) => {
  const c = await customer(p.aCustomerId), d = p.delivery || {};
  if (!c.get('cards').some(k => k.id == p.aCardId)) fail('Carte inconnue : ' + p.aCardId);
  const ch = await new Parse.Object('StripeCharge').save({ customer: 'cus_' + c.id, card: p.aCardId, amount: d.Pricing, delivery: d, paid: paying }, M);
  if (!paying) fail('Paiement refusé');
  return { id: 'ch_' + ch.id, object: 'charge', paid: true, amount: d.Pricing, currency: 'eur' };
});

// Test hook of the billing stand-in: {paying: true} lets charges pass, {paying: false} refuses them again.
Parse.Cloud.define('billingStandInSetPaying', ({ master, params }) => {
  if (!master) fail('Clé maître requise');
  return paying = params.paying === true;
});
