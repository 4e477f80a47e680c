/*
 * Serves the app's API from JSON and text files that the constructor loads once, and keeps the
 * user's purchases, shelf, reading progress, sign-ins, error reports and locations in memory.
 * route() keys each handler by "METHOD path". handle() strips leading slashes, merges query and
 * form parameters, and sends files/ and pages/ paths to serveFile; every other path is looked up
 * in the route table, and its result, or a Failure's code and message, is wrapped in the envelope.
 * Endpoint answers, file serving, setBalance and the state getters all hold the server's lock, so
 * requests change that state one at a time. start() must run before getBaseUrl, useAsAppServer or
 * any request.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the content server the app talks to (the JDK's HTTP server, on a free loopback
 * port). It answers every endpoint of ApiUrls from its data files in stubs/server/data (books.json,
 * site.json, texts/&lt;bookId&gt;.txt, articles.json), each answer computed from the request and from what the
 * user did so far: chapters bought, the server shelf, reading progress, error reports. Answers are
 * in the app's envelope {"returnCode":"0000","returnMsg":"...","data":{...}}; files (covers,
 * audio, lyrics, chapter downloads, fonts, voices, pages) are served under /files and /pages.
 * Paid chapters stay locked: the balance starts at 0 and only {@link #setBalance} changes it.
 */
public class ContentServer {

    /** The preference the app reads its base URL from (ApiUrls.KEY_BASE_URL). */
    public static final String KEY_BASE_URL = "server_base_url";

    private final File dataDir;
    private final Map<String, JsonObject> books = new LinkedHashMap<>();
    private final Map<String, List<String[]>> texts = new HashMap<>();
    private final Map<String, JsonObject> articles = new LinkedHashMap<>();
    private final JsonObject site;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private HttpServer server;

    private int balance;
    private final Map<String, Set<Integer>> bought = new HashMap<>();
    private final Set<String> shelf = new LinkedHashSet<>();
    private final Set<String> offSale = new LinkedHashSet<>();
    private final Map<String, JsonObject> progress = new HashMap<>();
    private final List<Map<String, String>> errorReports = new ArrayList<>();
    private final Set<String> signedDevices = new LinkedHashSet<>();
    private final List<Map<String, String>> locations = new ArrayList<>();

    interface Endpoint {
        JsonElement answer(Map<String, String> params) throws Failure;
    }

    /** A refused request: its returnCode and returnMsg. */
    static class Failure extends Exception {
        final String code;

        Failure(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public ContentServer() throws IOException {
        this(findDataDir());
    }

    public ContentServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        for (JsonElement book : JsonParser.parseString(read("books.json")).getAsJsonArray()) {
            String bookId = book.getAsJsonObject().get("bookId").getAsString();
            books.put(bookId, book.getAsJsonObject());
            texts.put(bookId, splitChapters(read("texts/" + bookId + ".txt")));
        }
        for (JsonElement article : JsonParser.parseString(read("articles.json")).getAsJsonArray()) {
            articles.put(article.getAsJsonObject().get("articleId").getAsString(), article.getAsJsonObject());
        }
        site = JsonParser.parseString(read("site.json")).getAsJsonObject();
        for (JsonElement id : site.getAsJsonArray("shelf")) {
            shelf.add(id.getAsString());
        }
        route();
    }

    /** Starts on a free loopback port. */
    public ContentServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app at this server through the base URL preference (the app's default preferences). */
    public ContentServer useAsAppServer(android.content.Context context) {
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_BASE_URL, getBaseUrl()).commit();
        return this;
    }

    /** The user's balance in coins; each paid chapter costs the book's (promotion) price. */
    public synchronized void setBalance(int coins) {
        balance = coins;
    }

    public synchronized int getBalance() {
        return balance;
    }

    public synchronized boolean isBought(String bookId, int chapterId) {
        return owned(bookId).contains(chapterId);
    }

    public synchronized List<Map<String, String>> getErrorReports() {
        return new ArrayList<>(errorReports);
    }

    /** The locations uploaded so far, each with its request's parameters (province, city, deviceId, userId). */
    public synchronized List<Map<String, String>> getLocations() {
        return new ArrayList<>(locations);
    }

    public synchronized Set<String> getShelf() {
        return new LinkedHashSet<>(shelf);
    }

    public synchronized JsonObject getProgress(String bookId) {
        return progress.get(bookId);
    }

