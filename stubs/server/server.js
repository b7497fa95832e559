// Stand-in for the app's server (the real one can't be had here), for development and tests; data lives in memory only.
const http = require('http'), url = require('url'), fs = require('fs'), path = require('path'),
    crypto = require('crypto'), querystring = require('querystring');

const db = JSON.parse(fs.readFileSync(process.env.SEED || path.join(__dirname, 'seed.json'), 'utf8'));
const png = fs.readFileSync(path.join(__dirname, 'img.png'));
const set = db.app_setting;
const now = () => Math.floor(Date.now() / 1000);
const DAY = 86400;
for (const t of db.tickets) {
    t.time = now() - t.hours_ago * 3600;
    t.bumped = t.time * 1000;
    t.extend_time = now() + t.days_left * DAY;
    delete t.hours_ago; delete t.days_left;
}

const nextId = list => list.reduce((m, x) => Math.max(m, x.id), 0) + 1;
const add = (list, obj) => { obj.id = nextId(list); list.push(obj); return obj; };
const num = v => parseInt(v, 10) || 0;
const token = () => crypto.randomBytes(16).toString('hex');
const pad = n => String(n).padStart(2, '0');
const fmtDate = s => { const d = new Date(s * 1000);
    return d.getFullYear() + '-' + pad(d.getMonth() + 1) + '-' + pad(d.getDate()) + ' ' + pad(d.getHours()) + ':' + pad(d.getMinutes()); };
const userBy = (v, keys) => v ? db.users.find(u => keys.some(k => u[k] === v)) : undefined;
const byToken = v => userBy(v, ['token']);
const ticket = id => db.tickets.find(t => t.id === num(id));
const newest = (a, b) => b.bumped - a.bumped || b.id - a.id;
const html = (title, body) => '<!DOCTYPE html><html dir="rtl"><head><meta charset="utf-8"><title>' + title +
    '</title></head><body><h2>' + title + '</h2>' + body + '</body></html>';

function showTicket(t, base) {
    return {id: t.id, title: t.title, text: t.text, price: t.price, category: t.category, status: t.status,
        date: fmtDate(t.time), extend_time: t.extend_time, user_id: t.user_id,
        images: t.pics.map(p => base + 'img/' + p + '.png'), meta: t.meta};
}

function login(u) {
    u.token = token();
    return {id: u.id, username: u.username, email: u.email, mobile: u.mobile, token: u.token, bump: u.bump};
}

const customer = u => ({error: 1, customer: {id: u.id, email: u.email, mobile: u.mobile, token: login(u).token}, meta: {bump: u.bump}});

function apply(o) {
    const t = ticket(o.post_id);
    o.status = 'paid';
    if (!t) return;
    if (o.kind === 'ladder') t.bumped = Date.now();
    else if (o.kind === 'extension') { t.extend_time = Math.max(t.extend_time, now()) + 30 * DAY; t.status = 'publish'; }
    else t.status = 'publish';
}

function match(t, meta) {
    for (const k in meta) {
        const v = String(meta[k]);
        if (v === '' || v === '-1') continue;
        if (k === 'category') { if (String(t.category) !== v) return false; }
        else if (k === 'search') { if (!(t.title + ' ' + t.text).toLowerCase().includes(v.toLowerCase())) return false; }
        else if (k === set.str_filter_key && v === db.states[0].name) continue;
        else if (String(t.meta[k]) !== v) return false;
    }
    return true;
}

