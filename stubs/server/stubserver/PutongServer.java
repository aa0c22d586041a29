// Stands in for the app's own web server (indexrun.php API, WebView pages, images and lesson audio),
// which cannot be had: accounts, profile, study records, exams, ads and content are kept in memory,
// content comes from content.properties beside this file. Payment answers unpaid unless a test calls markPaid.
// Uploaded avatars are served from the OSS stand-in's bucket folder, named by the system property app.ossbucket.
// Seeded password account (from content.properties): LoginID 13800000000, Password putong123 (SysID 100002).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class PutongServer {
    static final String DATA = "stubs/server/stubserver/content.properties";
    static final Pattern FIELD = Pattern.compile("(?:<|%3C)(\\w+)(?:>|%3E)(.*?)(?:<|%3C)/\\1(?:>|%3E)", Pattern.CASE_INSENSITIVE);
    static final Pattern WRAP = Pattern.compile("(?:<|%3C)/?postXml(?:>|%3E)", Pattern.CASE_INSENSITIVE);

    record Reply(int code, String type, byte[] body) {}
    interface Route { Reply answer(Map<String, String> q) throws Exception; }

    private final Properties data = new Properties();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> records = new HashMap<>();
    private final Set<String> paid = new HashSet<>();
    private int nextId = 100002; // 100001 is the admin id, never handed out
    private String verName, updateType, verRemark;
    private HttpServer http;
    private ServerSocket front;
    private ExecutorService pool;

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public static PutongServer start(int port) {
        PutongServer s = new PutongServer();
        try {
            s.load();
            s.routes();
            s.listen(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return s;
    }

    public static void main(String[] args) throws Exception {
        PutongServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.homePage());
        Thread.currentThread().join();
    }

    public int port() { return front.getLocalPort(); }

    public String homePage() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        try { front.close(); } catch (IOException ignored) { }
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- test hooks ----

    /** A verified payment for this user: membership (UserRank 2) and the order calls answer paid. */
    public synchronized void markPaid(String userId) {
        paid.add(userId);
        Map<String, String> acc = accounts.get(userId);
        if (acc != null) acc.put("UserRank", "2");
    }

    /** Main/GetAppVer then announces this version (UpdateType "1" = forced). */
    public synchronized void announceVersion(String name, String type) { verName = name; updateType = type; verRemark = "发现新版本" + name; }

    /** Sets (value null: removes) one entry of the content data, e.g. "course.1.title"; returns the one it had. */
    public synchronized String content(String key, String value) { return (String) (value == null ? data.remove(key) : data.setProperty(key, value)); }

    /** A copy of the stored account fields, or null when there is none. */
    public synchronized Map<String, String> account(String sysId) {
        Map<String, String> acc = accounts.get(sysId);
        return acc == null ? null : new HashMap<>(acc);
    }

    /** Stored records (request fields) of a kind: read, exam, adRead, adClick, stat, im, order, pay, library, sign; query (each request's raw URL query). */
    public synchronized List<Map<String, String>> records(String kind) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : records.getOrDefault(kind, List.of())) out.add(new HashMap<>(r));
        return out;
    }

    // ---- setup ----

    private void load() throws IOException {
        Path p = Paths.get(DATA);
        try (InputStream in = Files.exists(p) ? Files.newInputStream(p) : PutongServer.class.getResourceAsStream("/stubserver/content.properties")) {
            if (in == null) throw new FileNotFoundException(DATA);
            data.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        verName = d("version.name");
        updateType = d("version.updatetype");
        verRemark = d("version.remark");
        Map<String, String> acc = newAccount();
        for (String k : data.stringPropertyNames())
            if (k.startsWith("account.")) acc.put(k.substring(8), data.getProperty(k));
    }

    private void listen(int port) throws IOException {
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool.execute(() -> {
            while (!front.isClosed()) {
                try { Socket c = front.accept(); pool.execute(() -> relay(c)); } catch (IOException ignored) { }
            }
        });
    }

    // The app puts '<', '>' (and in one payment URL Chinese text and spaces) raw into the query, which
    // com.sun.net.httpserver refuses (400). The port the app calls therefore percent-encodes those bytes
    // in each request line and passes the connection on to the HttpServer.
    private void relay(Socket c) {
        try (c; Socket b = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
            pool.execute(() -> {
                try { b.getInputStream().transferTo(c.getOutputStream()); } catch (IOException ignored) { }
                try { c.close(); } catch (IOException ignored) { }
            });
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = b.getOutputStream();
            for (String line; (line = readLine(in)) != null; ) {
                if (line.isEmpty()) continue;
                StringBuilder head = new StringBuilder(requestLine(line)).append("\r\n");
                long len = 0;
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    if (line.regionMatches(true, 0, "Content-Length:", 0, 15)) len = Long.parseLong(line.substring(15).trim());
                    head.append(line).append("\r\n");
                }
                out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
                for (int ch; len > 0 && (ch = in.read()) != -1; len--) out.write(ch);
                out.flush();
            }
        } catch (IOException ignored) { }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int ch;
        while ((ch = in.read()) != -1 && ch != '\n') if (ch != '\r') sb.append((char) ch);
        return ch == -1 && sb.length() == 0 ? null : sb.toString();
    }

    private static String requestLine(String line) {
        int a = line.indexOf(' '), z = line.lastIndexOf(' ');
        if (a < 0 || z <= a) return line;
        StringBuilder t = new StringBuilder(line.substring(0, a + 1));
        for (char ch : line.substring(a + 1, z).toCharArray()) {
            if (ch > 0x20 && ch < 0x7f && "<>\"{}|\\^`[]".indexOf(ch) < 0) t.append(ch);
            else t.append(String.format("%%%02X", ch & 0xff));
        }
        return t.append(line.substring(z)).toString();
    }

    private void routes() {
        String m = "/AppCom/ApiMain/", p = "/AppSaas/ApiPutong/", y = "/AppCom/ApiPay/";
        // login / account
        routes.put(m + "AppLogin", q -> {
            Map<String, String> acc = find("LoginID", q.get("LoginID"));
            return login(acc != null && acc.get("Password").equals(q.get("Password")) ? acc : null);
        });
        routes.put(m + "QQAppLogin", q -> login(find("QQID", q.get("QQID"))));
        routes.put(m + "WXAppLogin", q -> login(find("WXID", q.get("WXID"))));
        routes.put(m + "WBAppLogin", q -> login(find("WBID", q.get("WBID"))));
        routes.put(m + "NQQRegUser", q -> register("QQID", q));
        routes.put(m + "NWXRegUser", q -> register("WXID", q));
        routes.put(m + "NWBRegUser", q -> register("WBID", q));
        routes.put(m + "IMRegUser", q -> { log("im", q); return ret("true"); });
        routes.put(m + "setUserDelete", q -> {
            String uid = q.get("UserID");
            if (accounts.remove(uid) == null) return ret("false");
            paid.remove(uid);
            for (List<Map<String, String>> l : records.values()) l.removeIf(r -> uid.equals(r.get("CreateID")) || uid.equals(r.get("UserID")));
            return ret("true");
        });
        // profile
        routes.put(m + "getUserAllInfo", q -> {
            Map<String, String> acc = accounts.get(q.get("UserID"));
            if (acc == null) return ret("false");
            return xml("SysID", acc.get("SysID"), "UserName", acc.get("UserName"), "RealName", acc.get("RealName"),
                    "UserRank", acc.get("UserRank"), "Birthday", acc.get("Birthday"), "Sex", acc.get("Sex"),
                    "Signature", acc.get("Signature"), "CityID", acc.get("CityID"), "WorkUnit", acc.get("WorkUnit"),
                    "HeadImgUrl", url(acc.get("HeadImgUrl")), "TheLabel", acc.get("TheLabel"), "IfSendWealth", "0", "IfYaoqing", "0",
                    "MyIntegral", acc.get("Points"), "MyReadNum", "" + count("read", acc.get("SysID")), "MyCollect", "0");
        });
        for (String f : new String[]{"UserName", "Signature", "Sex", "TheLabel", "Birthday"}) {
            String route = f.equals("Sex") ? "setUserSex" : f.equals("TheLabel") ? "setThelabel" : "set" + f;
            routes.put(m + route, q -> {
                Map<String, String> acc = accounts.get(q.get("UserID"));
                if (acc == null) return ret("false");
                acc.put(f, q.getOrDefault(f, ""));
                return ret("true");
            });
        }
        routes.put(m + "setUserHeadIconNew", q -> {
            Map<String, String> acc = accounts.get(q.get("SysID"));
            if (acc == null) return ret("false");
            acc.put("HeadImgUrl", "oss/" + q.getOrDefault("AppDir", "Putong") + "/ImageHead/" + acc.get("SysID") + ".jpg");
            return ret(url(acc.get("HeadImgUrl")));
        });
        routes.put("/AppCom/ApiMyself/getMyselfRecord", q -> {
            Map<String, String> acc = accounts.get(q.get("UserID"));
            return ret(acc == null ? "0,0,0" : "0," + (count("read", acc.get("SysID")) + count("exam", acc.get("SysID"))) + "," + acc.get("Points"));
        });
        // courses / study
        routes.put(m + "getCourse", q -> {
            List<String> ids = "1".equals(q.get("groupid")) ? ids("course") : List.of();
            StringBuilder sb = new StringBuilder("<list>");
            for (String id : ids)
                sb.append("<c SysID=\"").append(id).append("\" Title=\"").append(esc(d("course." + id + ".title")))
                  .append("\" ImgName=\"").append(esc(homePage() + "BSkin/AppRes/images/putong/course" + id + ".png"))
                  .append("\" Remark=\"").append(esc(d("course." + id + ".remark"))).append("\"/>");
            if (ids.isEmpty()) sb.append("<c SysID=\"noData\"/>");
            return reply(200, "text/xml", sb.append("</list>").toString());
        });
        routes.put(p + "getTestInfo", q -> testInfo(q.get("SysID")));
        // the day-study lessons (type 4) only; other lessons come from getTestInfo
        routes.put(p + "getDayStudy", q -> "4".equals(d("item." + q.get("SysID") + ".type")) ? testInfo(q.get("SysID")) : null);
        routes.put(p + "AddTestRead", q -> { log("read", q); return ret("true"); });
        // exams
        routes.put(p + "getExamine", q -> {
            String id = q.get("pid");
            if (d("exam." + id + ".title").isEmpty()) return null;
            return xml("SysID", id, "ExamID", id, "TestWord", d("exam." + id + ".word"),
                    "TestPhrase", d("exam." + id + ".phrase"), "TestContext", d("exam." + id + ".text"));
        });
        routes.put(p + "postExamine", q -> { log("exam", q); return ret("" + records("exam").size()); });
        // ads
        routes.put(m + "getAdInfo", q -> {
            String id = q.get("AdID"), k = "ad." + id + ".";
            if (d(k + "title").isEmpty()) return null;
            boolean contact = d(k + "contact").equals("1");
            return xml("AdID", id, "AdName", d(k + "title"), "AdType", "1", "AdShowType", "1", "AdShowTitle", d(k + "title"),
                    "AdShowURL", homePage() + "indexrun.php?s=/AppCom/Index/ShowNews.html#pid=" + d(k + "page"),
                    "AdContact", contact ? "1" : "0", "AdGzhIDT", contact ? "公众号" : null, "AdGzhID", contact ? d("gzh.name") : null, "AppVer", "I");
        });
        routes.put(m + "addAdRead", q -> { log("adRead", q); return ret("true"); });
        routes.put(m + "addAdClick", q -> { log("adClick", q); return ret("true"); });
        // payment / membership: unpaid unless markPaid
        routes.put(y + "getMemberBuy", q -> ret(d("member.price")));
        routes.put(p + "getLibraryInfo", q -> {
            Map<String, String> acc = accounts.get(q.get("UserID"));
            String k = "library." + q.get("LibraryID") + ".";
            if (acc == null || d(k + "title").isEmpty()) return ret("false");
            return ret(acc.get("Points") + "," + d(k + "cost") + "," + d(k + "title"));
        });
        routes.put(p + "buyLibraryInfo", q -> {
            Map<String, String> acc = accounts.get(q.get("UserID"));
            String lib = q.get("LibraryID"), cost = d("library." + lib + ".cost");
            if (acc == null || cost.isEmpty()) return ret("false");
            if (lib.equals("0") && !paid.contains(acc.get("SysID"))) return ret("false"); // membership only through a paid order
            int points = Integer.parseInt(acc.get("Points")), price = Integer.parseInt(cost);
            if (points >= price) acc.put("Points", "" + (points - price));
            else if (!paid.contains(acc.get("SysID"))) return ret("false");
            if (lib.equals("0")) acc.put("UserRank", "2");
            log("library", q);
            return ret("true");
        });
        routes.put(y + "zfbPayInfo", q -> { // orders are made as a shop makes them; none is ever paid here
            // Orders carry no signature here ("-" as SIGN), while a real payment server signs the
            // order string for Alipay.
            log("order", q);
            return xml("ORDERINFO", "out_trade_no=" + enc(q.get("OrderNo")) + "&subject=" + enc(q.get("Subject"))
                    + "&total_amount=" + enc(q.get("Price")), "SIGN", "-");
        });
        routes.put(p + "buildVipRMBMember", q -> {
            String uid = q.get("UserID");
            if (!paid.contains(uid) || !accounts.containsKey(uid)) return ret("false");
            accounts.get(uid).put("UserRank", "2");
            log("pay", q);
            return ret("true");
        });
        routes.put(y + "setZfbPayAll", q -> {
            String uid = q.get("UserID");
            if (!paid.contains(uid) || !accounts.containsKey(uid)) return ret("false");
            if ("1".equals(q.get("PayType"))) { // reading points: one point per fen
                Map<String, String> acc = accounts.get(uid);
                acc.put("Points", "" + (Integer.parseInt(acc.get("Points")) + Integer.parseInt(q.getOrDefault("Price", "0"))));
            }
            log("pay", q);
            return ret("true");
        });
        Route wxOrder = q -> {
            log("order", q);
            long now = System.currentTimeMillis();
            // appid, partnerid and sign are "-" and prepayid is only made from the clock, where a
            // WeChat Pay unified order returns a real prepay id and a signature.
            return reply(200, "application/json", "{\"appid\":\"-\",\"partnerid\":\"-\",\"prepayid\":\"wx" + now + "\",\"noncestr\":\""
                    + Long.toHexString(now) + "\",\"timestamp\":\"" + now / 1000 + "\",\"package\":\"Sign=WXPay\",\"sign\":\"-\"}");
        };
        routes.put(y + "getWxPayMember.html", wxOrder);
        routes.put(y + "getWxPayAll.html", wxOrder);
        routes.put(m + "getUserRank", q -> {
            Map<String, String> acc = accounts.get(q.get("UserID"));
            return ret(acc == null ? "1" : acc.get("UserRank"));
        });
        // version / stats / startup
        routes.put(m + "GetAppVer", q -> xml("AppID", "900003", "AppName", "普通话学习", "DownUrl", homePage() + "incUpload/AppFile/putong.apk",
                "VerName", verName, "UpdateType", updateType, "DownType", "0", "PackageName", "com.zaldevel.putong",
                "Remark", verRemark));
        routes.put(m + "UserStat", q -> { log("stat", q); return ret("true"); });
        routes.put(m + "getGuolv", q -> ret(d("startup.guolv")));
        routes.put(m + "getWelcome", q -> ret(homePage() + "BSkin/AppRes/images/putong/" + d("startup.welcome") + ","
                + d("startup.welcome") + "," + d("startup.seconds")));
        // WeChat official account / promo
        routes.put(m + "getGzhName", q -> ret(d("gzh.name")));
        routes.put(m + "getGzhImage", q -> ret(d("gzh.image")));
        routes.put(m + "getConcern", q -> ret("B" + q.getOrDefault("UserID", "0")));
        routes.put(m + "getTaobaoCode", q -> reply(204, "text/plain", "")); // no promo code: clipboard untouched
        // pages
        routes.put("/AppSaas/Putong/LoadApp.html", this::homePageHtml);
        routes.put("/AppCom/Course/AppCourse.html", q -> {
            StringBuilder b = new StringBuilder("<ul>");
            for (String id : ids("course"))
                b.append("<li>").append(a("indexrun.php?s=/AppCom/Course/CourseRead.html&userid=" + enc(q.get("userid")) + "&appname=putong&courseid="
                        + id + "&marketver=" + enc(q.get("marketver")), d("course." + id + ".title"))).append(" ").append(esc(d("course." + id + ".remark"))).append("</li>");
            return page("教程", b.append("</ul>").toString());
        });
        routes.put("/AppCom/Course/CourseRead.html", q -> {
            String id = q.get("courseid");
            if (d("course." + id + ".title").isEmpty()) return null;
            StringBuilder b = new StringBuilder("<ul>");
            for (String item : d("course." + id + ".items").split(",")) b.append("<li>").append(itemLinks(item)).append("</li>");
            b.append("</ul><p>").append(a("zhappurl://putong_buymember.com?pid=1", "购买" + d("library.1.title"))).append(" ")
             .append(a("zhappurl://putong_wxpay.com?paytype=2&reateid=" + id + "&title=" + enc("音频教程" + d("course." + id + ".title")) + "&price=1990", "购买整套音频教程"))
             .append(" ").append(a("indexrun.php?s=/AppCom/Course/CourseBuy.html&courseid=" + id, "购买说明")).append("</p>");
            return page(d("course." + id + ".title"), b.toString());
        });
        routes.put("/AppCom/Course/CourseBuy.html", q -> {
            String id = q.get("courseid");
            if (d("course." + id + ".title").isEmpty()) return null;
            return page("购买说明", "<p>开通会员可以使用全部课程和题库，也可以单独购买" + esc(d("course." + id + ".title")) + "的整套音频教程。</p><p>"
                    + a("zhappurl://putong_buymember.com?pid=0", "开通会员") + "</p>");
        });
        routes.put("/AppSaas/Putong/AppExam.html", q -> {
            StringBuilder b = new StringBuilder("<ul>");
            for (String id : ids("exam")) b.append("<li>").append(a("zhappurl://putong_examine.com?pid=" + id, d("exam." + id + ".title"))).append("</li>");
            b.append("</ul><p>").append(a("indexrun.php?s=/AppCom/Index/AppHelpShow.html&pid=140", d("news.140.title"))).append(" ")
             .append(a("zhappurl://putong_openad.com?pid=2", d("ad.2.title"))).append("</p>");
            return page("考试", b.toString());
        });
        routes.put("/AppSaas/Putong/ShowTest.html", q -> {
            String id = q.get("pid");
            if (d("item." + id + ".title").isEmpty()) return null;
            return page(d("item." + id + ".title"), "<audio controls src=\"/incUpload/TestFile/" + enc(id) + "_0.mp3\"></audio><p>"
                    + text(d("item." + id + ".text")) + "</p><p>" + itemLinks(id) + "</p>");
        });
        routes.put("/AppCom/Index/ShowNews.html", q -> news(q.get("pid")));
        routes.put("/AppCom/Index/AppHelpShow.html", q -> news(q.get("pid")));
        routes.put("/AppCom/Index/AppHelp.html", q -> {
            StringBuilder b = new StringBuilder("<ul>");
            for (String id : d("help").split(","))
                b.append("<li>").append(a("indexrun.php?s=/AppCom/Index/AppHelpShow.html&pid=" + id, d("news." + id + ".title"))).append("</li>");
            return page("应用帮助", b.append("</ul>").toString());
        });
        routes.put("/AppCom/Index/SignList.html", q -> {
            Map<String, String> acc = accounts.get(q.get("userid"));
            if (acc == null) return page("每日签到", "<p>请先登录。</p>");
            String today = LocalDate.now().toString();
            boolean signed = records.getOrDefault("sign", List.of()).stream().anyMatch(r -> acc.get("SysID").equals(r.get("UserID")) && today.equals(r.get("Day")));
            if (!signed && "1".equals(q.get("sign"))) {
                log("sign", Map.of("UserID", acc.get("SysID"), "Day", today));
                acc.put("Points", "" + (Integer.parseInt(acc.get("Points")) + Integer.parseInt(d("sign.points"))));
                signed = true;
            }
            return page("每日签到", "<p>您有" + acc.get("Points") + "积分。</p><p>" + (signed ? "今天已签到。"
                    : a("indexrun.php?s=/AppCom/Index/SignList.html&userid=" + acc.get("SysID") + "&sign=1", "今日签到，领" + d("sign.points") + "积分")) + "</p>");
        });
        routes.put("/AppCom/Index/ShareAppUrl.html", q -> page("普通话学习", "<p>我在用普通话学习练习说普通话，一起来吧！</p><p>"
                + a("incUpload/AppFile/putong.apk", "下载应用") + "</p>"));
        routes.put("/Bstage/AppStat/AppManage.html", q -> {
            if (!"100001".equals(q.get("userid"))) return null;
            StringBuilder b = new StringBuilder("<ul><li>用户数：" + accounts.size() + "</li>");
            for (String k : new TreeSet<>(records.keySet())) b.append("<li>").append(esc(k)).append("：").append(records.get(k).size()).append("</li>");
            return page("应用管理", b.append("</ul>").toString());
        });
    }

    // ---- API helpers ----

    private Map<String, String> newAccount() {
        Map<String, String> acc = new HashMap<>();
        String id = "" + nextId++;
        acc.put("SysID", id);
        acc.put("UserRank", paid.contains(id) ? "2" : "1");
        acc.put("Points", "0");
        acc.put("State", "1");
        accounts.put(id, acc);
        return acc;
    }

    private Map<String, String> find(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (Map<String, String> acc : accounts.values()) if (value.equals(acc.get(field))) return acc;
        return null;
    }

    private Reply login(Map<String, String> acc) {
        if (acc == null) return xml("SysID", "noLogin");
        if ("0".equals(acc.get("State"))) return xml("SysID", "loginInvalid");
        return xml("SysID", acc.get("SysID"), "UserName", acc.get("UserName"), "RealName", acc.get("RealName"),
                "Birthday", acc.get("Birthday"), "Sex", acc.get("Sex"), "UserRank", acc.get("UserRank"),
                "HeadImgUrl", url(acc.get("HeadImgUrl")), "TheLabel", acc.get("TheLabel"), "CityID", acc.get("CityID"),
                "IMState", "1", "IMPassword", "-", "AppVer", "I", "IfSendWealth", "0");
    }

    private Reply register(String field, Map<String, String> q) {
        String regId = q.get("RegId");
        if (regId == null || regId.isEmpty()) return ret("false");
        Map<String, String> acc = find(field, regId);
        if (acc == null) {
            acc = newAccount();
            acc.put(field, regId);
            String name = q.getOrDefault("RegName", "");
            acc.put("UserName", name.isEmpty() ? "请您修改名称" : name);
            acc.put("HeadImgUrl", q.getOrDefault("RegIcon", ""));
            acc.put("DeviceId", q.getOrDefault("DeviceId", ""));
        }
        return ret(acc.get("SysID") + ",I");
    }

    private Reply testInfo(String id) {
        String k = "item." + id + ".";
        if (d(k + "title").isEmpty()) return null;
        return xml("SysID", id, "TestID", id, "Title", d(k + "title"), "Context", d(k + "text"),
                "ToUrl", homePage() + "indexrun.php?s=/AppSaas/Putong/ShowTest.html&pid=" + id, "TestType", d(k + "type"));
    }

    private void log(String kind, Map<String, String> q) {
        Map<String, String> r = new HashMap<>(q);
        r.remove("s");
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(r);
    }

    private int count(String kind, String uid) {
        int n = 0;
        for (Map<String, String> r : records.getOrDefault(kind, List.of())) if (uid.equals(r.get("CreateID"))) n++;
        return n;
    }

    private String d(String key) { return data.getProperty(key, ""); }

    /** Ids N of keys "prefix.N.title", in numeric order. */
    private List<String> ids(String prefix) {
        TreeMap<Integer, String> ids = new TreeMap<>();
        for (String k : data.stringPropertyNames())
            if (k.startsWith(prefix + ".") && k.endsWith(".title")) {
                String id = k.substring(prefix.length() + 1, k.length() - 6);
                ids.put(Integer.parseInt(id), id);
            }
        return new ArrayList<>(ids.values());
    }

    private String url(String path) {
        return path == null || path.isEmpty() || path.contains("://") ? path : homePage() + path;
    }

    /** Compact XML, no whitespace between elements, no attributes on the root; null or empty values are left out. */
    private static Reply xml(String... kv) {
        StringBuilder sb = new StringBuilder("<r>");
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null && !kv[i + 1].isEmpty())
                sb.append('<').append(kv[i]).append('>').append(esc(kv[i + 1]).replace("\n", "&#10;")).append("</").append(kv[i]).append('>');
        return reply(200, "text/xml", sb.append("</r>").toString());
    }

    private static Reply ret(String value) { return xml("Return", value); }

    private static Reply reply(int code, String type, String body) {
        return new Reply(code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) { return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8); }

    private static String dec(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    // ---- pages ----

    private Reply homePageHtml(Map<String, String> q) {
        Map<String, String> acc = accounts.get(q.getOrDefault("userid", ""));
        StringBuilder b = new StringBuilder("<p>").append(acc == null ? "您好！" : esc(acc.get("UserName")) + "，您好！").append("</p>");
        for (String id : ids("item"))
            if (d("item." + id + ".type").equals("4")) b.append("<p>").append(itemLinks(id)).append("</p>");
        b.append("<h4>课程</h4><ul>");
        for (String id : ids("course"))
            b.append("<li>").append(a("zhappurl://putong_courselist.com?courseid=" + id + "&coursename=" + enc(d("course." + id + ".title")),
                    d("course." + id + ".title"))).append("</li>");
        b.append("</ul><p>").append(a("indexrun.php?s=/AppCom/Course/AppCourse.html&showtype=1&appname=putong&userid=" + enc(q.get("userid"))
                + "&marketver=" + enc(q.get("marketver")), "全部课程")).append(" ").append(a("zhappurl://putong_openad.com?pid=1", d("ad.1.title")));
        if (acc == null || "1".equals(acc.get("UserRank"))) b.append(" ").append(a("zhappurl://putong_buymember.com?pid=0", "开通会员"));
        b.append(" ").append(a("indexrun.php?s=/AppCom/Index/AppHelp.html", "应用帮助")).append("</p>");
        return page("普通话学习", b.toString());
    }

    /** The study deep links of one item: old and new screens, phrase or article by type. */
    private String itemLinks(String id) {
        String type = d("item." + id + ".type"), kind = type.equals("1") || type.equals("2") ? "phrase" : "article";
        String q = "?pid=" + id + "&ptype=" + type;
        return esc(d("item." + id + ".title")) + " " + a("zhappurl://putong_study" + kind + "new.com" + q, "跟读练习")
                + " " + a("zhappurl://putong_study" + kind + ".com" + q, "语音练习");
    }

    private Reply news(String id) {
        if (d("news." + id + ".title").isEmpty()) return null;
        return page(d("news." + id + ".title"), "<p>" + text(d("news." + id + ".text")) + "</p>");
    }

    private static String text(String s) { return esc(s).replace("\n", "</p><p>"); }

    private String a(String href, String label) {
        String h = href.startsWith("zhappurl://") ? href : homePage() + href;
        return "<a href=\"" + esc(h) + "\">" + esc(label) + "</a>";
    }

    private static Reply page(String title, String body) {
        return reply(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>");
    }

    // ---- files ----

    private Reply image(String path) throws IOException {
        // Each image is drawn here rather than read from storage. It is one flat colour whose hue
        // comes from the low byte of the name's hash, so the same name always gets the same
        // colour. The welcome image is 360×640 and any other is 120×120. The reply is always PNG,
        // even for a .jpg name.
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!name.matches("[\\w.-]+\\.(png|jpg)")) return null;
        boolean welcome = name.equals(d("startup.welcome"));
        int w = welcome ? 360 : 120, h = welcome ? 640 : 120;
        int[] px = new int[w * h];
        Arrays.fill(px, Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, w, h, px, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    /** oss/{object key}: the object's bytes from the shared bucket folder (app.ossbucket), as uploaded. */
    private static Reply object(String key) throws IOException {
        String bucket = System.getProperty("app.ossbucket");
        if (bucket == null || !key.matches("[\\w.-]+(/[\\w.-]+)*") || key.contains("..") || !Files.isRegularFile(Paths.get(bucket, key))) return null;
        String type = URLConnection.guessContentTypeFromName(key);
        return new Reply(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(Paths.get(bucket, key)));
    }

    /** incUpload/TestFile/{pid}_{page}.mp3: about 0.3 s of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono). */
    private Reply audio(String path) {
        Matcher mt = Pattern.compile("/incUpload/TestFile/(\\d+)_(\\d+)\\.mp3").matcher(path);
        if (!mt.matches() || d("item." + mt.group(1) + ".title").isEmpty()) return null;
        // The same silent clip is returned for every existing item and page number, never a
        // recorded lesson.
        byte[] mp3 = new byte[417 * 12];
        for (int f = 0; f < 12; f++) {
            mp3[f * 417] = (byte) 0xFF; mp3[f * 417 + 1] = (byte) 0xFB; mp3[f * 417 + 2] = (byte) 0x90; mp3[f * 417 + 3] = (byte) 0xC0;
        }
        return new Reply(200, "audio/mpeg", mp3);
    }

    /** The file GetAppVer's DownUrl names: a small placeholder archive. */
    private static Reply appFile() throws IOException {
        // A zip holding one text file, served with the package-archive type but not installable as
        // an app.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write("placeholder download of the stand-in server".getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, "application/vnd.android.package-archive", out.toByteArray());
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Reply r;
            try {
                String path = ex.getRequestURI().getRawPath(), raw = ex.getRequestURI().getRawQuery();
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (this) { log("query", Map.of("query", String.valueOf(raw))); }
                if (path.equals("/indexrun.php")) r = indexrun((raw == null ? "" : raw) + "&" + body);
                else if (path.startsWith("/BSkin/AppRes/images/") || path.startsWith("/ImageHead/")) r = image(path);
                else if (path.startsWith("/oss/")) r = object(path.substring(5));
                else if (path.startsWith("/incUpload/TestFile/")) r = audio(path);
                else if (path.equals("/incUpload/AppFile/putong.apk")) r = appFile();
                else r = null;
            } catch (Exception e) {
                r = reply(500, "text/plain", String.valueOf(e));
            }
            if (r == null) r = reply(404, "text/plain", "not found");
            ex.getResponseHeaders().set("Content-Type", r.type());
            boolean empty = r.body().length == 0 || ex.getRequestMethod().equals("HEAD");
            ex.sendResponseHeaders(r.code(), empty ? -1 : r.body().length);
            if (!empty) ex.getResponseBody().write(r.body());
        }
    }

    /** Routes on s= (with or without the trailing '/'); plain query (and form body) parameters plus the xmlData fields. */
    private Reply indexrun(String raw) throws Exception {
        Map<String, String> q = new HashMap<>();
        int x = raw.indexOf("xmlData=");
        for (String part : (x < 0 ? raw : raw.substring(0, x)).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) q.put(dec(part.substring(0, eq)), dec(part.substring(eq + 1)));
        }
        if (x >= 0) {
            Matcher mt = FIELD.matcher(WRAP.matcher(raw.substring(x + 8)).replaceAll(""));
            while (mt.find()) q.put(mt.group(1), dec(mt.group(2)));
        }
        String s = q.getOrDefault("s", "");
        if (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        Route route = routes.get(s);
        if (route == null) return null;
        synchronized (this) { return route.answer(q); }
    }
}