    /** Takes the book off sale: it stays on the server shelf, marked as off the shelf ("offShelf": "1"). */
    public synchronized void takeOffSale(String bookId) {
        offSale.add(bookId);
    }

    // ------------------------------------------------------------------ routing

    private void route() {
        endpoints.put("GET voice/anchors", p -> node("anchors", page(anchors(), p)));
        endpoints.put("GET voice/virtualAnchors", p -> node("anchors", virtualAnchors()));
        endpoints.put("GET audio/chapter", p -> node("audioChapter", audioChapterAt(p)));
        endpoints.put("GET audio/catalog", p -> node("catalog", page(audioChapters(book(p.get("bookId"))), p)));
        endpoints.put("GET book/detail", this::detail);
        endpoints.put("GET book/catalog", p -> node("bookCatalog", page(catalog(book(p.get("bookId"))), p)));
        endpoints.put("GET content/catalog", p -> node("bookCatalog", page(catalog(bookByContent(p.get("contentId"))), p)));
        endpoints.put("GET book/recommend", p -> node("books", page(recommended(p.get("firstCategoryId")), p)));
        endpoints.put("GET book/chapter", p -> node("bookChapter", chapter(book(p.get("bookId")), p)));
        endpoints.put("GET content/chapter", p -> node("bookChapter", paidChapter(p)));
        endpoints.put("GET book/list", p -> node("books", page(allBooks(), p)));
        endpoints.put("POST order/chapters", this::order);
        endpoints.put("GET book/recommendedTextBooks", this::recommendedPage);
        endpoints.put("GET order/chaptersCharge", p -> node("chaptersCharge", charges(p)));
        endpoints.put("GET order/downloadCharge", p -> node("chaptersCharge", charges(p)));
        endpoints.put("GET content/errTypes", p -> node("errTypes", site.getAsJsonArray("errTypes")));
        endpoints.put("POST content/errCorrection", this::report);
        endpoints.put("GET font/list", p -> node("fonts", site.getAsJsonArray("fonts")));
        endpoints.put("GET book/chapterDownload", p -> node("chapters", downloadUrls(p)));
        endpoints.put("GET channel/list", p -> node("channels", channels()));
        endpoints.put("GET shelf/updates", p -> node("books", updates(p.get("bookIds"))));
        endpoints.put("PUT shelf/progress", this::saveProgress);
        endpoints.put("GET shelf/books", p -> node("books", shelfBooks()));
        endpoints.put("DELETE shelf/books", this::deleteShelfBooks);
        endpoints.put("GET shelf/syncBook", this::syncBook);
        endpoints.put("GET search", this::search);
        endpoints.put("GET sign/check", this::checkSign);
        endpoints.put("POST sign/in", this::signIn);
        endpoints.put("GET activity/info", this::activity);
        endpoints.put("POST activity/participate", p -> obj("bookToken", reward("campaign")));
        endpoints.put("POST device/register", p -> obj("deviceSn", "sn-" + Integer.toHexString(String.valueOf(p.get("deviceId")).hashCode())));
        endpoints.put("POST user/location", p -> {
            locations.add(new LinkedHashMap<>(p));
            return null;
        });
        endpoints.put("GET user/balance", this::balance);
        endpoints.put("GET ad/config", p -> site.get("adConfig"));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            Map<String, String> params = params(exchange);
            if (path.startsWith("files/") || path.startsWith("pages/")) {
                synchronized (this) {
                    serveFile(exchange, path, params);
                }
                return;
            }
            Endpoint endpoint = endpoints.get(exchange.getRequestMethod() + " " + path);
            if (endpoint == null) {
                send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject envelope = new JsonObject();
            try {
                JsonElement data;
                synchronized (this) {
                    data = endpoint.answer(params);
                }
                envelope.addProperty("returnCode", "0000");
                envelope.addProperty("returnMsg", "成功");
                if (data != null) {
                    envelope.add("data", data);
                }
            } catch (Failure failure) {
                envelope.addProperty("returnCode", failure.code);
                envelope.addProperty("returnMsg", failure.getMessage());
            }
            send(exchange, 200, "application/json;charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ------------------------------------------------------------------ books and chapters

    private JsonObject book(String bookId) throws Failure {
        JsonObject book = books.get(bookId);
        if (book == null) {
            throw new Failure("1001", "书籍不存在");
        }
        return book;
    }

    private JsonObject bookByContent(String contentId) throws Failure {
        for (JsonObject book : books.values()) {
            if (book.has("contentId") && book.get("contentId").getAsString().equals(contentId)) {
                return book;
            }
        }
        throw new Failure("1001", "书籍不存在");
    }

    /** A book as the app reads it: its fields, its latest chapter, without the server's own. */
    private JsonObject bookJson(JsonObject book) {
        JsonObject json = book.deepCopy();
        json.remove("audio");
        json.remove("syncId");
        List<String[]> chapters = texts.get(id(book));
        json.addProperty("latestChapterCount", chapters.size());
        json.addProperty("latestChapterId", chapters.size());
        json.addProperty("latestChapterName", chapters.get(chapters.size() - 1)[0]);
        json.addProperty("audioLatestChapterCount", book.has("audio") ? book.getAsJsonArray("audio").size() : 0);
        if (offSale.contains(id(book))) {
            json.addProperty("offShelf", "1");
        }
        return json;
    }

    private JsonArray allBooks() {
        JsonArray array = new JsonArray();
        for (JsonObject book : books.values()) {
            array.add(bookJson(book));
        }
        return array;
    }

    private JsonElement detail(Map<String, String> p) throws Failure {
        JsonObject data = new JsonObject();
        data.add("book", bookJson(book(p.get("bookId"))));
        data.add("copyRightInfo", site.get("copyRightInfo"));
        return data;
    }

    private JsonArray recommended(String categoryId) {
        JsonArray array = new JsonArray();
        for (JsonObject book : books.values()) {
            if (categoryId == null || categoryId.equals(str(book, "firstCategoryId"))) {
                array.add(bookJson(book));
            }
        }
        return array;
    }

    private boolean isPaid(JsonObject book, int chapterId) {
        return !"0".equals(str(book, "chargeMode")) && chapterId >= Integer.parseInt(str(book, "startChargeChapter"));
    }

    private boolean canRead(JsonObject book, int chapterId) {
        return !isPaid(book, chapterId) || owned(id(book)).contains(chapterId);
    }

    private Set<Integer> owned(String bookId) {
        Set<Integer> set = bought.get(bookId);
        if (set == null) {
            set = new TreeSet<>();
            bought.put(bookId, set);
        }
        return set;
    }

    private int price(JsonObject book) {
        String promotion = str(book, "promotionPrice");
        return Integer.parseInt(promotion != null && !promotion.isEmpty() ? promotion : str(book, "price"));
    }

    /** feeType: "0" free, "1" to buy, "2" bought. */
    private JsonArray catalog(JsonObject book) {
        JsonArray array = new JsonArray();
        List<String[]> chapters = texts.get(id(book));
        for (int i = 1; i <= chapters.size(); i++) {
            JsonObject info = new JsonObject();
            info.addProperty("chapterId", i);
            info.addProperty("name", chapters.get(i - 1)[0]);
            info.addProperty("words", chapters.get(i - 1)[1].replace("\n", "").length());
            info.addProperty("feeType", !isPaid(book, i) ? "0" : owned(id(book)).contains(i) ? "2" : "1");
            array.add(info);
        }
        return array;
    }

    private int chapterId(JsonObject book, String value) throws Failure {
        int chapterId = parseInt(value, 0);
        if (chapterId < 1 || chapterId > texts.get(id(book)).size()) {
            throw new Failure("1002", "章节不存在");
        }
        return chapterId;
    }

    private String html(JsonObject book, int chapterId) {
        String[] chapter = texts.get(id(book)).get(chapterId - 1);
        StringBuilder html = new StringBuilder("<html><head><title>").append(chapter[0]).append("</title></head><body>");
        for (String paragraph : chapter[1].split("\n")) {
            html.append("<p>").append(paragraph).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    /**
     * A readable chapter's text, its price now 0; a chapter not bought comes with no text, the
     * book's prices and the orderUrl of its order (order/chapters).
     */
    private JsonObject chapter(JsonObject book, Map<String, String> p) throws Failure {
        int chapterId = chapterId(book, p.get("chapterId"));
        boolean readable = canRead(book, chapterId);
        JsonObject chapter = new JsonObject();
        chapter.addProperty("name", texts.get(id(book)).get(chapterId - 1)[0]);
        chapter.addProperty("content", readable ? html(book, chapterId) : "");
        chapter.addProperty("price", readable ? "0" : str(book, "price"));
        chapter.addProperty("promotionPrice", readable ? "0" : String.valueOf(price(book)));
        chapter.addProperty("chargeMode", str(book, "chargeMode"));
        chapter.addProperty("orderUrl", readable ? "" : "order/chapters?bookId=" + id(book) + "&startChapterId=" + chapterId);
        return chapter;
    }

    /**
     * A VT9 chapter: readable ones come with their text; one not bought comes with an orderUrl,
     * and sending that orderUrl back (Base64, URL-safe) buys it from the balance (6004 when the
     * balance is short).
     */
    private JsonObject paidChapter(Map<String, String> p) throws Failure {
        JsonObject book = bookByContent(p.get("contentId"));
        int chapterId = chapterId(book, p.get("chapterId"));
        String orderUrl = "order/content?contentId=" + str(book, "contentId") + "&chapterId=" + chapterId;
        if (!canRead(book, chapterId) && p.containsKey("orderUrl")) {
            String sent = new String(Base64.getUrlDecoder().decode(p.get("orderUrl")), StandardCharsets.UTF_8);
            if (!sent.equals(orderUrl)) {
                throw new Failure("6004", "订购地址无效");
            }
            if (balance < price(book)) {
                throw new Failure("6004", "余额不足，请充值");
            }
            balance -= price(book);
            owned(id(book)).add(chapterId);
        }
        JsonObject chapter = new JsonObject();
        chapter.addProperty("contentId", str(book, "contentId"));
        chapter.addProperty("name", texts.get(id(book)).get(chapterId - 1)[0]);
        chapter.addProperty("price", canRead(book, chapterId) ? "0" : String.valueOf(price(book)));
        chapter.addProperty("promotionPrice", canRead(book, chapterId) ? "0" : String.valueOf(price(book)));
        chapter.addProperty("chargeMode", str(book, "chargeMode"));
        if (canRead(book, chapterId)) {
            chapter.addProperty("content", html(book, chapterId));
            chapter.addProperty("orderUrl", "");
        } else {
            chapter.addProperty("content", "");
            chapter.addProperty("orderUrl", orderUrl);
            chapter.addProperty("code", "6004");
        }
        return chapter;
    }

    /** The paid chapters an order covers: type 1 count chapters from the start (0: all the rest), type 0 from the start through chapter count. */
    private List<Integer> orderRange(JsonObject book, int start, int count, int type) {
        int last = texts.get(id(book)).size();
        int end = type == 0 ? Math.min(count, last) : count <= 0 ? last : Math.min(start + count - 1, last);
        List<Integer> range = new ArrayList<>();
        for (int i = Math.max(start, 1); i <= end; i++) {
            if (isPaid(book, i)) {
                range.add(i);
            }
        }
        return range;
    }

    private JsonElement order(Map<String, String> p) throws Failure {
        JsonObject book = book(p.get("bookId"));
        int start = chapterId(book, p.get("startChapterId"));
        List<Integer> range = orderRange(book, start, parseInt(p.get("count"), 1), parseInt(p.get("type"), 1));
        int toBuy = 0;
        for (int chapterId : range) {
            toBuy += owned(id(book)).contains(chapterId) ? 0 : 1;
        }
        if (toBuy * price(book) > balance) {
            throw new Failure("8001", "余额不足，请充值");
        }
        balance -= toBuy * price(book);
        owned(id(book)).addAll(range);
        JsonObject info = new JsonObject();
        info.addProperty("bookId", id(book));
        info.addProperty("chapterId", String.valueOf(start));
        info.addProperty("orderType", p.get("type"));
        info.addProperty("orderedChapters", range.size());
        return info;
    }

    /** What the chapters from a start chapter cost: for the count asked, else for 1, 10, 20 and all the rest. */
    private JsonArray charges(Map<String, String> p) throws Failure {
        JsonObject book = book(p.get("bookId"));
        int start = chapterId(book, p.get("startChapterId"));
        int rest = texts.get(id(book)).size() - start + 1;
        List<Integer> counts = new ArrayList<>();
        if (p.containsKey("count")) {
            counts.add(parseInt(p.get("count"), 1));
        } else {
            for (int count : new int[]{1, 10, 20}) {
                if (count < rest) {
                    counts.add(count);
                }
            }
            counts.add(rest);
        }
        JsonArray array = new JsonArray();
        for (int count : counts) {
            int charged = 0;
            for (int chapterId : orderRange(book, start, count, 1)) {
                charged += owned(id(book)).contains(chapterId) ? 0 : 1;
            }
            JsonObject info = new JsonObject();
            info.addProperty("bookId", id(book));
            info.addProperty("downChapters", Math.min(count, rest));
            info.addProperty("chargeChapters", charged);
            info.addProperty("chargeMode", str(book, "chargeMode"));
            info.addProperty("totalPrice", String.valueOf(charged * Integer.parseInt(str(book, "price"))));
            info.addProperty("totalPromotionPrice", String.valueOf(charged * price(book)));
            array.add(info);
        }
        return array;
    }

    private JsonArray downloadUrls(Map<String, String> p) throws Failure {
        JsonObject book = book(p.get("bookId"));
        int pageNum = Math.max(parseInt(p.get("pageNum"), 1), 1);
        int pageSize = Math.max(parseInt(p.get("pageSize"), 100), 1);
        JsonArray array = new JsonArray();
        int last = texts.get(id(book)).size();
        for (int i = (pageNum - 1) * pageSize + 1; i <= Math.min(pageNum * pageSize, last); i++) {
            JsonObject info = new JsonObject();
            info.addProperty("chapterId", i);
            info.addProperty("chapterUrl", getBaseUrl() + "/files/chapters/" + id(book) + "/" + i + ".html");
            array.add(info);
        }
        return array;
    }

    private JsonElement recommendedPage(Map<String, String> p) throws Failure {
        JsonObject info = new JsonObject();
        info.addProperty("bookId", id(book(p.get("bookId"))));
        info.addProperty("h5Url", site.get("recommendPage").getAsString() + "?bookId=" + p.get("bookId"));
        return info;
    }

    // ------------------------------------------------------------------ audio

    private JsonArray audioChapters(JsonObject book) {
        JsonArray array = new JsonArray();
        if (!book.has("audio")) {
            return array;
        }
        JsonArray audio = book.getAsJsonArray("audio");
        for (int i = 1; i <= audio.size(); i++) {
            JsonObject source = audio.get(i - 1).getAsJsonObject();
            int seconds = source.get("seconds").getAsInt();
            JsonObject chapter = new JsonObject();
            chapter.addProperty("bookId", id(book));
            chapter.addProperty("chapterId", i);
            chapter.addProperty("name", source.get("name").getAsString());
            chapter.addProperty("duration", String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            chapter.addProperty("size", String.format(Locale.US, "%.1fM", 8000.0 * seconds / 1024 / 1024));
            chapter.addProperty("audioUrl", "files/audio/" + id(book) + "/" + i + ".wav");
            chapter.addProperty("lrcUrl", "files/lrc/" + id(book) + "/" + i + ".lrc");
            chapter.addProperty("startTextChapterId", source.get("from").getAsInt());
            chapter.addProperty("endTextChapterId", source.get("to").getAsInt());
            array.add(chapter);
        }
        return array;
    }

    /** The audio chapter that reads the text chapter in chapterOffset ("3.5": chapter 3). */
    private JsonObject audioChapterAt(Map<String, String> p) throws Failure {
        int textChapter = (int) Double.parseDouble(p.containsKey("chapterOffset") ? p.get("chapterOffset") : "1");
        for (JsonElement chapter : audioChapters(book(p.get("bookId")))) {
            JsonObject audio = chapter.getAsJsonObject();
            if (audio.get("startTextChapterId").getAsInt() <= textChapter && textChapter <= audio.get("endTextChapterId").getAsInt()) {
                return audio;
            }
        }
        throw new Failure("2004", "没有对应的音频章节");
    }

    /**
     * The lyrics of an audio chapter: the range of text chapters it reads, then one timed line per
     * paragraph, "[mm:ss:00](NNN.PP)text", spread over its duration by length.
     */
    private String lrc(JsonObject book, int audioId) throws Failure {
        JsonObject audio = audioChapters(book).get(audioId - 1).getAsJsonObject();
        int from = audio.get("startTextChapterId").getAsInt();
        int to = audio.get("endTextChapterId").getAsInt();
        int seconds = book.getAsJsonArray("audio").get(audioId - 1).getAsJsonObject().get("seconds").getAsInt();
        List<Object[]> lines = new ArrayList<>();
        int total = 0;
        for (int c = from; c <= to; c++) {
            String[] paragraphs = texts.get(id(book)).get(c - 1)[1].split("\n");
            int chapterLength = 0;
            for (String paragraph : paragraphs) {
                chapterLength += paragraph.length() + 1;
            }
            int offset = 0;
            for (String paragraph : paragraphs) {
                lines.add(new Object[]{c, offset * 100 / chapterLength, total, paragraph});
                offset += paragraph.length() + 1;
                total += paragraph.length();
            }
        }
        StringBuilder lrc = new StringBuilder(String.format(Locale.US, "(%03d.00-%03d.99)\n", from, to));
        for (Object[] line : lines) {
            int at = (int) ((long) (Integer) line[2] * seconds / total);
            lrc.append(String.format(Locale.US, "[%02d:%02d:00](%03d.%02d)%s\n", at / 60, at % 60, line[0], line[1], line[3]));
        }
        return lrc.toString();
    }

    // ------------------------------------------------------------------ voices, channels

    private JsonArray anchors() {
        JsonArray array = new JsonArray();
        for (JsonElement element : site.getAsJsonArray("anchors")) {
            JsonObject anchor = element.getAsJsonObject().deepCopy();
            anchor.addProperty("iconUrl", "files/anchors/" + anchor.get("id").getAsInt() + ".png");
            anchor.addProperty("offLineUrl", anchor.get("isOffLine").getAsBoolean() ? "files/voices/" + anchor.get("identifer").getAsString() + ".jet" : "");
            array.add(anchor);
        }
        return array;
    }

    private JsonArray virtualAnchors() {
        JsonArray array = new JsonArray();
        for (JsonElement element : site.getAsJsonArray("virtualAnchors")) {
            JsonObject anchor = element.getAsJsonObject().deepCopy();
            anchor.addProperty("iconUrl", "files/anchors/" + anchor.get("id").getAsLong() + ".png");
            for (JsonElement voice : anchor.getAsJsonArray("identifers")) {
                JsonObject v = voice.getAsJsonObject();
                v.addProperty("offlineUrl", v.get("audioMode").getAsInt() == 2 ? "files/voices/" + v.get("voiceName").getAsString() + ".jet" : "");
            }
            array.add(anchor);
        }
        return array;
    }

    private JsonArray channels() {
        JsonArray array = new JsonArray();
        for (JsonElement element : site.getAsJsonArray("channels")) {
            JsonObject channel = element.getAsJsonObject().deepCopy();
            channel.addProperty("url", getBaseUrl() + "/" + channel.get("url").getAsString());
            array.add(channel);
        }
        return array;
    }

    private JsonElement report(Map<String, String> p) throws Failure {
        if (isBlank(p.get("errTypeId")) || isBlank(p.get("contentId"))) {
            throw new Failure("1003", "参数不完整");
        }
        errorReports.add(new HashMap<>(p));
        return null;
    }

    // ------------------------------------------------------------------ shelf

    /** The server shelf's books with the progress reported for them. */
    private JsonArray shelfBooks() throws Failure {
        JsonArray array = new JsonArray();
        for (String bookId : shelf) {
            JsonObject json = bookJson(book(bookId));
            JsonObject read = progress.get(bookId);
            if (read != null) {
                json.addProperty("readTextChapterId", parseInt(str(read, "chapterId"), 0));
                json.addProperty("readType", parseInt(str(read, "listened"), 1));
            }
            array.add(json);
        }
        return array;
    }

    private JsonElement deleteShelfBooks(Map<String, String> p) throws Failure {
        for (Map.Entry<String, String> param : p.entrySet()) {
            if (param.getKey().matches("delBooks\\[\\d+]\\.bookId")) {
                shelf.remove(param.getValue());
            }
        }
        return node("books", shelfBooks());
    }

    /** Stores each updBooks[i] entry; a book read is put on the server shelf unless it is off sale. */
    private JsonElement saveProgress(Map<String, String> p) {
        for (Map.Entry<String, String> param : p.entrySet()) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("updBooks\\[(\\d+)]\\.bookId").matcher(param.getKey());
            if (m.matches() && books.containsKey(param.getValue())) {
                JsonObject read = new JsonObject();
                for (String field : new String[]{"chapterId", "listened", "progress", "updateTime"}) {
                    read.addProperty(field, p.get("updBooks[" + m.group(1) + "]." + field));
                }
                progress.put(param.getValue(), read);
                if (!offSale.contains(param.getValue())) {
                    shelf.add(param.getValue());
                }
            }
        }
        return null;
    }

    /** Each asked book's latest chapter; updateStatus when it came after the progress last reported. */
    private JsonElement updates(String bookIds) {
        JsonArray array = new JsonArray();
        for (String bookId : (bookIds == null ? "" : bookIds).split(",")) {
            JsonObject book = books.get(bookId.trim());
            if (book != null) {
                JsonObject json = bookJson(book);
                JsonObject read = progress.get(id(book));
                String readTime = read == null ? null : str(read, "updateTime");
                json.addProperty("updateStatus", readTime != null && readTime.compareTo(str(book, "chapterUpdateTime")) < 0);
                array.add(json);
            }
        }
        return array;
    }

    private JsonElement syncBook(Map<String, String> p) throws Failure {
        String syncId = p.get("syncBookId");
        for (JsonObject book : books.values()) {
            if (syncId != null && syncId.equals(str(book, "syncId"))) {
                return node(syncId, bookJson(book));
            }
        }
        // A book no longer offered: an answer with no book under its id (the app shows it as off the shelf).
        return new JsonObject();
    }

    private JsonElement search(Map<String, String> p) {
        String keyword = p.get("keyword") == null ? "" : p.get("keyword").trim();
        JsonArray found = new JsonArray();
        for (JsonObject book : books.values()) {
            if (!keyword.isEmpty() && (str(book, "name").contains(keyword) || str(book, "author").contains(keyword)
                    || book.has("anchor") && str(book, "anchor").contains(keyword))) {
                found.add(bookJson(book));
            }
        }
        JsonObject data = node("books", found);
        JsonArray foundArticles = new JsonArray();
        for (JsonObject article : articles.values()) {
            if (!keyword.isEmpty() && (str(article, "title").contains(keyword) || str(article, "author").contains(keyword))) {
                JsonObject json = article.deepCopy();
                json.remove("text");
                foundArticles.add(json);
            }
        }
        data.add("articles", foundArticles);
        return data;
    }

    /** The balance set by the test, for books and for VT9 books alike. */
    private JsonElement balance(Map<String, String> p) {
        JsonObject info = obj("balance", String.valueOf(balance));
        info.addProperty("vt9Balance", String.valueOf(balance));
        return info;
    }

    // ------------------------------------------------------------------ sign-in and campaigns

    private JsonElement checkSign(Map<String, String> p) {
        boolean signed = signedDevices.contains(p.get("deviceId"));
        JsonObject info = obj("signStatus", signed ? "0" : "1");
        info.addProperty("description", signed ? "今日已签到" : "签到领书券");
        return info;
    }

    private JsonElement signIn(Map<String, String> p) throws Failure {
        if (!signedDevices.add(p.get("deviceId"))) {
            throw new Failure("3001", "今日已签到");
        }
        JsonObject info = obj("bookToken", reward("signIn"));
        info.addProperty("description", "签到成功，获得" + reward("signIn") + "书券");
        return info;
    }

    /** The book coupons a sign-in or a campaign gives (site.json's rewards). */
    private String reward(String kind) {
        return site.getAsJsonObject("rewards").get(kind).getAsString();
    }

    private JsonElement activity(Map<String, String> p) {
        JsonObject info = obj("code", "act" + (p.get("type") == null ? "1" : p.get("type")));
        info.addProperty("linkType", "1");
        info.addProperty("link", "pages/activity.html?type=" + p.get("type"));
        return info;
    }

    // ------------------------------------------------------------------ files

    /** The article of a file name, "a101.txt" or "a102.wav": its text or its audio of audioDuration's length. */
    private JsonObject article(String file) throws Failure {
        JsonObject article = articles.get(file.substring(0, file.lastIndexOf('.')));
        if (article == null) {
            throw new Failure("1001", "文章不存在");
        }
        return article;
    }

    private void serveFile(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        String[] parts = path.split("/");
        try {
            byte[] body;
            String type;
            if (path.startsWith("pages/")) {
                type = "text/html;charset=utf-8";
                body = ("<html><head><title>" + parts[1] + "</title></head><body><h3>" + parts[1] + "</h3><p>"
                        + params + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            } else if (path.matches("files/(covers|anchors)/[^/]+\\.png|files/fonts/[^/]+\\.png")) {
                type = "image/png";
                body = png(parts[2]);
            } else if (path.matches("files/chapters/[^/]+/\\d+\\.html")) {
                JsonObject book = book(parts[2]);
                int chapterId = chapterId(book, parts[3].replace(".html", ""));
                if (!canRead(book, chapterId)) {
                    send(exchange, 402, "text/plain", "not bought".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                type = "text/html;charset=utf-8";
                body = html(book, chapterId).getBytes(StandardCharsets.UTF_8);
            } else if (path.matches("files/lrc/[^/]+/\\d+\\.lrc")) {
                type = "text/plain;charset=utf-8";
                body = lrc(book(parts[2]), Integer.parseInt(parts[3].replace(".lrc", ""))).getBytes(StandardCharsets.UTF_8);
            } else if (path.matches("files/audio/[^/]+/\\d+\\.wav")) {
                type = "audio/wav";
                JsonObject book = book(parts[2]);
                body = silentWav(book.getAsJsonArray("audio").get(Integer.parseInt(parts[3].replace(".wav", "")) - 1)
                        .getAsJsonObject().get("seconds").getAsInt());
            } else if (path.matches("files/articles/[^/]+\\.txt")) {
                type = "text/plain;charset=utf-8";
                body = str(article(parts[2]), "text").getBytes(StandardCharsets.UTF_8);
            } else if (path.matches("files/articles/[^/]+\\.wav")) {
                type = "audio/wav";
                String[] duration = str(article(parts[2]), "audioDuration").split(":");
                body = silentWav(Integer.parseInt(duration[0]) * 60 + Integer.parseInt(duration[1]));
            } else if (path.matches("files/voices/[^/]+\\.jet")) {
                type = "application/octet-stream";
                body = ("voice " + parts[2]).getBytes(StandardCharsets.UTF_8);
            } else if (path.matches("files/fonts/[^/]+\\.ttf")) {
                type = "font/ttf";
                body = fontFile(parts[2]);
            } else {
                send(exchange, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, type, body);
        } catch (Failure | RuntimeException e) {
            send(exchange, 404, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A 48x64 cover or icon in a colour of its own. */
    private static byte[] png(String name) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(48, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (name.hashCode() & 0x7F7F7F);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, y < 8 ? 0xFFFFFF : rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** seconds of silence, 8 kHz 8-bit mono. */
    private static byte[] silentWav(int seconds) {
        int samples = 8000 * seconds;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        while (wav.hasRemaining()) {
            wav.put((byte) 128);
        }
        return wav.array();
    }

    /** A font of the machine stands for each online font; none found answers 404. */
    private byte[] fontFile(String name) throws IOException {
        for (JsonElement path : site.getAsJsonArray("fontFiles")) {
            File file = new File(path.getAsString());
            if (file.isFile()) {
                return Files.readAllBytes(file.toPath());
            }
        }
        throw new IOException("no font for " + name);
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject node(String name, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(name, value);
        return data;
    }

    private static JsonObject obj(String name, String value) {
        JsonObject data = new JsonObject();
        data.addProperty(name, value);
        return data;
    }

    private static JsonArray page(JsonArray all, Map<String, String> p) {
        int pageNum = Math.max(parseInt(p.get("pageNum"), 1), 1);
        int pageSize = Math.max(parseInt(p.get("pageSize"), all.size()), 1);
        JsonArray page = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min((long) pageNum * pageSize, all.size()); i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private static String id(JsonObject book) {
        return book.get("bookId").getAsString();
    }

    private static String str(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }

    private static int parseInt(String value, int otherwise) {
        try {
            return value == null ? otherwise : (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** Chapters of a text file: "## name" lines, each followed by its paragraphs. */
    private static List<String[]> splitChapters(String text) {
        List<String[]> chapters = new ArrayList<>();
        for (String part : text.split("(^|\n)## ")) {
            if (!part.trim().isEmpty()) {
                int end = part.indexOf('\n');
                chapters.add(new String[]{part.substring(0, end).trim(), part.substring(end + 1).trim()});
            }
        }
        return chapters;
    }

    /** The query's and the form body's parameters. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        addParams(params, exchange.getRequestURI().getRawQuery());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        addParams(params, body.toString("UTF-8"));
        return params;
    }

    private static void addParams(Map<String, String> params, String encoded) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** stubs/server/data, from the property "stubserver.data" or found above the working directory. */
    private static File findDataDir() throws IOException {
        String property = System.getProperty("stubserver.data");
        if (property != null) {
            return new File(property);
        }
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File data = new File(dir, "stubs/server/data");
            if (data.isDirectory()) {
                return data;
            }
        }
        throw new IOException("stubs/server/data not found");
    }
}