const routes = {
    'api/config': (q, base) => {
        const s = Object.assign({}, set, {str_imgsplash: base + set.str_imgsplash, rule_url: base + set.rule_url});
        return {status: 1, time: now(), direction: db.languages[0].direction, setting: {app_setting: s},
            register_form: db.register_form, languages: db.languages, flags: db.flags, categories: db.categories, states: db.states};
    },
    'api/device': q => {
        const d = (q.token && db.devices.find(x => x.token === q.token)) || add(db.devices, {});
        Object.assign(d, q, {id: d.id});
        return {result: '1', device_id: d.id};
    },
    'api/login': q => {
        const u = userBy(q.username, ['username', 'email', 'mobile']);
        return u && u.password === q.password ? {error: 1, user: login(u)} : {error: 0, msg: 'نام کاربری یا رمز عبور نادرست است'};
    },
    'api/register': q => {
        if (!q.username || !q.email || !q.password) return {error: 0, msg: 'همه فیلدها را پر کنید'};
        if (userBy(q.username, ['username', 'email']) || userBy(q.email, ['username', 'email']))
            return {error: 0, msg: 'این نام کاربری یا ایمیل قبلا ثبت شده است'};
        return {error: 1, user: login(add(db.users, {username: q.username, email: q.email, mobile: '', password: q.password, bump: 0}))};
    },
    'api/forgot': q => userBy(q.login, ['username', 'email']) ? '1' : '-1',
    'api/forgot_sms': q => userBy(q.mobile, ['mobile'])
        ? {result: {status: true, msg: 'رمز عبور به موبایل شما پیامک شد'}}
        : {result: {status: false, msg: 'این شماره موبایل ثبت نشده است'}},
    'api/customer/login': q => {
        const u = userBy(q.login, ['mobile', 'email', 'username']);
        return !u ? {error: -2} : u.password !== q.password ? {error: -3} : customer(u);
    },
    'api/customer/register': q => {
        if (!q.login || !q.password) return {error: 0, msg: 'همه فیلدها را پر کنید'};
        if (userBy(q.login, ['mobile', 'email', 'username'])) return {error: 0, msg: 'این کاربر قبلا ثبت شده است'};
        const mail = q.login.includes('@');
        return customer(add(db.users, {username: q.login, email: mail ? q.login : '', mobile: mail ? '' : q.login,
            password: q.password, bump: 0}));
    },
    'api/customer/change_pass': q => {
        const u = userBy(q.login, ['mobile', 'email', 'username']);
        if (!u) return '0';
        if (u.password !== q.old) return '-1';
        u.password = q.new;
        return '1';
    },
    'api/my_tickets': (q, base) => db.tickets.filter(t => t.user_id === num(q.user_id)).sort(newest).map(t => showTicket(t, base)),
    'api/tickets': (q, base) => {
        let meta = {};
        try { meta = JSON.parse(q.meta || '{}') || {}; } catch (e) { }
        const per = num(q.per_page) || 50, page = Math.max(num(q.page), 1);
        return db.tickets.filter(t => t.status === 'publish' && match(t, meta)).sort(newest)
            .slice((page - 1) * per, page * per).map(t => showTicket(t, base));
    },
    'api/ladder/check': q => {
        const t = ticket(q.ticket_id);
        return t && t.user_id === num(q.user_id) && t.status === 'publish'
            ? {result: false, error: 0, msg: 'آگهی قابل نردبان است'}
            : {result: true, error: 1, msg: 'این آگهی قابل نردبان نیست'};
    },
    'api/ladder/order': q => {
        const t = ticket(q.ticket_id), u = db.users.find(x => x.id === num(q.user_id));
        const p = set.ladder_packages.find(x => x.id === num(q.package_id));
        if (!t || !u || t.user_id !== u.id) return {result: '0', msg: 'آگهی پیدا نشد'};
        if (u.bump > 0 || (p && num(p.price) === 0)) {
            if (u.bump > 0) u.bump--;
            t.bumped = Date.now();
            return {result: '1', msg: 'آگهی نردبان شد'};
        }
        if (!p) return {result: '0', msg: 'بسته پیدا نشد'};
        const o = add(db.orders, {post_id: t.id, user_id: u.id, kind: 'ladder', total: num(p.price), status: 'new'});
        return {result: '2', total: String(o.total), post_id: t.id, order_id: o.id, msg: 'سفارش ثبت شد'};
    },
    'api/extension/order': q => {
        const t = ticket(q.post_id);
        if (!t) return {result: '0', msg: 'آگهی پیدا نشد'};
        const pay = set.payment_enabled === 'true';
        const o = add(db.orders, {post_id: t.id, user_id: t.user_id, kind: 'extension', total: pay ? num(set.extension_price) : 0, status: 'new'});
        if (!pay) apply(o);
        return {result: '1', order_id: o.id, post_id: t.id, total_price: o.total, msg: pay ? 'سفارش تمدید ثبت شد' : 'آگهی تمدید شد'};
    },
    'api/payment/verify': q => {
        const o = db.orders.find(x => x.id === num(q.order_id));
        add(db.payments, Object.assign({time: now(), found: !!o}, q));
        if (!o) return {action: false, msg: 'سفارش پیدا نشد'};
        if (o.status === 'paid') return {action: true, msg: 'این سفارش قبلا پرداخت شده است'};
        apply(o);
        return {action: true, msg: 'پرداخت با موفقیت انجام شد'};
    },
    'api/ticket/send': q => {
        const u = byToken(q.token);
        if (!u) return {result: '0', msg: 'ابتدا وارد شوید'};
        const type = set.ticket_types.find(x => x.id === num(q.type)) || set.ticket_types[0];
        const total = num(type.price), meta = {};
        for (const k in q) if (!['token', 'title', 'text', 'category', 'type', 'price'].includes(k)) meta[k] = q[k];
        const t = add(db.tickets, {title: q.title || '', text: q.text || '', price: q.price || '0', category: num(q.category),
            status: total ? 'pending' : 'publish', time: now(), bumped: Date.now(), extend_time: now() + 30 * DAY, user_id: u.id, pics: [], meta});
        const o = add(db.orders, {post_id: t.id, user_id: u.id, kind: 'post', total, status: 'new'});
        return {result: '1', post_id: t.id, order_id: o.id, total: String(total), msg: total ? 'آگهی پس از پرداخت منتشر می‌شود' : 'آگهی منتشر شد'};
    },
    'api/order/submit': q => {
        const u = byToken(q.token);
        const o = u && db.orders.filter(x => x.post_id === num(q.post_id) && x.user_id === u.id).pop();
        if (!o) return {result: 0};
        if (o.status !== 'paid') o.status = 'submitted';
        return {result: 1};
    },
    'api/blog': q => db.blog.filter(b => b.cat === num(q.cat_id)).map(b => ({id: b.id, title: b.title, content: b.content})),
    'pay/ad2app_payment': (q, base) => {
        const o = db.orders.find(x => x.id === num(q.order_id));
        if (!o) return html('پرداخت', '<p>سفارش پیدا نشد</p>');
        return html('پرداخت سفارش ' + o.id, '<p>مبلغ: ' + o.total + ' ' + set.str_currency + '</p><form method="post" action="' +
            base + 'api/payment/verify"><input type="hidden" name="order_id" value="' + o.id +
            '"><input type="hidden" name="transaction_id" value="web-' + token() + '"><button>پرداخت</button></form>');
    },
    'rules': () => html('قوانین', '<p>' + set.rule_text + '</p>')
};

http.createServer((req, res) => {
    const u = url.parse(req.url, true), p = u.pathname.replace(/^\/+|\/+$/g, ''), base = 'http://' + req.headers.host + '/';
    let body = '';
    req.setEncoding('utf8');
    req.on('data', c => body += c);
    req.on('end', () => {
        const img = /^img\/[\w-]+\.png$/.test(p);
        const f = routes[p];
        if (!f && !img) { res.writeHead(404, {'Content-Type': 'text/plain; charset=utf-8'}); return res.end('not found'); }
        if (img) { res.writeHead(200, {'Content-Type': 'image/png'}); return res.end(png); }
        const out = f(Object.assign({}, u.query, querystring.parse(body)), base);
        const type = typeof out !== 'string' ? 'application/json' : out.startsWith('<') ? 'text/html' : 'text/plain';
        res.writeHead(200, {'Content-Type': type + '; charset=utf-8'});
        res.end(type === 'application/json' ? JSON.stringify(out) : out);
    });
}).listen(num(process.argv[2]) || 8765, '127.0.0.1', function () { console.log('listening ' + this.address().port); });
