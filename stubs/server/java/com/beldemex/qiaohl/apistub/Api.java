// API stand-in for the app's backend (https://app.mall.example/api): the endpoints. Each answers
// {code, msg, data} with the data shape its caller in the app parses (the beans under
// com.beldemex.qiaohl.bean); code 1 is success, 0 a refusal, 401 "请先登录".
package com.beldemex.qiaohl.apistub;

import com.beldemex.qiaohl.apistub.Store.*;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static java.util.stream.Collectors.toList;

import static com.beldemex.qiaohl.apistub.Store.money;
import static com.beldemex.qiaohl.apistub.Store.now;

class Api {
    /**
     * Thrown anywhere below call to end the request at once. call turns it into a reply with its
     * code, its message and null data, so nothing after the throw runs.
     */
    static class Refuse extends RuntimeException {
        final int code;
        Refuse(int code, String msg) { super(msg); this.code = code; }
    }

    /**
     * One request: the trimmed form params, uploads keyed by field name, the user that call
     * resolves from the token, and the reply msg. Handlers overwrite msg before returning.
     */
    static class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, List<Upload>> files = new HashMap<>();
        User user;
        String msg = "操作成功";
        /**
         * A missing param reads as the empty string, so handlers test isEmpty() and never meet
         * null.
         */
        String p(String k) { String v = params.get(k); return v == null ? "" : v.trim(); }
        /**
         * A missing or non-numeric value gives the default. For example, page=abc with d=1 reads
         * as 1.
         */
        int i(String k, int d) { try { return Integer.parseInt(p(k)); } catch (NumberFormatException e) { return d; } }
        /**
         * Handlers that need a login call this before any other work, so an anonymous request gets
         * code 401 and changes nothing.
         */
        User need() { if (user == null) throw new Refuse(401, "请先登录"); return user; }
    }

    /**
     * Sentinel that route returns for an unknown path. It is kept apart from null, which handlers
     * return to mean success with no data.
     */
    private static final Object NONE = new Object();
    private static final SecureRandom RND = new SecureRandom();
    private final Store s;

    Api(Store s) { this.s = s; }

    /** The reply for path (after /api), or null for an unknown path. */
    Map<String, Object> call(String path, Req r) {
        // The token is resolved before routing, so every handler can read r.user. An empty token
        // leaves the user null.
        try {
            String t = r.p("token");
            r.user = t.isEmpty() ? null : s.user(s.tokens.get(t));
            // Paths match case-insensitively: /Login/Login routes as /login/login.
            String k = path.toLowerCase(Locale.ROOT);
            // A path found in s.bare answers with its stored code and no data without reaching
            // route. Code 1 takes the request's default msg, and any other code takes a fixed busy
            // message.
            Integer bare = s.bare.get(k);
            if (bare != null) return m("code", bare, "msg", bare == 1 ? r.msg : "服务器繁忙", "data", null);
            Object d = route(k, r);
            // Any Refuse thrown inside route is caught below, so a refused request still gets a
            // reply rather than null.
            return d == NONE ? null : m("code", 1, "msg", r.msg, "data", d);
        } catch (Refuse e) {
            return m("code", e.code, "msg", e.getMessage(), "data", null);
        }
    }

    private Object route(String k, Req r) {
        // Each case gives the reply's data, or null for none. It sets r.msg on the way when the
        // default success text does not fit.
        switch (k) {
            // account
            case "/login/login": return login(r);
            case "/login/register": return register(r);
            case "/login/findpass": return findpass(r, null);
            case "/pcenter/findpass": return findpass(r, r.need());
            // The openid is wx followed by the hex hash of the code, so the same code always maps
            // to the same openid. A missing code refuses first.
            case "/login/wxapplogin": return social(r, "wx" + hash(need(r, "code", "微信授权失败")), "standin-" + hash(r.p("code")));
            case "/login/qq_login": return social(r, need(r, "openid", "QQ授权失败"), r.p("access_token"));
            case "/sms/send": return smsSend(r);
            // Here a code is required, and it is checked against the last one sent to that mobile.
            case "/sms/check": { code(r, phone(r.p("mobile")), true); r.msg = "验证成功"; return null; }
            case "/user/logout": { s.tokens.remove(r.p("token")); r.msg = "已退出登录"; return null; }
            case "/pcenter/p_info": return pinfo(r);
            case "/pcenter/useredit": return useredit(r);
            case "/pcenter/changetel": return changetel(r);
            case "/pcenter/question": return feedback(r);
            case "/common/upload": return upload(r);
            // The same id and name list of markets is also embedded in /index/index.
            case "/shops/get_cate": return list(s.markets, c -> m("id", c.id, "name", c.name));
            case "/shops/postshopinfo": return openShop(r);
            case "/homepage/querybyid": return agreement("about");
            case "/common/getsetting": return agreement(r.p("types"));
            // browse
            case "/index/index": return m("bannerInfo", list(s.topBanners, this::banner), "bannerInfos", list(s.centerBanners, this::banner),
                    "shopsCate", list(s.markets, c -> m("id", c.id, "name", c.name)), "shopsInfo", list(tuiShops(), this::shop));
            case "/index/index_shop": return indexShop();
            case "/index/index_goods": return goodsPage(filter(s.goods, g -> g.hot == 1), r, null);
            case "/index/getcate": return list(s.cates, this::cate);
            // An unknown cate_id answers an empty list rather than a refusal.
            case "/index/getercate": return s.cates.stream().filter(c -> c.id.equals(r.p("cate_id"))).findFirst().map(c -> list(c.subs, this::cate)).orElse(new ArrayList<>());
            case "/index/getmarket": return list(s.markets, this::cate);
            case "/index/marketlist": return m("list", list(page(filter(s.shops, h -> h.cate.equals(r.p("cate_id"))), r), this::shop));
            // cate_id may hold several ids separated by commas. Empty lists every shop.
            case "/index/getshops": return list(page(filter(s.shops, h -> r.p("cate_id").isEmpty() || ids(r.p("cate_id")).contains(h.cate)), r), this::shop);
            case "/index/street": return m("list", list(page(shopSearch(r.p("keyword")), r), this::shop));
            case "/index/search": return search(r);
            case "/index/egoodlist": return goodsPage(filter(s.goods, g -> inCate(g, r.p("cate_id")) && has(g.title, r.p("keyword"))), r, null);
            case "/index/promote": return goodsPage(filter(s.goods, g -> g.tui == 1 && inCate(g, r.p("cate_id")) && has(g.title, r.p("keyword"))), r, null);
            // Unlike other banners, clearance banners send their id parsed as a number.
            case "/index/clearance": return goodsPage(filter(s.goods, g -> g.clear == 1 && inCate(g, r.p("cate_id")) && has(g.title, r.p("keyword"))), r,
                    list(s.clearBanners, b -> m("banner_name", b.title, "id", Integer.parseInt(b.id), "image", s.img(b.image))));
            // Without a login, the keyword history is an empty list rather than a 401.
            case "/index/index_search": return m("shopKeywords", s.keywords, "userKeywords", r.user == null ? new ArrayList<>() : history(r.user));
            case "/index/del_keywords": { s.history.remove(r.need().id); r.msg = "已清空搜索记录"; return null; }
            case "/index/goodsinfo": return goodsInfo(r);
            case "/index/goodspllist": return m("list", list(page(filter(s.comments, c -> (r.p("product_id").isEmpty() || c.goods.equals(r.p("product_id")))
                    && (r.p("shop_id").isEmpty() || s.goods(c.goods).shop.equals(r.p("shop_id")))), r), this::comment));
            case "/index/shopinfo": return shopInfo(r);
            // need() runs before msg is set, so an anonymous call gets 401. goodsId refuses an
            // unknown goods id before mark stores it.
            case "/index/collectiongoods": { r.need(); r.msg = "收藏成功"; return mark(s.favGoods, r, goodsId(r.p("goods_id"))); }
            case "/index/collectionshop": { r.need(); r.msg = "关注成功"; return mark(s.favShops, r, shopId(r.p("shop_id"))); }
            // The delete cases accept either the entry id or the target id.
            case "/pcenter/delprouduct": return unmark(s.favGoods, r, r.p("product_id"), "已取消收藏");
            case "/pcenter/delshops": return unmark(s.favShops, r, r.p("shop_id"), "已取消关注");
            case "/pcenter/delfoot": return unmark(s.footprints, r, r.p("good_id"), "已删除");
            case "/pcenter/goodslist": return m("list", list(page(mine(s.favGoods, r), r), f -> goodsMark(f, "product_id", true)));
            case "/pcenter/fgoodslist": return m("list", list(page(mine(s.footprints, r), r), f -> goodsMark(f, "goods_id", false)));
            case "/pcenter/shoplist": return m("list", list(page(mine(s.favShops, r), r), this::shopMark));
            // logistics
            case "/index/startwllist": return routes(r, true);
            // namewllist answers exactly like endwllist.
            case "/index/endwllist": case "/index/namewllist": return routes(r, false);
            // Start and end are matched as substrings of province+city+area joined together, so a
            // city alone matches every route from or to it. Empty values match all routes.
            case "/index/wuliulist": return m("list", list(page(filter(s.routes, x -> (x.ps + x.cs + x.as).contains(r.p("area_start"))
                    && (x.pe + x.ce + x.ae).contains(r.p("area_end")) && matches(x, r.p("keyword"))), r), this::route));
            case "/index/wuliuinfo": return wuliuinfo(r);
            // addresses
            case "/pcenter/addresslist": return list(addrs(r.need()), this::addr);
            case "/pcenter/add_address": return saveAddress(r, false);
            case "/pcenter/edit_address": return saveAddress(r, true);
            case "/pcenter/del_address": return delAddress(r);
            case "/pcenter/default_address": { setDefault(address(r.need(), r.p("id"))); r.msg = "设置成功"; return null; }
            // cart
            case "/cart/add_cart": return addCart(r);
            case "/cart/cart": return cartData(r.need(), false);
            // Any choose value other than "1" unselects the line.
            case "/cart/choose_cart": { cartItem(r).choose = "1".equals(r.p("choose")) ? 1 : 0; return null; }
            case "/cart/chooses_cart": {
                User u = r.need();
                // Sets the choose flag on every cart line of this user whose goods belong to
                // shop_id.
                for (CartItem c : s.cart) if (c.user == u.id && s.goods(c.goods).shop.equals(r.p("shop_id"))) c.choose = "1".equals(r.p("choose")) ? 1 : 0;
                return null;
            }
            case "/cart/set_cart": return setCart(r);
            case "/cart/del_cart": {
                User u = r.need();
                // cart_id is a comma list. The request refuses only when none of the ids matched
                // one of this user's lines.
                check(s.cart.removeIf(c -> c.user == u.id && ids(r.p("cart_id")).contains(str(c.id))), "购物车商品不存在"); r.msg = "删除成功";
                return null;
            }
            // orders
            case "/order/order": return cartData(r.need(), true);
            case "/order/add_order": return addOrder(r);
            case "/order/just_buy": return justBuy(r);
            case "/pcenter/weiorderlists": return m("list", list(page(groups(r.need()), r), this::group));
            case "/pcenter/orderlists": return orderLists(r);
            case "/pcenter/weiorderinfo": {
                User u = r.need();
                List<Order> os = filter(s.orders, o -> o.user == u.id && o.order_num.equals(r.p("order_num")));
                return os.isEmpty() ? null : group(os); // no such order answers no data
            }
            case "/pcenter/orderinfo": return findOrder(r, "p_id").map(this::flat).orElse(null); // no such order answers no data
            case "/order/weidel_order": return cancel(r, true);
            case "/order/del_order": return cancel(r, false);
            case "/order/delorders": {
                // Deleting is allowed only for cancelled orders (-1) or orders at state 3 or
                // later.
                Order o = order(r, "order_id");
                check(o.state == -1 || o.state >= 3, "当前订单不能删除"); s.orders.remove(o); r.msg = "删除成功"; return null;
            }
            case "/pcenter/is_get": {
                Order o = order(r, "p_id");
                // Only a shipped order (2) can be confirmed. It moves to 3, the only state in
                // which lines can be commented.
                check(o.state == 2, "当前订单不能确认收货"); o.state = 3; r.msg = "确认收货成功"; return null;
            }
            case "/pcenter/backgoods": return afterSales(r);
            case "/pcenter/notbackgoods": return cancelAfterSales(r);
            case "/pcenter/refundorderinfo": return refundInfo(r);
            case "/pcenter/goodspl": return comment(r);
            case "/pay/alipay": return pay(r, false);
            case "/pay/wxpay": return pay(r, true);
            default: return NONE;
        }
    }

    // ---- helpers ----
    static Map<String, Object> m(Object... kv) {
        // Arguments alternate a String key and its value. LinkedHashMap keeps the JSON keys in the
        // given order.
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }
    static <T> List<Object> list(Collection<T> l, Function<T, Object> f) { return l.stream().map(f).collect(toList()); }
    static <T> List<T> filter(Collection<T> l, Predicate<T> p) { return l.stream().filter(p).collect(toList()); }
    static <T> List<T> page(List<T> l, Req r) {
        // page is 1-based and page_size defaults to 10. A page below 1 counts as 1, and a size
        // below 1 counts as 1. Example: page=3, page_size=10 on 25 items gives from=20 and items
        // 20..24, while page=4 gives from=30 ≥ 25 and an empty list.
        int size = r.i("page_size", 10), from = Math.max(r.i("page", 1) - 1, 0) * Math.max(size, 1);
        // The slice is copied into a new list, so the page does not stay a view of the source
        // list.
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + Math.max(size, 1))));
    }
    static Refuse no(String msg) { return new Refuse(0, msg); }
    static void check(boolean ok, String msg) { if (!ok) throw no(msg); }
    static String str(Object o) { return String.valueOf(o); }
    /**
     * Case-insensitive substring test. An empty keyword matches everything, a null text included.
     */
    static boolean has(String text, String kw) { return kw.isEmpty() || text != null && text.toLowerCase(Locale.ROOT).contains(kw.toLowerCase(Locale.ROOT)); }
    /**
     * Splits a comma list into a set and drops blanks. For example, "3, 5,,3" gives {3, 5}.
     */
    static Set<String> ids(String csv) { return Arrays.stream(csv.split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toSet()); }
    static String hash(String v) { return Integer.toHexString(v.hashCode()); }
    static String need(Req r, String k, String msg) { check(!r.p(k).isEmpty(), msg); return r.p(k); }
    /**
     * Accepts exactly 11 digits starting with 1 and refuses anything else.
     */
    static String phone(String t) { check(t.matches("1\\d{10}"), "手机号格式不正确"); return t; }
    List<String> imgs(Collection<String> l) { return l.stream().map(s::img).collect(toList()); }
    List<String> split(String csv) { return imgs(Arrays.stream(csv.split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(toList())); }
    /**
     * Empty or "0" means any category. Otherwise a goods matches its own category or the top
     * category that s.topCate gives for it.
     */
    boolean inCate(Goods g, String cate) { return cate.isEmpty() || cate.equals("0") || cate.equals(g.cate) || cate.equals(s.topCate(g.cate)); }

    // ---- account ----
    private String token(User u) {
        // Each login makes a new random 32-hex token mapped to the user id. Earlier tokens of the
        // user stay in the map until /user/logout removes one.
        String t = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(t, u.id);
        return t;
    }

    private Object login(Req r) {
        // Checks run in order (missing tel, missing password, unknown tel, wrong password), so the
        // first failure decides the message.
        need(r, "tel", "请输入手机号"); need(r, "password", "请输入密码");
        User u = s.userByTel(r.p("tel"));
        check(u != null, "该手机号未注册"); check(r.p("password").equals(u.password), "密码错误"); r.msg = "登录成功"; return token(u);
    }

    private void password(Req r) {
        // The password needs at least 6 characters and must equal repassword.
        check(r.p("password").length() >= 6, "密码不能少于6位"); check(r.p("password").equals(r.p("repassword")), "两次输入的密码不一致");
    }

    /** Checks the SMS code sent as captcha or code; only when one is sent, unless required. */
    private void code(Req r, String mobile, boolean required) {
        // captcha wins over code when both are sent.
        String c = r.p("captcha").isEmpty() ? r.p("code") : r.p("captcha");
        if (c.isEmpty()) { check(!required, "请输入验证码"); return; }
        String[] sent = s.sms.get(mobile);
        // The stored pair is the code and its send time in ms. A code older than 600000 ms (10
        // minutes) is refused before the values are compared.
        check(sent != null, "请先获取验证码"); check(System.currentTimeMillis() - Long.parseLong(sent[1]) < 600_000, "验证码已过期");
        check(sent[0].equals(c), "验证码错误");
    }

    private Object register(Req r) {
        String tel = phone(r.p("tel"));
        check(s.userByTel(tel) == null, "该手机号已注册");
        password(r);
        // required is false, so registering without any code passes, while a code that is sent
        // must match.
        code(r, tel, false);
        User u = new User();
        // The default name ends with the last four digits of the phone, and hlid is HL followed by
        // 100000 plus the id, so id 42 gives HL100042.
        u.id = s.next(); u.tel = tel; u.password = r.p("password"); u.name = "用户" + tel.substring(7); u.hlid = "HL" + (100000 + u.id);
        u.img = "grey.png"; u.openid = r.p("openid").isEmpty() ? null : r.p("openid"); s.users.add(u); r.msg = "注册成功";
        // The openid and access_token sent are echoed back. A stored openid links this user to
        // later social sign-ins.
        return m("token", token(u), "is_register", 1, "openid", u.openid, "access_token", r.p("access_token"));
    }

    private Object findpass(Req r, User u) {
        String tel = need(r, "tel", "请输入手机号");
        // Without a signed-in user the account is looked up by tel. With one, tel must be that
        // user's own number.
        if (u == null) check((u = s.userByTel(tel)) != null, "该手机号未注册");
        else check(tel.equals(u.tel), "手机号与当前账号不一致");
        password(r);
        code(r, tel, true);
        u.password = r.p("password"); r.msg = "密码修改成功"; return null;
    }

    /** WeChat/QQ sign-in is not rebuilt: the openid comes from the code; a linked user logs in. */
    private Object social(Req r, String openid, String accessToken) {
        // Only a user whose stored openid matches gets a token. Otherwise is_register is 0, the
        // token is null, and the openid comes back for a following register call.
        User u = s.users.stream().filter(x -> openid.equals(x.openid)).findFirst().orElse(null);
        r.msg = u == null ? "请绑定手机号" : "登录成功";
        return m("is_register", u == null ? 0 : 1, "token", u == null ? null : token(u), "openid", openid, "access_token", accessToken);
    }

    private Object smsSend(Req r) {
        String mobile = phone(r.p("mobile")), event = r.p("event");
        User u = s.userByTel(mobile);
        // The event decides which state of the number is allowed: changepwd needs a registered
        // number, while changemobile and every other event need an unused one.
        if (event.equals("changepwd")) check(u != null, "该手机号未注册");
        else if (event.equals("changemobile")) check(u == null, "该手机号已被使用");
        else check(u == null, "该手机号已注册");
        // The code has 4 to 6 digits and no leading zero. len 4 gives low=1000 and a value in
        // 1000..9999, and len 6 gives 100000..999999.
        int len = 4 + RND.nextInt(3), low = (int) Math.pow(10, len - 1);
        String c = str(low + RND.nextInt(9 * low));
        // A new send replaces the previous code for that mobile and restarts its 10-minute window.
        s.sms.put(mobile, new String[]{c, str(System.currentTimeMillis())});
        ApiServer.LAST_SMS.put(mobile, c);
        System.out.println("[sms] " + mobile + " -> " + c);
        r.msg = "验证码已发送"; return null;
    }

    private Object pinfo(Req r) {
        User u = r.need();
        // newinfo describes the user's order with the highest id, showing its first line's image.
        // pay_time is always 0.
        Order last = s.orders.stream().filter(o -> o.user == u.id).max(Comparator.comparingInt(o -> o.id)).orElse(null);
        // The counts go out as strings, and the hot-goods list is paged by the request's page
        // params.
        return m("count", m("count_favorg", str(mine(s.favGoods, r).size()), "count_focus", str(mine(s.favShops, r).size()),
                        "count_hist", str(mine(s.footprints, r).size())),
                "list", list(page(filter(s.goods, g -> g.hot == 1), r), this::hot),
                "p_info", m("hlid", u.hlid, "user_id", str(u.id), "user_img", s.img(u.img), "user_name", u.name, "tel", u.tel),
                "newinfo", last == null ? null : m("order_num", last.order_num, "order_state", str(last.state), "pay_time", 0,
                        "image", s.img(last.items.get(0).image)));
    }

    private Object useredit(Req r) {
        User u = r.need();
        String img = r.p("user_img"), name = r.p("user_name");
        // At least one of image and name must be sent. An empty field keeps the old value.
        check(!img.isEmpty() || !name.isEmpty(), "没有要修改的内容"); check(name.length() <= 20, "昵称不能超过20个字");
        if (!img.isEmpty()) u.img = img;
        if (!name.isEmpty()) u.name = name;
        r.msg = "修改成功"; return null;
    }

    private Object changetel(Req r) {
        User u = r.need();
        // tel must equal the current number and newtel must be unused. The optional SMS code is
        // checked against the new number.
        check(r.p("tel").equals(u.tel), "原手机号不正确");
        String tel = phone(r.p("newtel"));
        check(s.userByTel(tel) == null, "该手机号已被使用");
        code(r, tel, false);
        u.tel = tel; r.msg = "手机号修改成功"; return null;
    }

    private Object feedback(Req r) {
        User u = r.need();
        Map<String, String> f = new LinkedHashMap<>();
        f.put("user", str(u.id));
        // The images param is stored as the raw comma string.
        f.put("content", need(r, "content", "请输入反馈内容"));
        f.put("images", r.p("images"));
        s.feedback.add(f); r.msg = "提交成功，感谢您的反馈"; return null;
    }

    private Object openShop(Req r) {
        User u = r.need();
        Map<String, String> a = new LinkedHashMap<>();
        a.put("user", str(u.id));
        // Every listed field is required and checked in this order, so the first missing one
        // decides the message. After that, tel is checked and the ID number must be 15 digits, or
        // 17 digits plus a digit or X.
        String[][] fields = {{"tel", "请输入手机号"}, {"name", "请输入店铺名称"}, {"truename", "请输入真实姓名"}, {"idcard", "请输入身份证号"},
                {"category", "请选择主营类目"}, {"shop_image", "请上传店铺头像"}, {"idcard_true", "请上传身份证正面照"}, {"idcard_back", "请上传身份证反面照"},
                {"idcard_with", "请上传手持身份证照"}, {"yyzz_images", "请上传营业执照"}};
        for (String[] f : fields) a.put(f[0], need(r, f[0], f[1]));
        phone(a.get("tel"));
        check(a.get("idcard").matches("\\d{15}|\\d{17}[\\dXx]"), "身份证号格式不正确");
        s.shopApplications.add(a); r.msg = "提交成功，请等待审核"; return null;
    }

    private Object upload(Req r) {
        // Files under the field "file" are used. When that field is absent, the files of every
        // field are taken together.
        List<Upload> fs = r.files.getOrDefault("file", r.files.values().stream().flatMap(List::stream).collect(toList()));
        check(!fs.isEmpty(), "请选择要上传的文件");
        List<String> urls = new ArrayList<>();
        for (Upload f : fs) {
            // Keeps the last 1-to-5-character extension, or nothing. "IMG.PNG" gives ".png" after
            // lowercasing, "a.tar.gz" gives ".gz", and "photo" gives "" and so ".jpg".
            String ext = f.name.replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1");
            String name = s.next() + (ext.isEmpty() ? ".jpg" : ext.toLowerCase(Locale.ROOT));
            s.uploads.put(name, f);
            urls.add(s.root + "/uploads/" + name);
        }
        // url and fullurl carry the same comma-joined list of URLs.
        r.msg = "上传成功"; return m("url", String.join(",", urls), "fullurl", String.join(",", urls));
    }

    private Object agreement(String type) {
        String html = s.agreements.get(type);
        // The stored HTML for the type is the reply's data itself. An unknown type refuses.
        check(html != null, "内容不存在"); return html;
    }

    // ---- browse ----
    private Map<String, Object> cate(Cate c) { return m("id", c.id, "name", c.name, "image", s.img(c.image), "bgcolor", "0"); }
    private Map<String, Object> banner(Banner b) {
        return m("id", b.id, "image_url", s.img(b.image), "shop_id", b.shop_id, "title", b.title, "type", b.type);
    }
    /** One shape for ShopInfo, ShopsInfo and ShopDetailShopInfo. */
    private Map<String, Object> shop(Shop h) {
        // logo and banner images pass through s.img. isTui is "1" or the empty string.
        return m("id", h.id, "name", h.name, "logo", s.img(h.logo), "logo_url", s.img(h.logo), "star", h.star, "tel", h.tel, "address_detail", h.address,
                "latitude", h.lat, "longitude", h.lng, "leimu_title", h.leimu, "banner", imgs(h.banner), "isTui", h.tui == 1 ? "1" : "");
    }
    private Map<String, Object> hot(Goods g) {
        // The goods-card shape that every goods list, recommendation and page uses.
        return m("id", g.id, "title", g.title, "image", s.img(g.image), "image_url", s.img(g.image), "market_price", g.market, "sales_price", g.price);
    }
    private List<Shop> tuiShops() { return filter(s.shops, h -> h.tui == 1); }

    private Object indexShop() {
        List<Shop> l = tuiShops();
        List<Object> pages = new ArrayList<>();
        // Splits recommended shops into pages of four, so 9 shops give pages of 4, 4 and 1.
        for (int i = 0; i < l.size(); i += 4) pages.add(list(l.subList(i, Math.min(l.size(), i + 4)), this::shop));
        return pages;
    }

    private Object goodsPage(List<Goods> l, Req r, List<Object> banner) {
        List<Object> p = list(page(l, r), this::hot);
        // list and goodsList hold the same page. The banner defaults to an empty list.
        return m("list", p, "goodsList", p, "banner", banner == null ? new ArrayList<>() : banner);
    }

    private List<Shop> shopSearch(String kw) {
        return filter(s.shops, h -> has(h.name, kw) || has(String.join(",", h.leimu), kw) || has(h.address, kw) || has(h.street, kw));
    }

    private Object search(Req r) {
        String kw = r.p("keyword");
        // History is recorded only for a signed-in user searching a keyword on page 1, so paging
        // does not reorder it.
        if (r.user != null && !kw.isEmpty() && r.i("page", 1) == 1) {
            List<String> h = s.history.computeIfAbsent(r.user.id, k -> new ArrayList<>());
            // The keyword moves to the front. When an 11th entry arrives, the oldest at index 10
            // is dropped, so 10 are kept.
            h.remove(kw); h.add(0, kw);
            if (h.size() > 10) h.remove(10);
        }
        // type 1 searches shops. Any other type searches goods by title or by their shop's name.
        if (r.p("type").equals("1")) {
            List<Object> p = list(page(shopSearch(kw), r), this::shop);
            return m("shopList", p, "list", p, "tuiShopsList", list(tuiShops(), this::shop));
        }
        return goodsPage(filter(s.goods, g -> has(g.title, kw) || has(s.shop(g.shop).name, kw)), r, null);
    }

    private List<Object> history(User u) {
        List<String> h = s.history.getOrDefault(u.id, new ArrayList<>());
        List<Object> out = new ArrayList<>();
        // The entry ids are positions 1..n in the newest-first list, not stored ids.
        for (int i = 0; i < h.size(); i++) out.add(m("id", str(i + 1), "keywords", h.get(i), "user_id", str(u.id)));
        return out;
    }

    private Object goodsInfo(Req r) {
        Goods g = s.goods(r.p("goods_id"));
        // Every view counts, anonymous ones included.
        check(g != null, "商品不存在"); g.look++;
        Shop h = s.shop(g.shop);
        User u = r.user;
        if (u != null) {
            // Removing the old footprint first lets mark insert a fresh one at the front, so
            // footprints stay newest first.
            s.footprints.removeIf(f -> f.user == u.id && f.target.equals(g.id));
            mark(s.footprints, r, g.id);
        }
        Map<String, Object> info = hot(g), shop = shop(h); // specTableList non-empty = choose a spec
        info.putAll(m("shop_id", g.shop, "shop_name", h.name, "category_id", g.cate, "goods_images", imgs(g.images), "sales", str(g.sales),
                "stock", str(s.stock(g, "")), "server", g.server, "goods_server", Arrays.asList(g.server.split(",")), "desc", g.desc.replace("{root}", s.root),
                "specTableList", g.specs.isEmpty() ? "" : "规格", "goods_specLists", list(g.specs, p -> m("image", s.img(p.image == null ? g.image : p.image),
                        "market_price", p.market, "sales", str(p.sales), "sales_price", p.price, "stock", str(p.stock), "value", Arrays.asList(p.name)))));
        // count is the number of goods this shop has, sent as a string.
        shop.put("count", str(filter(s.goods, x -> x.shop.equals(h.id)).size()));
        // Recommendations are other goods of the same shop, or else other hot goods, capped at
        // six.
        List<Goods> tui = filter(s.goods, x -> x.shop.equals(g.shop) && x != g);
        if (tui.isEmpty()) tui = filter(s.goods, x -> x.hot == 1 && x != g);
        return m("is_cang", u != null && !filter(s.favGoods, f -> f.user == u.id && f.target.equals(g.id)).isEmpty() ? "1" : "0",
                "goodsInfo", info,
                "shopInfo", shop, "goodsTui", list(tui.subList(0, Math.min(6, tui.size())), this::hot));
    }

    private Map<String, Object> comment(Comment c) {
        return m("id", c.id, "content", c.content, "star", str(c.star), "image", imgs(c.images), "user_id", c.user, "user_img", s.img(c.img),
                "createtime", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date(c.time * 1000)));
    }

    private Object shopInfo(Req r) {
        Shop h = s.shop(r.p("shop_id"));
        check(h != null, "店铺不存在");
        List<Goods> l = filter(s.goods, g -> g.shop.equals(h.id) && has(g.title, r.p("keyword")));
        // Prices compare as BigDecimal, so "9.90" sorts below "10" where a text comparison would
        // not.
        Comparator<Goods> price = Comparator.comparing(g -> new BigDecimal(g.price));
        int order = r.i("order", 0); // 1 sales, 2 newest, 3 price up, 4 price down
        if (order == 1) l.sort(Comparator.comparingInt(g -> -g.sales));
        // Newest means the highest numeric goods id first.
        if (order == 2) l.sort(Comparator.comparingInt(g -> -Integer.parseInt(g.id)));
        if (order == 3) l.sort(price);
        if (order == 4) l.sort(price.reversed());
        // is_focus is "1" only for a signed-in user who follows this shop.
        boolean focus = r.user != null && !filter(s.favShops, f -> f.user == r.user.id && f.target.equals(h.id)).isEmpty();
        return m("list", m("shopInfo", shop(h), "is_focus", focus ? "1" : "0", "goodsLsit", list(page(l, r), this::hot)));
    }

    // ---- favourites, follows, footprints ----
    private String goodsId(String id) { check(s.goods(id) != null, "商品不存在"); return id; }
    private String shopId(String id) { check(s.shop(id) != null, "店铺不存在"); return id; }
    /**
     * Needs a login and keeps the user's own entries in list order.
     */
    private List<Mark> mine(List<Mark> l, Req r) { User u = r.need(); return filter(l, f -> f.user == u.id); }

    private Object mark(List<Mark> l, Req r, String target) {
        User u = r.need();
        // An entry is added only when the user has none for this target, so repeated calls are
        // harmless. The new entry goes to the front, and the answer is always 1.
        if (l.stream().noneMatch(f -> f.user == u.id && f.target.equals(target))) {
            Mark f = new Mark();
            f.id = s.next(); f.user = u.id; f.target = target; f.time = now(); l.add(0, f);
        }
        return 1;
    }

    /** Removes by entry id or by target id (the app sends either). */
    private Object unmark(List<Mark> l, Req r, String id, String msg) {
        User u = r.need();
        // Refuses when nothing matched.
        check(l.removeIf(f -> f.user == u.id && (str(f.id).equals(id) || f.target.equals(id))), "记录不存在"); r.msg = msg; return null;
    }

    private Object goodsMark(Mark f, String idKey, boolean fav) {
        Goods g = s.goods(f.target);
        // Favourites also carry goods and switch set to 1. Footprints key the goods id as goods_id
        // instead of product_id.
        Map<String, Object> x = m("id", str(f.id), idKey, g.id, "good_image", s.img(g.image), "good_name", g.title, "sales_price", g.price, "specList", "");
        if (fav) { x.put("goods", 1); x.put("switch", 1); }
        return x;
    }

    private Object shopMark(Mark f) {
        Shop h = s.shop(f.target);
        return m("id", str(f.id), "shop_id", h.id, "shop_image", s.img(h.logo), "shop_name", h.name);
    }

    // ---- logistics ----
    private boolean matches(Route x, String kw) {
        Company c = company(x);
        // The keyword is matched against the company name, or against the joined start or end
        // place together with that side's name.
        return has(c.name, kw) || has(x.ps + x.cs + x.as + x.start_name, kw) || has(x.pe + x.ce + x.ae + x.end_name, kw);
    }
    /**
     * Drops the province when it equals the city, so ("上海","上海","浦东") gives "上海浦东" and
     * ("广东","广州","天河") gives "广东广州天河".
     */
    private static String place(String province, String city, String area) { return (province.equals(city) ? "" : province) + city + area; }
    private Company company(Route x) { return s.companies.stream().filter(c -> c.id.equals(x.com)).findFirst().get(); }

    /** One shape for every list of routes (province, city, area and company pickers, route lists). */
    private Map<String, Object> route(Route x) {
        Company c = company(x);
        // images is the company's first image only, whereas wuliuinfo sends all of them.
        return m("id", x.id, "com_name", c.name, "logoimage", s.img(c.logo), "images", s.img(c.images.get(0)),
                "province_start", x.ps, "city_start", x.cs, "area_start", x.as, "province_end", x.pe, "city_end", x.ce, "area_end", x.ae,
                "start_name", x.start_name, "start_tel", x.start_tel, "end_name", x.end_name, "end_tel", x.end_tel,
                "latitude", x.lat, "longitude", x.lng);
    }

    /** Filters by the start (or end) province/city/area and keyword. With only a province it
     *  lists its cities, with a city its areas, with nothing its provinces (one route each). */
    private Object routes(Req r, boolean start) {
        // The start or end columns are chosen by the start flag, so one method serves both
        // pickers.
        String w = start ? "_start" : "_end", pv = r.p("province" + w), ct = r.p("city" + w), ar = r.p("area" + w), kw = r.p("keyword");
        Function<Route, String[]> f = x -> start ? new String[]{x.ps, x.cs, x.as} : new String[]{x.pe, x.ce, x.ae};
        List<Route> l = filter(s.routes, x -> (pv.isEmpty() || pv.equals(f.apply(x)[0])) && (ct.isEmpty() || ct.equals(f.apply(x)[1]))
                && (ar.isEmpty() || ar.equals(f.apply(x)[2])) && matches(x, kw));
        // level picks the place column to deduplicate. A given area, or a keyword with no province
        // and no city, gives -1 and keeps every match. A city gives 2 (one route per area), a
        // province 1 (one per city), and nothing 0 (one per province).
        int level = !ar.isEmpty() || (!kw.isEmpty() && pv.isEmpty() && ct.isEmpty()) ? -1 : !ct.isEmpty() ? 2 : !pv.isEmpty() ? 1 : 0;
        if (level >= 0) {
            Set<String> seen = new HashSet<>();
            // seen.add is false for a repeat, so only the first route of each place stays. With
            // province_start=P alone, that is the first route of each start city in P.
            l = filter(l, x -> seen.add(f.apply(x)[level]));
        }
        // the end and company lists carry the end place alone: the app reads the start place first;
        // no route found answers no data
        if (l.isEmpty()) return null;
        return m("list", list(l, x -> { Map<String, Object> o = route(x); if (!start) o.putAll(m("province_start", "", "city_start", "", "area_start", "")); return o; }));
    }

    private Object wuliuinfo(Req r) {
        // all lists every route of the same company that starts in the same area, this one
        // included. start_jd and start_wd carry the longitude and latitude.
        Route x = s.routes.stream().filter(y -> y.id.equals(r.p("id"))).findFirst().orElseThrow(() -> no("物流信息不存在"));
        Company c = company(x);
        return m("id", x.id, "com_name", c.name, "logoimage", s.img(c.logo), "images", imgs(c.images), "people_name", c.people, "fuwu_tel", c.tel,
                "area_start", place(x.ps, x.cs, x.as), "area_end", place(x.pe, x.ce, x.ae), "start_name", x.start_name, "start_tel", x.start_tel,
                "start_jd", x.lng, "start_wd", x.lat, "end_name", x.end_name, "end_tel", x.end_tel,
                "all", list(filter(s.routes, y -> y.com.equals(x.com) && y.as.equals(x.as)),
                        y -> m("area_end", place(y.pe, y.ce, y.ae), "end_name", y.end_name, "end_tel", y.end_tel)));
    }

    // ---- addresses ----
    private List<Address> addrs(User u) { return filter(s.addresses, a -> a.user == u.id); }
    private Address address(User u, String id) {
        // Only the user's own addresses can be found, so another user's id refuses as unknown.
        return addrs(u).stream().filter(a -> str(a.id).equals(id)).findFirst().orElseThrow(() -> no("地址不存在"));
    }
    /**
     * Leaves exactly one of the owner's addresses marked default.
     */
    private void setDefault(Address a) { addrs(s.user(a.user)).forEach(x -> x.is_default = x == a ? 1 : 0); }
    Map<String, Object> addr(Address a) {
        return a == null ? null : m("id", a.id, "user_id", a.user, "name", a.name, "mobile", a.mobile, "pca_name", a.pca_name, "address", a.address,
                "is_default", a.is_default, "createtime", (int) a.time);
    }

    private Object saveAddress(Req r, boolean edit) {
        User u = r.need();
        // An edit looks the address up first, so an unknown id refuses before the fields are
        // validated.
        Address a = edit ? address(u, r.p("id")) : new Address();
        need(r, "name", "请输入收货人");
        check(r.p("mobile").matches("1\\d{10}"), "请输入正确的手机号");
        need(r, "pca_name", "请选择所在地区"); need(r, "address", "请输入详细地址"); a.name = r.p("name"); a.mobile = r.p("mobile");
        a.pca_name = r.p("pca_name"); a.address = r.p("address"); a.time = now();
        if (!edit) {
            a.id = s.next(); a.user = u.id; s.addresses.add(a);
        }
        // A user's only address becomes default on its own. is_default=1 makes this address the
        // only default, "0" clears its flag, and any other value keeps the current flag.
        if (r.p("is_default").equals("1") || addrs(u).size() == 1) setDefault(a);
        else if (r.p("is_default").equals("0")) a.is_default = 0;
        r.msg = edit ? "修改成功" : "添加成功"; return null;
    }

    private Object delAddress(Req r) {
        User u = r.need();
        Address a = address(u, r.p("id"));
        s.addresses.remove(a);
        List<Address> rest = addrs(u);
        // Deleting the default makes the first remaining address the default.
        if (a.is_default == 1 && !rest.isEmpty()) setDefault(rest.get(0));
        r.msg = "删除成功"; return null;
    }

    // ---- cart ----
    private String specName(Goods g, String name) {
        // Goods without specs always use the empty spec name. Otherwise the name must be one of
        // the goods' specs.
        if (g.specs.isEmpty()) return "";
        check(s.spec(g, name) != null, "请选择规格"); return name;
    }

    private CartItem cartItem(Req r) {
        User u = r.need();
        return s.cart.stream().filter(c -> c.user == u.id && str(c.id).equals(r.p("cart_id"))).findFirst().orElseThrow(() -> no("购物车商品不存在"));
    }

    private Object addCart(Req r) {
        User u = r.need();
        Goods g = s.goods(r.p("product_id"));
        check(g != null, "商品不存在");
        String spec = specName(g, r.p("ggname"));
        int n = r.i("number", 0);
        check(n > 0, "请选择数量");
        CartItem c = s.cart.stream().filter(x -> x.user == u.id && x.goods.equals(g.id) && x.spec.equals(spec)).findFirst().orElse(null);
        // The stock check counts what is already in the cart for the same goods and spec: with 3
        // there, adding 2 needs a stock of at least 5. Repeated adds grow one line.
        check(n + (c == null ? 0 : c.number) <= s.stock(g, spec), "库存不足");
        if (c == null) {
            c = new CartItem(); c.id = s.next(); c.user = u.id; c.goods = g.id; c.spec = spec; c.time = now(); s.cart.add(c);
        }
        // Answers the number of the user's cart lines, not the item count, and always selects the
        // line.
        c.number += n; c.choose = 1; r.msg = "加入购物车成功"; return filter(s.cart, x -> x.user == u.id).size();
    }

    private Object setCart(Req r) {
        CartItem c = cartItem(r);
        Goods g = s.goods(c.goods);
        // types "1" adds one within stock. Any other value removes one, but never below 1.
        if (r.p("types").equals("1")) {
            check(c.number + 1 <= s.stock(g, c.spec), "库存不足"); c.number++;
        } else {
            check(c.number > 1, "商品数量不能少于1");
            c.number--;
        }
        return c.number;
    }

    /** ShopCarResultBean: {info: {shopId: [ShopCarGoodsInfo]}, total (chosen items), address}. */
    private Object cartData(User u, boolean chosenOnly) {
        // total sums price × number over chosen lines only. For example, 2 × "12.50" and 1 × "3"
        // give 28.00 before money formats it.
        List<CartItem> items = filter(s.cart, c -> c.user == u.id && (!chosenOnly || c.choose == 1));
        // Lines are grouped under their shop id in first-seen order.
        Map<String, List<Object>> info = new LinkedHashMap<>();
        BigDecimal total = BigDecimal.ZERO;
        for (CartItem c : items) {
            Goods g = s.goods(c.goods);
            Shop h = s.shop(g.shop);
            String price = s.price(g, c.spec);
            info.computeIfAbsent(h.id, k -> new ArrayList<>()).add(m("id", str(c.id), "choose", c.choose, "product_id", g.id, "title", g.title,
                    "ggname", c.spec, "image", s.img(s.image(g, c.spec)), "number", c.number, "price", price, "shop_id", h.id, "shop_name", h.name));
            if (c.choose == 1) total = total.add(new BigDecimal(price).multiply(BigDecimal.valueOf(c.number)));
        }
        // address is the user's default address, or null when there is none.
        Address a = addrs(u).stream().filter(x -> x.is_default == 1).findFirst().orElse(null);
        return m("info", info, "total", money(total), "address", addr(a));
    }

    // ---- orders ----
    private static class Line {
        final Goods g; final String spec; final int n;
        Line(Goods g, String spec, int n) { this.g = g; this.spec = spec; this.n = n; }
    }

    private String createOrders(User u, List<Line> lines, Req r) {
        // Every check runs before anything is written: non-empty lines, an address of this user,
        // pay_type 1 or 2, and stock.
        check(!lines.isEmpty(), "请选择商品");
        Address a = address(u, need(r, "add_id", "请选择收货地址"));
        check(r.p("pay_type").matches("[12]"), "请选择支付方式");
        Map<String, Integer> want = new HashMap<>();
        // Quantities are summed per goods and spec first, so lines of 3 and 4 for the same spec
        // need a stock of 7.
        for (Line l : lines) want.merge(l.g.id + "/" + l.spec, l.n, Integer::sum);
        for (Line l : lines) check(want.get(l.g.id + "/" + l.spec) <= s.stock(l.g, l.spec), l.g.title + " 库存不足");
        // One checkout shares one order_num, with one order per shop created on first use.
        String num = s.orderNum();
        Map<String, Order> byShop = new LinkedHashMap<>();
        for (Line l : lines) {
            Order o = byShop.computeIfAbsent(l.g.shop, shop -> {
                Order x = new Order();
                x.id = s.next(); x.user = u.id; x.shop = shop; x.order_num = num; x.pay_type = r.p("pay_type"); x.beizhu = r.p("beizhu");
                // The address is copied through a Gson round trip, so later edits to the address
                // book leave the order's address unchanged.
                x.time = now(); x.addr = ApiServer.GSON.fromJson(ApiServer.GSON.toJson(a), Address.class); s.orders.add(x); return x;
            });
            Item it = new Item();
            it.id = s.next(); it.goods = l.g.id; it.spec = l.spec; it.number = l.n; it.price = s.price(l.g, l.spec); it.title = l.g.title;
            it.image = s.image(l.g, l.spec); o.items.add(it);
            // Stock is taken at order time. Cancelling gives it back.
            s.addStock(l.g, l.spec, -l.n);
        }
        r.msg = "下单成功"; return num;
    }

    private Object addOrder(Req r) {
        User u = r.need();
        Set<String> ids = ids(r.p("cart_id"));
        List<CartItem> cs = filter(s.cart, c -> c.user == u.id && ids.contains(str(c.id)));
        String num = createOrders(u, cs.stream().map(c -> new Line(s.goods(c.goods), c.spec, c.number)).collect(toList()), r);
        // Cart lines are removed only after createOrders returns; any refusal throws before this
        // line.
        s.cart.removeAll(cs);
        return m("order_num", num);
    }

    private Object justBuy(Req r) {
        User u = r.need();
        // Only the first id of a comma list in product_id is used.
        Goods g = s.goods(r.p("product_id").split(",")[0]);
        check(g != null, "商品不存在");
        int n = r.i("number", 0);
        check(n > 0, "请选择数量"); return m("order_num", createOrders(u, Arrays.asList(new Line(g, specName(g, r.p("gg_name")), n)), r));
    }

    private static BigDecimal cost(Item i) { return new BigDecimal(i.price).multiply(BigDecimal.valueOf(i.number)); }
    /**
     * Sums price × number over the lines exactly, in BigDecimal.
     */
    private BigDecimal total(Order o) { return o.items.stream().map(Api::cost).reduce(BigDecimal.ZERO, BigDecimal::add); }
    private BigDecimal sum(List<Order> os) { return os.stream().map(this::total).reduce(BigDecimal.ZERO, BigDecimal::add); }

    private Order order(Req r, String key) {
        return findOrder(r, key).orElseThrow(() -> no("订单不存在"));
    }

    private Optional<Order> findOrder(Req r, String key) {
        User u = r.need();
        return s.orders.stream().filter(o -> o.user == u.id && str(o.id).equals(r.p(key))).findFirst();
    }

    private Map<String, Object> product(Order o, Item i) {
        return m("id", str(i.id), "product_id", i.goods, "product_name", i.title, "gg_name", i.spec, "image", s.img(i.image), "price", i.price,
                "number", str(i.number), "product_total", money(cost(i)), "is_ping", i.is_ping, "is_tui", i.is_tui);
    }

    private Map<String, Object> shopOf(Order o) {
        return m("shop_id", o.shop, "shopname", s.shop(o.shop).name, "order_state", o.state, "product", list(o.items, i -> product(o, i)));
    }

    private Map<String, Object> head(Order o, BigDecimal total) {
        return m("id", str(o.id), "order_num", o.order_num, "order_time", (int) o.time, "pay_type", o.pay_type, "order_total", money(total),
                "price", money(total), "add_id", o.addr == null ? "" : str(o.addr.id), "order_state", o.state, "beizhu", o.beizhu);
    }

    private List<Object> addrList(Order o) { return o.addr == null ? new ArrayList<>() : Arrays.asList(addr(o.addr)); }

    /** OrderDetailNewBean (address an object); all four screens that ask for it parse this shape. */
    private Map<String, Object> flat(Order o) {
        Map<String, Object> x = head(o, total(o));
        x.putAll(m("shop_id", o.shop, "shopname", s.shop(o.shop).name, "address", addr(o.addr), "product", shopOf(o).get("product")));
        return x;
    }

    /** OrderListBean for the orders placed together (one order_num), one shop entry each. */
    private Map<String, Object> group(List<Order> os) {
        // The head fields come from the first order, while the total is summed over every shop's
        // order.
        Map<String, Object> x = head(os.get(0), sum(os));
        x.put("address", addrList(os.get(0)));
        x.put("shop", list(os, this::shopOf));
        return x;
    }

    /** Unpaid orders of the user, grouped by order_num, newest first. */
    private List<List<Order>> groups(User u) {
        Map<String, List<Order>> g = new LinkedHashMap<>();
        // Sorting by descending id and then inserting each order at index 0 of its group puts the
        // groups newest first and each group's orders oldest first. Unpaid ids 5 and 6 (num A) and
        // 7 (num B) give [[7], [5, 6]].
        s.orders.stream().filter(o -> o.user == u.id && o.state == 0).sorted(Comparator.comparingInt((Order o) -> -o.id))
                .forEach(o -> g.computeIfAbsent(o.order_num, k -> new ArrayList<>()).add(0, o));
        return new ArrayList<>(g.values());
    }

    /** type -2: every order except the unpaid ones (weiorderlists lists those); 4 (tab 退款): state 5. */
    private Object orderLists(Req r) {
        User u = r.need();
        // type 4 maps to state 5, and other types match the state directly. The default -2 lists
        // every state but 0.
        int type = r.i("type", -2), state = type == 4 ? 5 : type;
        List<Order> l = filter(s.orders, o -> o.user == u.id && (type == -2 ? o.state != 0 : o.state == state));
        l.sort(Comparator.comparingInt((Order o) -> -o.id));
        return m("list", list(page(l, r), o -> {
            Map<String, Object> x = head(o, total(o));
            x.putAll(m("address", addrList(o), "shop", shopOf(o)));
            return x;
        }));
    }

    /** weidel_order cancels the unpaid orders placed together; del_order one order before shipping. */
    private Object cancel(Req r, boolean group) {
        Order o = order(r, "p_id");
        // The grouped form needs state 0 and cancels every unpaid order sharing its order_num. The
        // single form also accepts state 1. Every cancelled line's quantity goes back to stock.
        check(o.state == 0 || !group && o.state == 1, "当前订单不能取消");
        for (Order x : group ? filter(s.orders, x -> x.user == o.user && x.order_num.equals(o.order_num) && x.state == 0) : Arrays.asList(o)) {
            x.state = -1;
            for (Item i : x.items) s.addStock(s.goods(i.goods), i.spec, i.number);
        }
        r.msg = "订单已取消"; return null;
    }

    private Object afterSales(Req r) {
        Order o = order(r, "p_id");
        // Allowed from state 1 to 4. prev keeps the old state so that cancelling after-sales can
        // restore it.
        check(o.state >= 1 && o.state <= 4, "当前订单不能申请售后");
        Refund f = new Refund();
        f.reason = need(r, "reason_type", "请选择退款原因"); f.explain = r.p("refund_explain"); f.express_name = r.p("express_name");
        f.express_number = r.p("express_number"); f.tel = r.p("tel"); f.price = money(total(o)); f.images = split(r.p("images"));
        // is_tui is 1 without an express number and 2 with one. The refund price is the whole
        // order total, copied onto every line.
        f.is_tui = f.express_number.isEmpty() ? 1 : 2; f.time = f.updated = now(); o.refund = f; o.prev = o.state; o.state = 5;
        o.items.forEach(i -> i.is_tui = f.is_tui);
        r.msg = "售后申请已提交"; return null;
    }

    private Object cancelAfterSales(Req r) {
        User u = r.need();
        List<Order> os = filter(s.orders, o -> o.user == u.id && o.order_num.equals(r.p("order_num")) && o.state == 5);
        check(!os.isEmpty(), "没有进行中的售后");
        for (Order o : os) {
            // Restores each order's earlier state and flags its refund as cancelled; the refund
            // record stays on the order.
            o.state = o.prev; o.refund.is_quxiao = 1; o.refund.updated = now();
            o.items.forEach(i -> i.is_tui = 0);
        }
        r.msg = "已取消售后"; return null;
    }

    /** With p_id: {refund: OrderDetailRefundBean|null} (times in ms); with order_num: OrderBackMoneyResultBean. */
    private Object refundInfo(Req r) {
        if (!r.p("p_id").isEmpty()) {
            Refund f = order(r, "p_id").refund;
            // Stored times are multiplied by 1000 here and sent unscaled in the order_num form, so
            // a time of 1000 goes out as "1000000" or "1000".
            return m("refund", f == null ? null : refund(f, 1000));
        }
        User u = r.need();
        List<Order> os = filter(s.orders, o -> o.user == u.id && o.order_num.equals(r.p("order_num")));
        check(!os.isEmpty(), "订单不存在");
        Map<String, Object> x = group(os); // numeric strings fill the Int fields
        x.put("refund", list(filter(os, o -> o.refund != null), o -> refund(o.refund, 1)));
        return x;
    }

    private Map<String, Object> refund(Refund f, int unit) {
        return m("refund_explain", f.explain, "express_name", f.express_name, "express_number", f.express_number, "is_tui", f.is_tui,
                "not_reason", f.not_reason, "is_quxiao", str(f.is_quxiao), "createtime", str(f.time * unit), "updatetime", str(f.updated * unit));
    }

    /** A comment on one product line of an order (order_product_id = the line id); done when all are. */
    private Object comment(Req r) {
        User u = r.need();
        // order_product_id takes precedence, with product_id as the fallback; both name the order
        // line's id.
        String line = r.p("order_product_id").isEmpty() ? r.p("product_id") : r.p("order_product_id");
        Order o = s.orders.stream().filter(x -> x.user == u.id && x.order_num.equals(r.p("order_num"))
                && x.items.stream().anyMatch(i -> str(i.id).equals(line))).findFirst().orElseThrow(() -> no("订单商品不存在"));
        Item it = o.items.stream().filter(i -> str(i.id).equals(line)).findFirst().get();
        // Only a received order (state 3) can be commented, once per line. When its last line is
        // commented, the order moves to 4.
        check(o.state == 3, "当前订单不能评价"); check(it.is_ping == 0, "该商品已评价");
        int star = r.i("star", 0);
        check(star >= 1 && star <= 5, "请选择评分");
        Comment c = new Comment();
        c.id = str(s.next()); c.goods = it.goods; c.user = u.name; c.img = u.img; c.star = star; c.content = need(r, "content", "请输入评价内容");
        c.time = now();
        // image is a comma list, and blanks are dropped.
        c.images = Arrays.stream(r.p("image").split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(toList());
        s.comments.add(0, c); it.is_ping = 1;
        if (o.items.stream().allMatch(i -> i.is_ping == 1)) o.state = 4;
        r.msg = "评价成功"; return null;
    }

    /** Payment is not rebuilt: made-up SDK parameters, and the orders stay unpaid. */
    private Object pay(Req r, boolean wx) {
        User u = r.need();
        String num = r.p("order_num");
        // Only the unpaid orders under this order_num count, and the amount is their summed total.
        List<Order> os = filter(s.orders, o -> o.user == u.id && o.order_num.equals(num) && o.state == 0);
        check(!os.isEmpty(), "订单不存在或已支付");
        String amount = money(sum(os));
        r.msg = "模拟支付参数（替身服务，不会真正支付）";
        // Alipay answers a query string, WeChat a map. Neither changes any order's state.
        if (!wx) return "standin=1&out_trade_no=" + num + "&total_amount=" + amount + "&subject=stand-in&sign=STANDIN";
        return m("pay_str", "stand-in", "appid", "wx_standin_appid", "partnerid", "standin_partner", "prepayid", "standin_" + num,
                "noncestr", hash(num + System.nanoTime()), "timestamp", str(now()), "package", "Sign=WXPay", "sign", "STANDIN");
    }
}
