'use strict';
// Driver page: takes the app's port from the "driver" message, sends its actions on it as JSON
// strings and renders every snapshot (S) the app posts back.
var STAGES = ['accepted', 'enroute', 'arrived', 'loaded', 'transporting', 'at_destination', 'delivered'];
var EQUIP = { platform: 'Платформа', slide: 'Сдвижная платформа', crane: 'Манипулятор', partial: 'Частичная погрузка' };
var port, S, sel = 0, reg = false, rect = '', seenReg = -1, seenChosen, seenNotice, profVer = null, sent = null, shown = 0, key = newKey();

function $(id) { return document.getElementById(id); }
function val(id) { return $(id).value; }
function act(a, o) { o = o || {}; o.action = a; if (port) port.postMessage(JSON.stringify(o)); }
function esc(s) { return String(s == null ? '' : s).replace(/[&<>"]/g, function (c) { return '&#' + c.charCodeAt(0) + ';'; }); }
function money(k) { return ((+k || 0) / 100).toLocaleString('ru-RU', { style: 'currency', currency: 'RUB', minimumFractionDigits: 0, maximumFractionDigits: 2 }); }
function newKey() { return Array.prototype.map.call(crypto.getRandomValues(new Uint8Array(16)), function (x) { return (x + 256).toString(16).slice(1); }).join(''); }
function orders() { return (S && S.orders) || []; }
function find(id) { return orders().filter(function (o) { return o.id === id; })[0]; }
function active() { return orders().filter(function (o) { return o.status === 'in_progress'; })[0]; }
function online() { return !!(S && S.profile && S.profile.online); }
// The limits the app checks in "register" and "save".
function vehicleOk(v, p, c) { v = val(v).trim().length; p = val(p).trim().length; c = +val(c); return v > 1 && v < 121 && p > 2 && p < 21 && c >= 500 && c <= 50000; }
function regOk() {
  var n = val('r_name').trim().length, pw = val('r_pw');
  return n > 1 && n < 121 && val('r_phone').replace(/\D/g, '').length === 11 && pw.trim().length >= 12 && pw === val('r_pw2') && vehicleOk('r_veh', 'r_plate', 'r_cap');
}
function btn(a, id, text, off, cls) { return '<button data-a="' + a + '" data-id="' + id + '" class="' + (cls || '') + '"' + (off ? ' disabled' : '') + '>' + text + '</button>'; }
function box(h) { return '<div class="card">' + h + '</div>'; }
function head(o) { return '<span class="tag">ЭВАКУАЦИЯ №' + o.id + ' · ' + (o.status === 'new' ? (o.courier_id == null ? 'СВОБОДНАЯ' : 'НАЗНАЧЕНА ВАМ') : o.stage || '') + '</span><b class="big">' + esc(o.vehicle_name == null ? 'Автомобиль' : o.vehicle_name) + '</b>'; }

// The chosen order in full, with the actions the app allows.
function card(o) {
  var st = o.status, sg = o.stage, b = S.busy;
  var h = head(o) + (o.vehicle_plate ? '<span class="mut">' + esc(o.vehicle_plate) + '</span>' : '') +
    '<span>Подача · ' + esc(o.origin) + '</span><span class="mut">Доставка · ' + esc(o.destination) + '</span>' +
    (o.description ? '<span class="mut">' + esc(o.description) + '</span>' : '') + '<span class="mut">Ваш доход</span><b class="big">' + money(o.courier_kopecks) + '</b>';
  if (st === 'new') h += btn('accept', o.id, 'Взять в работу', b || !online() || active(), 'main');
  if (st === 'in_progress') {
    h += '<progress max="' + STAGES.length + '" value="' + Math.max(STAGES.indexOf(sg) + 1, 1) + '"></progress><b>' + esc(sg) + '</b>';
    if (STAGES.indexOf(sg) >= 0 && sg !== 'delivered') h += btn('advance', o.id, 'Следующий этап', b, 'main');
    if (!S.demo) h += btn('route', o.id, 'Маршрут');
    if (o.phone != null && String(o.phone).trim()) h += btn('phone', o.id, 'Позвонить');
  }
  if (o.courier_id != null) h += btn('chat', o.id, 'Чат с диспетчером', b);
  if (o.customer_chat_available) h += btn('client', o.id, 'Чат с клиентом', b);
  return box(h);
}

function render() {
  if (!S) return;
  var b = S.busy, on = online(), now = active(), p = S.profile || {}, m = S.messages || [], chat = S.chatOrder > 0;
  // "registered" grows when a registration came through: the form closes and its passwords clear.
  if (seenReg < 0) seenReg = S.registered;
  if (S.registered !== seenReg) { seenReg = S.registered; reg = false; $('r_pw').value = $('r_pw2').value = ''; key = newKey(); }
  // The app's own choice replaces a local one whenever it changes (accept, delivery).
  if (S.chosen !== seenChosen) { seenChosen = S.chosen; sel = 0; }
  // Going online without vehicle data brings the profile form into view, as the app asks.
  if (S.notice !== seenNotice && (seenNotice = S.notice) === 'Сначала заполните данные эвакуатора') setTimeout(function () { $('p_veh').scrollIntoView(); });
  $('bar').hidden = !b;
  ['error', 'notice'].forEach(function (n) { $(n).hidden = !S[n]; $(n).firstChild.textContent = S[n]; });
  $('out').hidden = S.signed || reg;
  $('reg').hidden = S.signed || !reg;
  $('in').hidden = !S.signed;
  [].forEach.call(document.querySelectorAll('.busyoff'), function (e) { e.disabled = b; });
  $('b_login').disabled = b || !val('lg').trim() || !val('pw');
  $('b_reg').disabled = b || !regOk();
  $('b_reg').textContent = b ? 'Отправляем заявку…' : 'Отправить на подтверждение';
  if (!S.signed) { sel = 0; profVer = null; rect = ''; return; }

  $('who').textContent = S.name;
  $('demo').hidden = !S.demo;
  $('line').textContent = on ? 'Вы на линии' : 'Вы не на линии';
  $('sub').textContent = now ? 'Заказ №' + now.id : 'Свободные и назначенные заявки';
  $('b_shift').textContent = on ? 'Завершить смену' : 'Выйти на линию';
  $('b_shift').disabled = b || (on && !!now);
  $('map').hidden = $('board').hidden = chat;
  $('chat').hidden = !chat;
  $('map').textContent = S.demo ? 'Демонстрационная схема' : 'Загрузка карты';

  var c = find(sel) || find(S.chosen);
  $('chosen').innerHTML = !on && !now ? box('<h1>Готовы к работе?</h1><span class="mut">Выйдите на линию, чтобы принимать свободные заявки и назначения диспетчера.</span>' + btn('shift', 0, 'Выйти на линию', b, 'main'))
    : c ? card(c) : box('<h1>Свободных заявок пока нет</h1>' + btn('refresh', 0, 'Обновить', b));
  // The other open orders, as in the app's job list; a tap chooses one.
  $('list').innerHTML = orders().filter(function (o) { return o !== c && (o.status === 'new' || o.status === 'in_progress') && (on || o.courier_id != null); })
    .map(function (o) { return '<div class="card" data-sel="' + o.id + '">' + head(o) + '<span>Подача · ' + esc(o.origin) + '</span><b>' + money(o.courier_kopecks) + '</b></div>'; }).join('');

  $('balance').textContent = money(S.balance);
  $('earned').textContent = money(S.earned);
  $('paid').textContent = money(S.paid);
  $('completed').textContent = S.completed;
  // The form takes the profile again only when its version changes, so edits survive other snapshots.
  if (profVer !== p.version) { profVer = p.version; $('p_veh').value = p.vehicle_name || ''; $('p_plate').value = p.plate || ''; $('p_cap').value = p.capacity_kg || 3500; $('p_eq').value = p.equipment || 'platform'; }
  $('b_save').disabled = b || !!now || !vehicleOk('p_veh', 'p_plate', 'p_cap') || !val('p_eq');
  $('f0').checked = S.automatic;
  $('f1').checked = S.wifi;
  $('b_services').hidden = S.demo;

  if (chat) {
    var o = find(S.chatOrder), open = !!o && (o.status === 'new' || o.status === 'in_progress');
    $('c_title').textContent = S.customerChat ? 'Чат с клиентом' : 'Чат с диспетчером';
    $('c_sub').textContent = 'Эвакуация №' + S.chatOrder;
    $('c_switch').hidden = !(o && o.customer_chat_available);
    // A sent text leaves the field once the thread has grown; after a failure it stays for a retry.
    if (sent !== null && m.length > shown) { if (val('c_text') === sent) $('c_text').value = ''; sent = null; }
    shown = m.length;
    $('c_list').innerHTML = m.map(function (x) {
      return box('<b class="' + (x.mine ? 'me">Вы' : 'them">' + (S.customerChat ? 'Клиент' : 'Диспетчер')) + '</b>' + esc(x.body) + '<span class="mut">' + esc(x.created_at) + '</span>');
    }).join('') || 'Сообщений пока нет';
    $('c_input').hidden = !open;
    $('c_done').hidden = open;
    $('b_send').disabled = b || !val('c_text').trim();
  }
  place();
}

// Reports the map box in CSS px (= dp at scale 1); an empty box while it is hidden.
function place() {
  if (!S || !S.signed) return;
  var r = $('map').getBoundingClientRect(), z = r.width ? 1 : 0;
  var o = { x: z * Math.round(r.left), y: z * Math.round(r.top), w: z * Math.round(r.width), h: z * Math.round(r.height) };
  var k = JSON.stringify(o);
  if (k !== rect) { rect = k; act('mapRect', o); }
}

function openChat(id, client) { $('c_text').value = ''; act('openChat', { id: id, client: client }); }

// Buttons whose action needs more than {action, id}.
var H = {
  login: function () { act('login', { login: val('lg'), password: val('pw') }); $('pw').value = ''; },
  newcrew: function () { reg = true; },
  regback: function () { reg = false; },
  register: function () {
    act('register', { request_key: key, name: val('r_name').trim(), phone: val('r_phone'), password: val('r_pw'), vehicle_name: val('r_veh').trim(), plate: val('r_plate').trim(), capacity_kg: +val('r_cap'), equipment: val('r_eq') });
  },
  shift: function () { act(online() ? 'stopshift' : 'startshift'); },
  advance: function (o) { act('advance', { id: o.id, stage: o.stage }); },
  chat: function (o) { openChat(o.id, false); },
  client: function (o) { openChat(o.id, true); },
  chatto: function (o, v) { openChat(S.chatOrder, v === '1'); },
  closeChat: function () { $('c_text').value = ''; act('closeChat'); },
  send: function () { sent = val('c_text'); act('send', { text: sent }); },
  save: function () {
    act('save', { vehicle_name: val('p_veh').trim(), plate: val('p_plate').trim().toUpperCase(), capacity_kg: +val('p_cap'), equipment: val('p_eq') });
  },
};

document.addEventListener('click', function (e) {
  var t = e.target.closest('button'), c = e.target.closest('[data-sel]');
  if (t && !t.disabled) {
    var a = t.getAttribute('data-a'), id = +t.getAttribute('data-id');
    if (H[a]) H[a](find(id), t.getAttribute('data-v'));
    else act(a, id ? { id: id } : null);
  } else if (c) { sel = +c.getAttribute('data-sel'); $('board').scrollTop = 0; } else return;
  render();
});
document.addEventListener('change', function (e) {
  var f = e.target.getAttribute('data-f');
  if (f) act('updateFlag', { flag: +f, value: e.target.checked });
});
document.addEventListener('input', function (e) {
  var t = e.target;
  if (t.type === 'checkbox') return;
  if (/cap$/.test(t.id)) t.value = t.value.replace(/\D/g, '').slice(0, 5);
  // Editing a sent registration field makes a new request key; the confirmation is not sent.
  if (/^r_/.test(t.id) && t.id !== 'r_pw2') key = newKey();
  render();
});
window.addEventListener('resize', place);
window.addEventListener('message', function (e) {
  if (e.data !== 'driver' || !e.ports || !e.ports[0]) return;
  port = e.ports[0];
  rect = '';
  port.onmessage = function (m) {
    try { S = JSON.parse(m.data); } catch (x) { return; }
    render();
  };
  act('ready');
});
// Back closes the chat or the registration form; else the app goes to the background.
window.androidBack = function () {
  var signed = S && S.signed;
  if (signed && S.chatOrder > 0) H.closeChat();
  else if (!signed && reg) reg = false;
  else return act('background');
  render();
};
[].forEach.call(document.querySelectorAll('.equip'), function (s) {
  for (var k in EQUIP) s.add(new Option(EQUIP[k], k));
});
