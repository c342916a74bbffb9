package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the trace SOAP service: enterprises, vets, the drug catalogue and news from the
 * seed data; stock-in, stock-out and usage change an enterprise's stock and leave batches and
 * trace events that the queries then report.
 */
public class TraceService {
    private static final Pattern CALL = Pattern.compile("<soap:Body>\\s*<(\\w+)[^>]*>(.*)</\\1>\\s*</soap:Body>", Pattern.DOTALL);
    private static final Pattern PARAM = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL);

    private static class Enterprise {
        String id, login, password, name, area, type, animals;
        final Set<String> stock = new LinkedHashSet<>();
    }

    private static class Vet {
        String comid, id, phone, password, name;
    }

    private static class Drug {
        String name, factory, spec, pack, produced, expiry, batch, type;
    }

    private static class Batch {
        Enterprise enterprise;
        String kind, time;
        List<String> codes;
        String[] usage;
    }

    private final Map<String, Enterprise> enterprises = new LinkedHashMap<>();
    private final List<Vet> vets = new ArrayList<>();
    private final Map<String, Drug> catalogue = new LinkedHashMap<>();
    private final List<Batch> batches = new ArrayList<>();
    private final Map<String, List<String[]>> events = new HashMap<>();
    private final List<String> news = new ArrayList<>();

    void seed(String[] f) {
        switch (f[0]) {
            case "enterprise":
                Enterprise e = new Enterprise();
                e.id = f[1];
                e.login = f[2];
                e.password = f[3];
                e.name = f[4];
                e.area = f[5];
                e.type = f[6];
                e.animals = f[7];
                enterprises.put(e.id, e);
                break;
            case "vet":
                Vet v = new Vet();
                v.comid = f[1];
                v.id = f[2];
                v.phone = f[3];
                v.password = f[4];
                v.name = f[5];
                vets.add(v);
                break;
            case "drug":
                Drug d = new Drug();
                d.name = f[3];
                d.factory = f[4];
                d.spec = f[5];
                d.pack = f[6];
                d.produced = f[7];
                d.expiry = f[8];
                d.batch = f[9];
                d.type = f[10];
                for (int i = 1; i <= Integer.parseInt(f[2]); i++) {
                    catalogue.put(f[1] + String.format("%04d", i), d);
                }
                break;
            case "news":
                addNews(f[1], f[2], f[3], f[4], f[5], f[6]);
                break;
            default:
                break;
        }
    }

    /**
     * Publishes a news item in list 1 or 2; pics are picture ids, each followed by ";".
     */
    public synchronized void addNews(String list, String date, String title, String content, String unit, String pics) {
        news.add(list + "|" + date + "|" + title + "|" + content + "|" + unit + "|" + pics);
    }

    /**
     * The codes of the catalogue's drug with that name, in order.
     */
    public synchronized List<String> codesOf(String drugName) {
        List<String> codes = new ArrayList<>();
        for (Map.Entry<String, Drug> entry : catalogue.entrySet()) {
            if (entry.getValue().name.equals(drugName)) {
                codes.add(entry.getKey());
            }
        }
        return codes;
    }

    public synchronized Set<String> stockOf(String comid) {
        return new LinkedHashSet<>(enterprises.get(comid).stock);
    }

    void handle(HttpExchange exchange) throws IOException {
        Matcher call = CALL.matcher(StandIns.readBody(exchange));
        String result = null;
        String method = null;
        if (call.find()) {
            method = call.group(1);
            Map<String, String> params = new HashMap<>();
            Matcher param = PARAM.matcher(call.group(2));
            while (param.find()) {
                params.put(param.group(1), unescape(param.group(2)));
            }
            synchronized (this) {
                result = call(method, params);
            }
        }
        if (result == null) {
            StandIns.reply(exchange, 500, "text/xml;charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                    + "<faultcode>soap:Client</faultcode><faultstring>unknown method</faultstring></soap:Fault>"
                    + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + result
                + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
        StandIns.reply(exchange, 200, "text/xml;charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private String call(String method, Map<String, String> p) {
        switch (method) {
            case "syqydl":
                for (Enterprise e : enterprises.values()) {
                    if (e.login.equals(p.get("bh")) && e.password.equals(p.get("mm"))) {
                        return element("comid", e.id) + element("comname", e.name) + element("area", e.area)
                                + element("type", e.type) + element("animals", e.animals);
                    }
                }
                return element("string", "用户名或密码错误");
            case "syrydl":
                for (Vet v : vets) {
                    if (v.phone.equals(p.get("dh")) && v.password.equals(p.get("mm"))) {
                        return element("veterid", v.id) + element("name", v.name);
                    }
                }
                return element("string", "登录失败");
            case "xinxi":
                StringBuilder items = new StringBuilder();
                for (String item : news) {
                    items.append(element("string", item));
                }
                return items.toString();
            case "bmcx":
                return escape(trace(p.get("cxm")));
            default:
                break;
        }
        Enterprise e = enterprises.get(p.get("qyid"));
        if (e == null || !e.password.equals(p.get("qymm"))) {
            return isEnterpriseMethod(method) ? escape("企业账号或密码错误") : null;
        }
        switch (method) {
            case "syqyrk":
                return escape(stockIn(e, codes(p.get("zsm")), p.get("glx")));
            case "syqyxs":
            case "syqyxs1":
                return escape(stockOut(e, codes(p.get("zsm")), p.get("xlx")));
            case "syyzcsy":
                return escape(use(e, codes(p.get("zsm")), p));
            case "syqykcxx":
                return stockList(e);
            case "syqyrkxx":
                return batchList(e, "入库", p.get("rq1"), p.get("rq2"));
            case "syqyxsxx":
                return batchList(e, "出库", p.get("rq1"), p.get("rq2"));
            case "syyzcsyxx":
                return batchList(e, "使用", p.get("rq1"), p.get("rq2"));
            case "zsmxx":
                return escape(detail(e, p.get("zsm")));
            case "zsmck":
                if (!e.stock.contains(p.get("zsm"))) {
                    return escape("出库失败：追溯码不在库存中");
                }
                return escape(stockOut(e, codes(p.get("zsm")), "1"));
            default:
                return null;
        }
    }

    private static boolean isEnterpriseMethod(String method) {
        return method.matches("syqyrk|syqyxs1?|syyzcsy|syqykcxx|syqyrkxx|syqyxsxx|syyzcsyxx|zsmxx|zsmck");
    }

    private static List<String> codes(String zsm) {
        Set<String> codes = new LinkedHashSet<>();
        if (zsm != null) {
            for (String code : zsm.split("[,;]")) {
                if (!code.trim().isEmpty()) {
                    codes.add(code.trim());
                }
            }
        }
        return new ArrayList<>(codes);
    }

    private String stockIn(Enterprise e, List<String> codes, String glx) {
        if (codes.isEmpty()) {
            return "入库失败：没有追溯码";
        }
        if (!"1".equals(glx) && !"2".equals(glx)) {
            return "入库失败：入库类型错误";
        }
        for (String code : codes) {
            if (!catalogue.containsKey(code)) {
                return "入库失败：追溯码" + code + "不存在";
            }
            if (e.stock.contains(code)) {
                return "入库失败：追溯码" + code + "已在库存中";
            }
        }
        e.stock.addAll(codes);
        record(e, "入库", codes, null);
        return "入库成功，共" + codes.size() + "个追溯码";
    }

    private String stockOut(Enterprise e, List<String> codes, String xlx) {
        if (codes.isEmpty()) {
            return "出库失败：没有追溯码";
        }
        if (xlx == null || !xlx.matches("[1-7]")) {
            return "出库失败：出库类型错误";
        }
        String missing = notInStock(e, codes);
        if (missing != null) {
            return "出库失败：追溯码" + missing + "不在库存中";
        }
        e.stock.removeAll(codes);
        record(e, "出库", codes, null);
        return "出库成功，共" + codes.size() + "个追溯码";
    }

    private String use(Enterprise e, List<String> codes, Map<String, String> p) {
        Vet vet = null;
        for (Vet v : vets) {
            if (v.comid.equals(e.id) && v.id.equals(p.get("syid"))) {
                vet = v;
            }
        }
        if (vet == null) {
            return "提交失败：兽医不存在";
        }
        if (p.get("lx") == null || !p.get("lx").matches("[12]")) {
            return "提交失败：用药类型错误";
        }
        if (isBlank(p.get("ybmc")) || isBlank(p.get("dwmc")) || isBlank(p.get("dwsl")) || isBlank(p.get("dwrh"))) {
            return "提交失败：用药信息不完整";
        }
        if (codes.isEmpty()) {
            return "提交失败：没有追溯码";
        }
        String missing = notInStock(e, codes);
        if (missing != null) {
            return "提交失败：追溯码" + missing + "不在库存中";
        }
        e.stock.removeAll(codes);
        record(e, "使用", codes, new String[]{vet.name, p.get("ybmc"), p.get("dwmc"), p.get("dwsl"), p.get("dwrh")});
        return "提交成功";
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String notInStock(Enterprise e, List<String> codes) {
        for (String code : codes) {
            if (!e.stock.contains(code)) {
                return code;
            }
        }
        return null;
    }

    private void record(Enterprise e, String kind, List<String> codes, String[] usage) {
        Batch batch = new Batch();
        batch.enterprise = e;
        batch.kind = kind;
        batch.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        batch.codes = codes;
        batch.usage = usage;
        batches.add(batch);
        for (String code : codes) {
            events.computeIfAbsent(code, k -> new ArrayList<>()).add(new String[]{batch.time, e.name, kind});
        }
    }

    /**
     * The codes grouped by drug, in the order given.
     */
    private Map<Drug, List<String>> byDrug(Iterable<String> codes) {
        Map<Drug, List<String>> groups = new LinkedHashMap<>();
        for (String code : codes) {
            groups.computeIfAbsent(catalogue.get(code), k -> new ArrayList<>()).add(code);
        }
        return groups;
    }

    private String stockList(Enterprise e) {
        StringBuilder rows = new StringBuilder();
        for (Map.Entry<Drug, List<String>> group : byDrug(e.stock).entrySet()) {
            Drug d = group.getKey();
            rows.append(element("string", d.name + ";" + d.factory + ";" + d.spec + ";" + group.getValue().size()
                    + ";" + String.join(",", group.getValue())));
        }
        return rows.toString();
    }

    private String batchList(Enterprise e, String kind, String from, String to) {
        StringBuilder rows = new StringBuilder();
        for (int i = batches.size() - 1; i >= 0; i--) {
            Batch b = batches.get(i);
            if (b.enterprise != e || !b.kind.equals(kind) || from == null || to == null
                    || b.time.compareTo(from) < 0 || b.time.compareTo(to) > 0) {
                continue;
            }
            if (b.usage != null) {
                rows.append(element("string", b.time + ";" + b.usage[0] + ";" + b.usage[1] + ";" + b.usage[2] + ";"
                        + b.usage[3] + ";" + String.join(";", b.codes)));
                continue;
            }
            for (Map.Entry<Drug, List<String>> group : byDrug(b.codes).entrySet()) {
                List<String> shown = new ArrayList<>(group.getValue());
                if (kind.equals("入库")) {
                    shown.retainAll(e.stock);
                }
                rows.append(element("string", b.time + ";" + group.getKey().name + ";" + group.getKey().factory + ";"
                        + group.getValue().size() + ";" + shown.size() + ";" + String.join(",", shown)));
            }
        }
        return rows.length() == 0 ? element("string", "无数据") : rows.toString();
    }

    private String detail(Enterprise e, String code) {
        Drug d = catalogue.get(code);
        if (d == null) {
            return "追溯码错误";
        }
        return (e.stock.contains(code) ? "1" : "0") + ";" + code + ";" + d.name + ";" + d.factory + ";" + d.spec + ";"
                + d.pack + ";" + d.produced + ";" + d.expiry + ";" + d.batch + ";" + d.type + ";SYM" + code;
    }

    /**
     * A code's drug and its events, oldest first, as lines joined by "<br />".
     */
    private String trace(String query) {
        boolean sym = query != null && query.length() == 27 && query.startsWith("SYM");
        String code = sym ? query.substring(3) : query;
        Drug d = code == null ? null : catalogue.get(code);
        if (d == null) {
            return "追溯码错误，未查询到追溯信息";
        }
        List<String> lines = new ArrayList<>();
        lines.add("兽药名称：" + d.name);
        lines.add("生产企业：" + d.factory);
        lines.add("规格：" + d.spec + "    批号：" + d.batch);
        lines.add("有效期至：" + d.expiry);
        lines.add("追溯信息");
        for (String[] event : events.getOrDefault(code, new ArrayList<>())) {
            lines.add(sym ? String.join(",", event) : String.join(" ", event));
        }
        return String.join("<br />", lines);
    }

    private static String element(String name, String value) {
        return value == null || value.isEmpty() ? "<" + name + " />" : "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
