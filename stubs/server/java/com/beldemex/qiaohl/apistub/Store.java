// API stand-in for the app's backend (https://app.mall.example/api): the in-memory state, seeded
// from /apistub/seed.json. Tests may read and change these public fields directly.
package com.beldemex.qiaohl.apistub;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class Store {
    public static class User { public int id; public String tel, password, name, img, hlid, openid; }
    public static class Cate { public String id, name, image; public List<Cate> subs = new ArrayList<>(); }
    public static class Shop { public String id, name, logo, star, tel, address, street, lat, lng, cate; public List<String> leimu, banner; public int tui; }
    public static class Spec { public String name, price, market, image; public int stock, sales; }
    public static class Goods {
        public String id, shop, cate, title, image, price, market, desc, server;
        public List<String> images = new ArrayList<>();
        public List<Spec> specs = new ArrayList<>();
        public int stock, sales, look, hot, tui, clear;
    }
    public static class Comment { public String id, goods, user, img, content; public int star; public long time; public List<String> images = new ArrayList<>(); }
    public static class Banner { public String id, title, image, shop_id; public int type; }
    public static class Company { public String id, name, logo, people, tel; public List<String> images; }
    /** A logistics route: province/city/area at the start (ps, cs, as) and at the end (pe, ce, ae). */
    public static class Route { public String id, com, ps, cs, as, start_name, start_tel, lat, lng, pe, ce, ae, end_name, end_tel; }
    public static class Address { public int id, user, is_default; public String name, mobile, pca_name, address; public long time; }
    public static class CartItem { public int id, user, number, choose; public String goods, spec; public long time; }
    /** One product line of an order; price is the unit price when ordered. */
    public static class Item { public int id, number, is_ping, is_tui; public String goods, spec = "", price, title, image; }
    public static class Refund { public String explain, reason, express_name, express_number, tel, price, not_reason = ""; public List<String> images; public int is_tui, is_quxiao; public long time, updated; }
    /** One order per shop; orders placed together share order_num. States: -1 closed, 0 unpaid,
     *  1 to ship, 2 shipped, 3 to comment, 4 done, 5 after-sales (prev keeps the state before it). */
    public static class Order {
        public int id, user, state, prev;
        public String order_num, shop, pay_type = "1", beizhu = "";
        public long time;
        public Address addr;
        public List<Item> items = new ArrayList<>();
        public Refund refund;
    }
    /** A favourite goods, a followed shop or a footprint: user and target id. */
    public static class Mark { public int id, user; public String target; public long time; }
    public static class Upload { public final String name, type; public final byte[] bytes; Upload(String n, String t, byte[] b) { name = n; type = t; bytes = b; } }

    // Seeded lists (see seed.json).
    public List<User> users;
    public List<Cate> cates, markets;
    public List<Shop> shops;
    public List<Goods> goods;
    public List<Comment> comments;
    public List<Banner> topBanners, centerBanners, clearBanners;
    public List<String> keywords;
    public List<Company> companies;
    public List<Route> routes;
    public Map<String, String> agreements;
    public List<Address> addresses;
    public List<Order> orders;
    // Runtime state.
    public transient List<CartItem> cart = new ArrayList<>();
    public transient List<Mark> favGoods = new ArrayList<>(), favShops = new ArrayList<>(), footprints = new ArrayList<>();
    public transient Map<String, Integer> tokens = new HashMap<>();
    public transient Map<Integer, List<String>> history = new HashMap<>();
    public transient Map<String, String[]> sms = new HashMap<>();
    public transient Map<String, Upload> uploads = new HashMap<>();
    /** Paths (after /api, lower case) answered with this code and no data: 0 a failed request, 1 an empty success. */
    public transient Map<String, Integer> bare = new HashMap<>();
    public transient List<Map<String, String>> feedback = new ArrayList<>(), shopApplications = new ArrayList<>();
    public transient String root;
    transient int seq = 1000;

    static Store load(String root) {
        Store s = ApiServer.GSON.fromJson(new InputStreamReader(
                Store.class.getResourceAsStream("/apistub/seed.json"), StandardCharsets.UTF_8), Store.class);
        s.root = root;
        long now = now();
        for (Order o : s.orders) {
            o.id = s.next(); o.order_num = s.orderNum(); o.time = now - 86400L * (6 - o.state); o.shop = s.goods(o.items.get(0).goods).shop;
            o.addr = s.addresses.stream().filter(a -> a.user == o.user && a.is_default == 1).findFirst()
                    .map(a -> ApiServer.GSON.fromJson(ApiServer.GSON.toJson(a), Address.class)).orElse(null);
            for (Item it : o.items) {
                Goods g = s.goods(it.goods);
                it.id = s.next(); it.price = s.price(g, it.spec); it.title = g.title; it.image = s.image(g, it.spec);
            }
        }
        return s;
    }

    int next() { return ++seq; }
    static long now() { return System.currentTimeMillis() / 1000; }
    String orderNum() { return new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + next(); }

    /** Absolute URL of an image: seed names live under /img/, uploads are already absolute. */
    public String img(String v) {
        if (v == null || v.isEmpty()) return "";
        return v.startsWith("http") ? v : v.startsWith("/") ? root + v : root + "/img/" + v;
    }
    public User user(Integer id) { return id == null ? null : users.stream().filter(u -> u.id == id).findFirst().orElse(null); }
    public User userByTel(String tel) { return users.stream().filter(u -> u.tel.equals(tel)).findFirst().orElse(null); }
    public Goods goods(String id) { return goods.stream().filter(g -> g.id.equals(id)).findFirst().orElse(null); }
    public Shop shop(String id) { return shops.stream().filter(h -> h.id.equals(id)).findFirst().orElse(null); }
    Spec spec(Goods g, String name) { return g.specs.stream().filter(p -> p.name.equals(name)).findFirst().orElse(null); }
    String price(Goods g, String spec) { Spec p = spec(g, spec); return p == null ? g.price : p.price; }
    String image(Goods g, String spec) { Spec p = spec(g, spec); return p == null || p.image == null ? g.image : p.image; }
    /** Stock of one spec, or of the whole goods when spec is empty. */
    int stock(Goods g, String spec) {
        Spec p = spec(g, spec);
        if (p != null) return p.stock;
        return g.specs.isEmpty() ? g.stock : g.specs.stream().mapToInt(x -> x.stock).sum();
    }
    void addStock(Goods g, String spec, int n) {
        Spec p = spec(g, spec);
        if (p != null) { p.stock += n; p.sales -= n; } else g.stock += n;
        g.sales -= n;
    }
    /** Top category id of a category id (itself when it is a top one). */
    String topCate(String id) {
        for (Cate c : cates) if (c.id.equals(id) || c.subs.stream().anyMatch(x -> x.id.equals(id))) return c.id;
        return "";
    }
    static String money(BigDecimal b) { return b.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString(); }
}
