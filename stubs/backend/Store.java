// Stands in for the backend server's data and rules (users, catalogue, records, coins), in memory, seeded from data.json.
package backend;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

final class Store {
    static final int LOGGED_OUT = -1;
    static final int FAILED = 1;
    static final int TOO_FEW_COINS = 91000;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Request {
        final String path;
        final Map<String, String> params = new HashMap<>();
        JsonObject json;
        JsonArray list;

        Request(String path) {
            this.path = path;
        }
    }

    /** One user's records, newest first. */
    private static final class Records {
        final List<JsonObject> practice = new ArrayList<>();
        final List<LocalDateTime> practiceTimes = new ArrayList<>();
        final List<Integer> practiceBooks = new ArrayList<>();
        final List<JsonObject> details = new ArrayList<>();
        final List<JsonObject> favourites = new ArrayList<>();
        final List<JsonObject> works = new ArrayList<>();
        final List<JsonObject> ledger = new ArrayList<>();
        final Set<Integer> newsRead = new HashSet<>();
    }

    private final JsonObject data;
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, String> loginCodes = new HashMap<>();
    private final Map<Integer, Records> records = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> verifiedPhones = new HashSet<>();
    private final Map<Integer, JsonObject> books = new LinkedHashMap<>();
    private final List<JsonObject> bugs = new ArrayList<>();
    private final List<JsonObject> shares = new ArrayList<>();
    private final Random random = new Random();
    private int nextId = 1000;

    Store(JsonObject data) {
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            users.put(u.get("id").getAsInt(), u);
        }
        for (JsonElement e : data.getAsJsonArray("books")) {
            books.put(e.getAsJsonObject().get("bookId").getAsInt(), e.getAsJsonObject());
        }
    }

    Object call(Request r) {
        switch (r.path) {
            // accounts
            case "verificationCode/sendCode": return sendCode(r);
            case "verificationCode/checkCode": return checkCode(r);
            case "user/addUser": return addUser(r);
            case "verificationCode/updatePassword": return resetPassword(r);
            case "student/user/login": return login(r);
            case "student/user/getStudentInfo": return studentInfo(user(r));
            case "student/user/checkStudentRole": user(r); return null;
            case "user/update": return updateUser(r);
            case "user/checkPassword": return checkPassword(r);
            case "user/updatePassword": return changePassword(r);
            case "wx/mobile/getWxConfig":
            case "wx/mobile/authorization": throw new ApiError(FAILED, "未登录微信");
            // catalogue
            case "student/book/getTypeList": return typeList(user(r));
            case "student/book/getBookList": return bookList(r);
            case "student/book/getResource": return resources(r);
            case "student/book/getLikeBookList": return search(r);
            case "user/userBook/getMyBook": return myBooks(r);
            case "user/userBook/getMyResource": return myResources(r);
            // records
            case "student/practice/save":
            case "user/practice/save": return savePractice(r);
            case "student/practice/page": return page(recordsOf(user(r)).practice, r);
            case "student/practice/getPracticeStatistics": return statistics(user(r));
            case "student/practiceDetails/save": return saveDetails(r);
            case "student/collection/save": return saveFavourite(r);
            case "student/collection/delete": return deleteFavourite(r);
            case "student/collection/page": return page(recordsOf(user(r)).favourites, r);
            case "user/Works/page": return page(recordsOf(user(r)).works, r);
            case "user/Works/save": return saveWork(r);
            case "userShare/save": return share(r);
            case "student/news/page": return news(r);
            case "user/userNews/save": return readNews(r);
            case "user/payInfo/page": return page(recordsOf(user(r)).ledger, r);
            // money
            case "user/base/getRedisPrice": return prices(r);
            case "h5/pay/getGoodsList": user(r); return data.getAsJsonArray("goods");
            case "user/payInfo/addTime": return addTime(r);
            case "user/payInfo/payBook": user(r); throw new ApiError(FAILED, "订单未支付");
            case "user/addNewUserCoins": return newUserCoins(r);
            case "user/versionUp/getNewestVersion": user(r); return data.getAsJsonObject("version");
            case "user/getSsDpVersionUp": return appVersion();
            case "base/getDate": return LocalDateTime.now().format(TIME);
            case "advertisement/addAppBug": return addBug(r);
            case "student/news/getNewsStatus": return newsStatus(r);
            case "book/getDpBook": return dpBooks(r);
            case "resource/getDpResouce":
            case "book/getDpAnswer": return dpResources(r);
            case "coins/getUserCoins": return userCoins(r);
            case "coins/getUserCoinsRanking": return coinsRanking(r);
            case "coins/getUserList": return coinsList(r);
            case "coins/sendCoins": return sendCoins(r);
            case "user/getStudentTaskRanking": return taskRanking(r);
            case "user/getUserMatch":
            case "user/getTeacherLatelyUserMatch": return practiceRanking(r);
            case "user/resource/getMaxScore": return maxScore(r);
            default:
                if (r.path.startsWith("user/Works/delete/")) return deleteWork(r);
                throw new NoSuchElementException(r.path);
        }
    }

    // ---------------------------------------------------------------- accounts

    private Object sendCode(Request r) {
        String phone = phone(r);
        smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        verifiedPhones.remove(phone);
        return null;
    }

    String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private Object checkCode(Request r) {
        String phone = phone(r);
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(r.params.get("code"))) throw new ApiError(FAILED, "验证码错误");
        smsCodes.remove(phone);
        verifiedPhones.add(phone);
        return null;
    }

    private Object addUser(Request r) {
        String phone = phone(r);
        String password = password(r);
        if (!verifiedPhones.contains(phone)) throw new ApiError(FAILED, "请先验证手机号");
        if (byPhone(phone) != null) throw new ApiError(FAILED, "该手机号已注册");
        verifiedPhones.remove(phone);
        JsonObject u = new JsonObject();
        int id = users.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        String now = LocalDateTime.now().format(TIME);
        u.addProperty("id", id);
        u.addProperty("phone", phone);
        u.addProperty("password", password);
        u.addProperty("nickname", "学员" + phone.substring(phone.length() - 4));
        u.addProperty("avatar", "");
        u.addProperty("coins", 0);
        u.addProperty("classStatus", 1);
        u.addProperty("guide", 0);
        u.addProperty("isNew", 0);
        u.addProperty("schoolId", 0);
        u.addProperty("schoolName", "");
        u.addProperty("createdAt", now);
        u.addProperty("stuRoleCreatedAt", now);
        u.addProperty("expirationTime", "");
        u.add("books", new JsonArray());
        users.put(id, u);
        return null;
    }

    private Object resetPassword(Request r) {
        String phone = phone(r);
        String password = password(r);
        if (!verifiedPhones.contains(phone)) throw new ApiError(FAILED, "请先验证手机号");
        JsonObject u = byPhone(phone);
        if (u == null) throw new ApiError(FAILED, "该手机号未注册");
        verifiedPhones.remove(phone);
        u.addProperty("password", password);
        loginCodes.remove(u.get("id").getAsInt());
        return null;
    }

    private Object login(Request r) {
        JsonObject u = byPhone(r.params.getOrDefault("phone", ""));
        if (u == null || !u.get("password").getAsString().equals(r.params.get("password"))) {
            throw new ApiError(FAILED, "手机号或密码错误");
        }
        int id = u.get("id").getAsInt();
        String code = UUID.randomUUID().toString().replace("-", "");
        loginCodes.put(id, code);
        JsonObject info = new JsonObject();
        info.addProperty("id", id);
        info.addProperty("userId", id);
        info.addProperty("userType", 1);
        info.addProperty("loginCode", code);
        info.addProperty("expiredAt", u.get("expirationTime").getAsString());
        info.addProperty("createdAt", u.get("createdAt").getAsString());
        info.addProperty("updatedAt", LocalDateTime.now().format(TIME));
        return info;
    }

    private JsonObject studentInfo(JsonObject u) {
        JsonObject info = u.deepCopy();
        info.remove("password");
        info.remove("books");
        info.addProperty("equipmentCode", "");
        return info;
    }

    private Object updateUser(Request r) {
        JsonObject u = user(r);
        JsonObject body = json(r);
        for (String key : new String[]{"nickname", "avatar", "guide"}) {
            if (body.has(key)) {
                if (key.equals("guide")) u.addProperty(key, body.get(key).getAsInt());
                else u.addProperty(key, body.get(key).getAsString());
            }
        }
        return null;
    }

    private Object checkPassword(Request r) {
        JsonObject u = user(r);
        if (!u.get("password").getAsString().equals(r.params.get("password"))) throw new ApiError(FAILED, "原密码错误");
        return null;
    }

    private Object changePassword(Request r) {
        JsonObject u = user(r);
        u.addProperty("password", password(r));
        return null;
    }

    /** The user named by uid + loginCode of the request; -1 (logged out) when they don't match a login. */
    private JsonObject user(Request r) {
        String uid = r.params.get("uid");
        String code = r.params.get("loginCode");
        try {
            int id = Integer.parseInt(uid);
            if (code != null && code.equals(loginCodes.get(id))) return users.get(id);
        } catch (NumberFormatException ignored) {
        }
        throw new ApiError(LOGGED_OUT, "登录已失效，请重新登录");
    }

    private JsonObject byPhone(String phone) {
        for (JsonObject u : users.values()) {
            if (u.get("phone").getAsString().equals(phone)) return u;
        }
        return null;
    }

    private static String phone(Request r) {
        String phone = r.params.getOrDefault("phone", "");
        if (!phone.matches("1\\d{10}")) throw new ApiError(FAILED, "手机号格式错误");
        return phone;
    }

    private static String password(Request r) {
        String password = r.params.getOrDefault("password", "");
        if (password.length() < 5 || password.length() > 16) throw new ApiError(FAILED, "密码须为5-16位");
        return password;
    }

    // ---------------------------------------------------------------- catalogue

    private Object typeList(JsonObject u) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("types")) {
            JsonObject type = e.getAsJsonObject();
            JsonObject bean = new JsonObject();
            bean.addProperty("typeId", type.get("typeId").getAsInt());
            bean.addProperty("typeName", type.get("typeName").getAsString());
            JsonArray themes = new JsonArray();
            for (JsonElement t : type.getAsJsonArray("themes")) {
                JsonObject theme = t.getAsJsonObject().deepCopy();
                int themeId = theme.get("themeId").getAsInt();
                theme.addProperty("bookCount", books.values().stream()
                        .filter(b -> b.get("parentId").getAsInt() == 0 && b.get("themeId").getAsInt() == themeId).count());
                themes.add(theme);
            }
            bean.add("themeList", themes);
            list.add(bean);
        }
        return list;
    }

    private Object bookList(Request r) {
        JsonObject u = user(r);
        Integer themeId = optInt(r, "themeId");
        Integer parentId = optInt(r, "parentId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : books.values()) {
            int parent = b.get("parentId").getAsInt();
            boolean match = parentId != null ? parent == parentId
                    : parent == 0 && (themeId == null || b.get("themeId").getAsInt() == themeId);
            if (!match) continue;
            int bookId = b.get("bookId").getAsInt();
            JsonObject info = new JsonObject();
            for (String key : new String[]{"cover", "bookName", "title", "tags"}) info.add(key, b.get(key));
            info.add("amount", b.get("amount"));
            info.addProperty("bookId", bookId);
            info.addProperty("themeId", b.get("themeId").getAsInt());
            info.addProperty("attempt", b.get("attempt").getAsInt());
            info.addProperty("orderStatus", owns(u, bookId) ? 1 : 0);
            info.addProperty("bookStatus", canOpen(u, bookId) ? 1 : 0);
            info.addProperty("status", 1);
            long children = books.values().stream().filter(c -> c.get("parentId").getAsInt() == bookId).count();
            info.addProperty("bookCount", children > 0 ? children : resourcesOf(bookId).size());
            list.add(info);
        }
        return page(list, r);
    }

    private Object resources(Request r) {
        JsonObject u = user(r);
        int bookId = intParam(r, "bookId");
        if (!books.containsKey(bookId)) throw new ApiError(FAILED, "课程不存在");
        if (!canOpen(u, bookId)) throw new ApiError(FAILED, "请先购买课程");
        JsonArray list = new JsonArray();
        for (JsonObject res : resourcesOf(bookId)) list.add(presource(u, res));
        return list;
    }

    private JsonObject presource(JsonObject u, JsonObject res) {
        JsonObject p = res.deepCopy();
        p.addProperty("collectionStatus", favourite(u, res.get("bookId").getAsInt()) != null ? 1 : 0);
        return p;
    }

    private Object search(Request r) {
        JsonObject u = user(r);
        String name = r.params.getOrDefault("name", "").trim().toLowerCase();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : books.values()) {
            int bookId = b.get("bookId").getAsInt();
            if (resourcesOf(bookId).isEmpty() || !b.get("bookName").getAsString().toLowerCase().contains(name)) continue;
            JsonObject info = lessonInfo(u, bookId);
            info.addProperty("id", bookId);
            list.add(info);
        }
        return page(list, r);
    }

    private Object myBooks(Request r) {
        JsonObject u = user(r);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : u.getAsJsonArray("books")) {
            JsonObject b = books.get(e.getAsInt());
            if (b == null) continue;
            JsonObject info = new JsonObject();
            info.addProperty("id", e.getAsInt());
            info.addProperty("bookId", e.getAsInt());
            info.add("bookName", b.get("bookName"));
            info.add("cover", b.get("cover"));
            info.addProperty("flag", 0);
            info.addProperty("resourceCount", lessonsUnder(e.getAsInt()).size());
            info.addProperty("resourceStatus", 0);
            list.add(info);
        }
        return page(list, r);
    }

    private Object myResources(Request r) {
        JsonObject u = user(r);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : u.getAsJsonArray("books")) {
            for (int bookId : lessonsUnder(e.getAsInt())) {
                JsonObject b = books.get(bookId);
                JsonObject parent = books.get(b.get("parentId").getAsInt());
                JsonObject info = new JsonObject();
                info.addProperty("id", bookId);
                info.add("name", b.get("bookName"));
                info.add("bookName", b.get("bookName"));
                info.add("title", b.get("title"));
                info.add("cover", b.get("cover"));
                info.addProperty("topLevelName", topBook(bookId).get("bookName").getAsString());
                info.addProperty("topLevelBookName", topBook(bookId).get("bookName").getAsString());
                info.addProperty("parentId", b.get("parentId").getAsInt());
                info.addProperty("parentName", parent == null ? "" : parent.get("bookName").getAsString());
                info.addProperty("payStatus", 1);
                info.addProperty("attempt", b.get("attempt").getAsInt());
                info.addProperty("resourceStatus", 1);
                info.addProperty("collectionStatus", favourite(u, bookId) != null ? 1 : 0);
                info.add("presource", presource(u, resourcesOf(bookId).get(0)));
                list.add(info);
            }
        }
        return page(list, r);
    }

    /** A lesson (a book holding resources) as the app's CollectInfo. */
    private JsonObject lessonInfo(JsonObject u, int bookId) {
        JsonObject b = books.get(bookId);
        JsonObject parent = books.get(b.get("parentId").getAsInt());
        JsonObject info = new JsonObject();
        info.addProperty("bookId", bookId);
        info.addProperty("resourceId", bookId);
        info.add("name", b.get("bookName"));
        info.add("bookName", b.get("bookName"));
        info.addProperty("topLevelBookName", topBook(bookId).get("bookName").getAsString());
        info.addProperty("parentName", parent == null ? "" : parent.get("bookName").getAsString());
        List<JsonObject> res = resourcesOf(bookId);
        if (!res.isEmpty()) info.add("resource", presource(u, res.get(0)));
        return info;
    }

    private List<JsonObject> resourcesOf(int bookId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("resources")) {
            if (e.getAsJsonObject().get("bookId").getAsInt() == bookId) list.add(e.getAsJsonObject());
        }
        return list;
    }

    private List<Integer> lessonsUnder(int bookId) {
        List<Integer> list = new ArrayList<>();
        if (!resourcesOf(bookId).isEmpty()) list.add(bookId);
        for (JsonObject b : books.values()) {
            if (b.get("parentId").getAsInt() == bookId) list.addAll(lessonsUnder(b.get("bookId").getAsInt()));
        }
        return list;
    }

    private JsonObject topBook(int bookId) {
        JsonObject b = books.get(bookId);
        while (b.get("parentId").getAsInt() != 0 && books.containsKey(b.get("parentId").getAsInt())) {
            b = books.get(b.get("parentId").getAsInt());
        }
        return b;
    }

    private boolean owns(JsonObject u, int bookId) {
        int top = topBook(bookId).get("bookId").getAsInt();
        for (JsonElement e : u.getAsJsonArray("books")) {
            if (e.getAsInt() == top) return true;
        }
        return false;
    }

    /** Owned, or a free-trial (attempt 1) book. */
    private boolean canOpen(JsonObject u, int bookId) {
        return owns(u, bookId) || topBook(bookId).get("attempt").getAsInt() == 1;
    }

    // ---------------------------------------------------------------- records

    private Records recordsOf(JsonObject u) {
        return records.computeIfAbsent(u.get("id").getAsInt(), k -> new Records());
    }

    private int lesson(JsonObject u, int bookId) {
        if (!books.containsKey(bookId) || resourcesOf(bookId).isEmpty()) throw new ApiError(FAILED, "资源不存在");
        if (!canOpen(u, bookId)) throw new ApiError(FAILED, "请先购买课程");
        return bookId;
    }

    private Object savePractice(Request r) {
        JsonObject u = user(r);
        int bookId = lesson(u, jsonInt(r, "resourceId"));
        Records rec = recordsOf(u);
        rec.practice.removeIf(p -> p.get("resourceId").getAsInt() == bookId);
        JsonObject info = lessonInfo(u, bookId);
        info.addProperty("id", ++nextId);
        rec.practice.add(0, info);
        rec.practiceTimes.add(LocalDateTime.now());
        rec.practiceBooks.add(bookId);
        return null;
    }

    private Object statistics(JsonObject u) {
        Records rec = recordsOf(u);
        LocalDateTime today = LocalDateTime.now().toLocalDate().atStartOfDay();
        JsonObject s = new JsonObject();
        s.addProperty("todayCount", rec.practiceTimes.stream().filter(t -> !t.isBefore(today)).count());
        s.addProperty("allCount", rec.practiceTimes.size());
        return s;
    }

    private Object saveDetails(Request r) {
        JsonObject u = user(r);
        JsonObject d = json(r).deepCopy();
        jsonInt(r, "resourceId");
        d.addProperty("id", ++nextId);
        d.addProperty("userId", u.get("id").getAsInt());
        d.addProperty("createdAt", LocalDateTime.now().format(TIME));
        recordsOf(u).details.add(0, d);
        return null;
    }

    List<JsonObject> practiceDetails(int uid) {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject d : recordsOf(users.get(uid)).details) copies.add(d.deepCopy());
        return copies;
    }

    private JsonObject favourite(JsonObject u, int bookId) {
        for (JsonObject f : recordsOf(u).favourites) {
            if (f.get("bookId").getAsInt() == bookId) return f;
        }
        return null;
    }

    private Object saveFavourite(Request r) {
        JsonObject u = user(r);
        int bookId = lesson(u, jsonInt(r, "bookId"));
        if (favourite(u, bookId) == null) {
            JsonObject info = lessonInfo(u, bookId);
            int id = ++nextId;
            info.addProperty("id", id);
            info.addProperty("collectionId", id);
            recordsOf(u).favourites.add(0, info);
        }
        return null;
    }

    private Object deleteFavourite(Request r) {
        JsonObject u = user(r);
        JsonObject f = favourite(u, intParam(r, "bookId"));
        if (f == null) throw new ApiError(FAILED, "未收藏该课程");
        recordsOf(u).favourites.remove(f);
        return null;
    }

    private Object saveWork(Request r) {
        JsonObject u = user(r);
        JsonObject body = json(r);
        JsonObject w = new JsonObject();
        String id = String.valueOf(++nextId);
        for (String key : new String[]{"name", "audio", "cover", "score"}) {
            w.addProperty(key, body.has(key) ? body.get(key).getAsString() : "");
        }
        w.addProperty("id", id);
        w.addProperty("shareId", "");
        w.addProperty("createdAt", LocalDateTime.now().format(TIME));
        recordsOf(u).works.add(0, w);
        return id;
    }

    private Object deleteWork(Request r) {
        JsonObject u = user(r);
        String id = r.path.substring("user/Works/delete/".length());
        if (!recordsOf(u).works.removeIf(w -> w.get("id").getAsString().equals(id))) throw new ApiError(FAILED, "作品不存在");
        return null;
    }

    private Object share(Request r) {
        JsonObject u = user(r);
        JsonObject s = json(r).deepCopy();
        String id = String.valueOf(++nextId);
        s.addProperty("shareId", id);
        s.addProperty("userId", u.get("id").getAsInt());
        shares.add(s);
        return id;
    }

    private Object news(Request r) {
        Records rec = recordsOf(user(r));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            n.addProperty("isSee", rec.newsRead.contains(n.get("id").getAsInt()) ? 1 : 0);
            list.add(0, n);
        }
        return page(list, r);
    }

    private Object readNews(Request r) {
        Records rec = recordsOf(user(r));
        int newsId = jsonInt(r, "newsId");
        for (JsonElement e : data.getAsJsonArray("news")) {
            if (e.getAsJsonObject().get("id").getAsInt() == newsId) {
                rec.newsRead.add(newsId);
                return null;
            }
        }
        throw new ApiError(FAILED, "消息不存在");
    }

    private Object addBug(Request r) {
        JsonObject bug = new JsonObject();
        r.params.forEach(bug::addProperty);
        bug.remove("loginCode");
        bug.addProperty("createdAt", LocalDateTime.now().format(TIME));
        bugs.add(bug);
        return null;
    }

    // ---------------------------------------------------------------- money

    private Object prices(Request r) {
        user(r);
        JsonArray list = data.getAsJsonObject("prices").getAsJsonArray(r.params.getOrDefault("key", "timeList"));
        if (list == null) throw new ApiError(FAILED, "价格不存在");
        return list;
    }

    /** Spends the item's amount in coins for its minutes of practice time, added to the expiry (or now, if past). */
    private Object addTime(Request r) {
        JsonObject u = user(r);
        JsonObject item = find(data.getAsJsonObject("prices").getAsJsonArray("timeList"), intParam(r, "id"));
        if (item == null) throw new ApiError(FAILED, "价格不存在");
        int cost = item.get("amount").getAsInt();
        int coins = u.get("coins").getAsInt();
        if (coins < cost) throw new ApiError(TOO_FEW_COINS, "金币不足，请先充值");
        u.addProperty("coins", coins - cost);
        extend(u, item.get("minutes").getAsLong());
        ledger(u, "兑换" + item.get("title").getAsString(), -cost);
        return null;
    }

    private Object newUserCoins(Request r) {
        JsonObject u = user(r);
        if (u.get("isNew").getAsInt() != 0) throw new ApiError(FAILED, "已领取过新人金币");
        int gift = data.get("newUserCoins").getAsInt();
        u.addProperty("isNew", 1);
        u.addProperty("coins", u.get("coins").getAsInt() + gift);
        ledger(u, "新人赠送金币", gift);
        return null;
    }

    void markPaid(int uid, int goodsId) {
        JsonObject u = users.get(uid);
        JsonObject vip = find(data.getAsJsonArray("goods"), goodsId);
        JsonObject charge = find(data.getAsJsonArray("chargeGoods"), goodsId);
        if (u == null || vip == null && charge == null) throw new IllegalArgumentException("no user " + uid + " or goods " + goodsId);
        if (vip != null) {
            extend(u, vip.get("days").getAsLong() * 24 * 60);
            u.addProperty("classStatus", 2);
        } else {
            int coins = charge.get("coins").getAsInt();
            u.addProperty("coins", u.get("coins").getAsInt() + coins);
            ledger(u, charge.get("title").getAsString(), coins);
        }
    }

    private void extend(JsonObject u, long minutes) {
        LocalDateTime now = LocalDateTime.now().withNano(0);
        LocalDateTime from = now;
        try {
            LocalDateTime expiry = LocalDateTime.parse(u.get("expirationTime").getAsString(), TIME);
            if (expiry.isAfter(now)) from = expiry;
        } catch (DateTimeParseException ignored) {
        }
        u.addProperty("expirationTime", from.plusMinutes(minutes).format(TIME));
    }

    private void ledger(JsonObject u, String title, int count) {
        JsonObject h = new JsonObject();
        h.addProperty("id", ++nextId);
        h.addProperty("userId", u.get("id").getAsInt());
        h.addProperty("title", title);
        h.addProperty("count", count);
        h.addProperty("createdAt", LocalDateTime.now().format(TIME));
        recordsOf(u).ledger.add(0, h);
    }

    private Object appVersion() {
        JsonObject v = data.getAsJsonObject("version");
        JsonObject a = new JsonObject();
        for (String key : new String[]{"contents", "createdAt", "isForce", "url", "versionCode", "versionName"}) a.add(key, v.get(key));
        a.addProperty("type", 0);
        return a;
    }

    private Object newsStatus(Request r) {
        Records rec = recordsOf(user(r));
        JsonObject s = new JsonObject();
        s.addProperty("count", data.getAsJsonArray("news").size() - rec.newsRead.size());
        return s;
    }

    // ---------------------------------------------------------------- staff-notation (Dp) books

    /** The books under parentId as HomeBookBeanItem pages (currentPage/pageSize), each with its children as items. */
    private Object dpBooks(Request r) {
        JsonObject u = user(r);
        int parentId = intParam(r, "parentId");
        if (parentId != 0 && !books.containsKey(parentId)) throw new ApiError(FAILED, "课程不存在");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : books.values()) {
            if (b.get("parentId").getAsInt() != parentId) continue;
            JsonObject item = dpItem(u, b);
            JsonArray items = new JsonArray();
            for (JsonObject c : books.values()) {
                if (c.get("parentId").getAsInt() == b.get("bookId").getAsInt()) items.add(dpItem(u, c));
            }
            item.add("items", items);
            list.add(item);
        }
        if (r.params.containsKey("currentPage")) r.params.put("current", r.params.get("currentPage"));
        if (r.params.containsKey("pageSize")) r.params.put("size", r.params.get("pageSize"));
        JsonObject page = page(list, r);
        page.add("items", page.get("records"));
        page.add("currentPage", page.get("current"));
        return page;
    }

    /** A book as HomeBookResourceItem: a lesson (holding resources) jumps to its paper (coverType 1), else lists its children. */
    private JsonObject dpItem(JsonObject u, JsonObject b) {
        int bookId = b.get("bookId").getAsInt();
        boolean lesson = !resourcesOf(bookId).isEmpty();
        JsonObject item = new JsonObject();
        item.addProperty("bookId", bookId);
        item.add("name", b.get("bookName"));
        item.add("cover", b.get("cover"));
        item.add("title", b.get("title"));
        item.addProperty("status", canOpen(u, bookId) ? 1 : 0);
        item.add("attempt", b.get("attempt"));
        item.addProperty("schoolRole", 0);
        item.addProperty("teacherRole", 0);
        item.addProperty("coverType", lesson ? 1 : 0);
        item.addProperty("jump", lesson ? 1 : 0);
        item.addProperty("type", lesson ? 1 : 0);
        item.add("parentId", b.get("parentId"));
        item.addProperty("parentType", 0);
        return item;
    }

    /** A lesson's resources as ExaminationPaperBean; contentType names the screen that shows it. */
    private Object dpResources(Request r) {
        JsonObject u = user(r);
        int bookId = lesson(u, intParam(r, "bookId"));
        JsonArray list = new JsonArray();
        int index = 0;
        for (JsonObject res : resourcesOf(bookId)) {
            String type = res.get("type").getAsString();
            JsonObject p = new JsonObject();
            p.addProperty("id", res.get("id").getAsInt());
            p.addProperty("bookId", bookId);
            p.add("name", res.get("name"));
            p.add("title", res.get("title"));
            p.add("sdkId", res.get("sdkId"));
            p.add("pieceId", res.get("pieceId"));
            p.addProperty("sortIndex", ++index);
            p.add("attempt", topBook(bookId).get("attempt"));
            p.addProperty("answer", "");
            p.addProperty("createdAt", "");
            p.addProperty("contentType", type.equals("image") || type.equals("audio") || type.equals("video") ? type : "sdk");
            JsonArray urls = res.has("images") ? res.getAsJsonArray("images").deepCopy()
                    : res.has("audios") ? res.getAsJsonArray("audios").deepCopy() : new JsonArray();
            JsonArray audiovisuals = new JsonArray();
            if (res.has("videos")) {
                for (JsonElement e : res.getAsJsonArray("videos")) {
                    JsonObject v = e.getAsJsonObject();
                    JsonObject a = new JsonObject();
                    a.addProperty("id", v.get("id").getAsInt());
                    a.addProperty("resourceId", res.get("id").getAsInt());
                    a.addProperty("sortIndex", audiovisuals.size() + 1);
                    a.addProperty("cover", "");
                    a.add("video", v.get("video"));
                    audiovisuals.add(a);
                    urls.add(v.get("video"));
                }
            }
            p.add("urls", urls);
            p.add("url", urls.size() > 0 ? urls.get(0) : null);
            p.add("sresourceAudiovisuals", audiovisuals);
            list.add(p);
        }
        return list;
    }

    // ---------------------------------------------------------------- coins and rankings

    /** The students of u's school, u among them. */
    private List<JsonObject> schoolmates(JsonObject u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : users.values()) {
            if (s.get("schoolId").getAsInt() == u.get("schoolId").getAsInt()) list.add(s);
        }
        return list;
    }

    /** Coins s got (the ledger's positive entries) since from, or ever when from is null. */
    private int coinsGot(JsonObject s, LocalDateTime from) {
        int sum = 0;
        for (JsonObject h : recordsOf(s).ledger) {
            int count = h.get("count").getAsInt();
            if (count > 0 && (from == null || !LocalDateTime.parse(h.get("createdAt").getAsString(), TIME).isBefore(from))) sum += count;
        }
        return sum;
    }

    /** GlodRankStudentBean of s, sumCoins the coins got (since from). */
    private JsonObject coinsBean(JsonObject s, LocalDateTime from) {
        String phone = s.get("phone").getAsString();
        String nickname = s.get("nickname").getAsString();
        JsonObject b = new JsonObject();
        b.addProperty("id", s.get("id").getAsInt());
        b.addProperty("nickname", nickname);
        b.add("avatar", s.get("avatar"));
        b.addProperty("phone", phone);
        b.addProperty("phones", phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
        b.addProperty("initial", nickname.isEmpty() ? "" : nickname.substring(0, 1));
        b.addProperty("coins", s.get("coins").getAsInt());
        b.addProperty("sumCoins", coinsGot(s, from));
        return b;
    }

    /** Sorts by key (descending, then id) and numbers the positions. */
    private static JsonArray ranked(List<JsonObject> list, String key) {
        list.sort((a, b) -> a.get(key).getAsInt() != b.get(key).getAsInt() ? b.get(key).getAsInt() - a.get(key).getAsInt()
                : a.get("id").getAsInt() - b.get("id").getAsInt());
        JsonArray out = new JsonArray();
        for (JsonObject o : list) {
            o.addProperty("position", out.size() + 1);
            out.add(o);
        }
        return out;
    }

    /** type 0: by coins held; type 1: by coins got in the last 14 days. name filters nickname or phone. */
    private Object userCoins(Request r) {
        JsonObject u = user(r);
        int type = intParam(r, "type");
        String name = r.params.getOrDefault("name", "").trim();
        LocalDateTime from = type == 1 ? LocalDateTime.now().toLocalDate().minusDays(14).atStartOfDay() : null;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : schoolmates(u)) {
            if (s.get("nickname").getAsString().contains(name) || s.get("phone").getAsString().contains(name)) {
                JsonObject b = coinsBean(s, from);
                b.addProperty("coinType", type);
                list.add(b);
            }
        }
        return ranked(list, type == 1 ? "sumCoins" : "coins");
    }

    private Object coinsRanking(Request r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : schoolmates(user(r))) list.add(coinsBean(s, null));
        return ranked(list, "sumCoins");
    }

    private Object coinsList(Request r) {
        JsonArray out = new JsonArray();
        for (JsonObject s : schoolmates(user(r))) {
            JsonObject b = coinsBean(s, null);
            b.addProperty("position", out.size() + 1);
            out.add(b);
        }
        return out;
    }

    /** Gives count coins to each student named in the body's id array, booked under record. */
    private Object sendCoins(Request r) {
        JsonObject u = user(r);
        int count = intParam(r, "count");
        if (count <= 0) throw new ApiError(FAILED, "参数错误: count");
        if (r.list == null || r.list.size() == 0) throw new ApiError(FAILED, "请选择学生");
        List<JsonObject> to = new ArrayList<>();
        for (JsonElement e : r.list) {
            JsonObject s;
            try {
                s = users.get(Integer.parseInt(e.getAsString().trim()));
            } catch (RuntimeException ex) {
                s = null;
            }
            if (s == null || !schoolmates(u).contains(s)) throw new ApiError(FAILED, "学生不存在");
            to.add(s);
        }
        String record = r.params.getOrDefault("record", "");
        for (JsonObject s : to) {
            s.addProperty("coins", s.get("coins").getAsInt() + count);
            ledger(s, record, count);
        }
        return null;
    }

    /** The days [startDate, endDate] ("yyyy-MM-dd") as the times from (inclusive) and to (exclusive). */
    private static LocalDateTime[] dateRange(Request r) {
        try {
            return new LocalDateTime[]{java.time.LocalDate.parse(r.params.getOrDefault("startDate", "")).atStartOfDay(),
                    java.time.LocalDate.parse(r.params.getOrDefault("endDate", "")).plusDays(1).atStartOfDay()};
        } catch (DateTimeParseException e) {
            throw new ApiError(FAILED, "日期格式错误");
        }
    }

    /** RankingListBean per schoolmate from startDate to endDate: practice seconds (sumSecnd, the rank), lessons, days. */
    private Object practiceRanking(Request r) {
        LocalDateTime[] range = dateRange(r);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : schoolmates(user(r))) {
            Records rec = recordsOf(s);
            int seconds = 0;
            Set<String> lessons = new HashSet<>();
            for (JsonObject d : rec.details) {
                LocalDateTime t = LocalDateTime.parse(d.get("createdAt").getAsString(), TIME);
                if (t.isBefore(range[0]) || !t.isBefore(range[1])) continue;
                lessons.add(d.get("resourceId").getAsString());
                try {
                    seconds += (int) Double.parseDouble(d.get("second").getAsString());
                } catch (RuntimeException ignored) {
                }
            }
            Set<java.time.LocalDate> days = new HashSet<>();
            for (LocalDateTime t : rec.practiceTimes) {
                if (!t.isBefore(range[0]) && t.isBefore(range[1])) days.add(t.toLocalDate());
            }
            JsonObject b = new JsonObject();
            b.addProperty("id", s.get("id").getAsInt());
            b.add("nickname", s.get("nickname"));
            b.add("avatar", s.get("avatar"));
            b.addProperty("countResource", lessons.size());
            b.addProperty("dayCount", days.size());
            b.addProperty("sumSecnd", seconds);
            b.add("expirationTime", s.get("expirationTime"));
            list.add(b);
        }
        return ranked(list, "sumSecnd");
    }

    /** The best score of the user's practice details of resourceId, "0" if none. */
    private Object maxScore(Request r) {
        JsonObject u = user(r);
        String resourceId = r.params.getOrDefault("resourceId", "");
        long best = 0;
        for (JsonObject d : recordsOf(u).details) {
            if (!d.get("resourceId").getAsString().equals(resourceId)) continue;
            try {
                best = Math.max(best, Math.round(Double.parseDouble(d.get("score").getAsString())));
            } catch (RuntimeException ignored) {
            }
        }
        return String.valueOf(best);
    }

    /** StudentDoHomeworkRankBean per schoolmate: practices (count) and lessons practised (complete) from startDate to endDate. */
    private Object taskRanking(Request r) {
        JsonObject u = user(r);
        LocalDateTime[] range = dateRange(r);
        LocalDateTime from = range[0], to = range[1];
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : schoolmates(u)) {
            Records rec = recordsOf(s);
            Set<Integer> lessons = new HashSet<>();
            int count = 0;
            for (int i = 0; i < rec.practiceTimes.size(); i++) {
                LocalDateTime t = rec.practiceTimes.get(i);
                if (t.isBefore(from) || !t.isBefore(to)) continue;
                count++;
                lessons.add(rec.practiceBooks.get(i));
            }
            JsonObject b = new JsonObject();
            b.addProperty("id", s.get("id").getAsInt());
            b.add("nickname", s.get("nickname"));
            b.add("avatar", s.get("avatar"));
            b.add("phone", s.get("phone"));
            b.addProperty("count", count);
            b.addProperty("complete", lessons.size());
            list.add(b);
        }
        JsonArray out = ranked(list, "complete");
        for (JsonElement e : out) e.getAsJsonObject().add("ph", e.getAsJsonObject().get("position"));
        return out;
    }

    // ---------------------------------------------------------------- SDK resources

    /**
     * <resource address>/hbjpt/data/<bookId>/<pieceId>.json|.ver|.svg|.mp3|.zip of the pieces in data.json, and their
     * score pages <pieceId>-<n>.png (n = 1 … json p): the placeholder page.png, one solid block where the system stands.
     */
    byte[] resource(String path) {
        String[] parts = path.split("/");
        if (parts.length != 5 || !parts[1].equals("hbjpt") || !parts[2].equals("data")) return null;
        int dot = parts[4].lastIndexOf('.');
        if (dot < 0) return null;
        for (JsonElement e : data.getAsJsonArray("pieces")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject json = p.getAsJsonObject("json");
            String name = parts[4].substring(0, dot), id = p.get("pieceId").getAsString();
            if (!parts[3].equals(p.get("bookId").getAsString())) continue;
            if (parts[4].endsWith(".png") && name.matches(id + "-[1-9][0-9]{0,3}")
                    && Integer.parseInt(name.substring(id.length() + 1)) <= json.get("p").getAsInt()) return pagePicture();
            if (!name.equals(id)) continue;
            switch (parts[4].substring(dot + 1)) {
                // pretty-printed as `"key" : value`, the form the SDK's version check looks for
                case "json": return new GsonBuilder().setPrettyPrinting().create().toJson(json)
                        .replaceAll("(?m)^(\\s*\"[^\"]+\"):", "$1 :").getBytes(StandardCharsets.UTF_8);
                case "ver": return json.get("v").getAsString().getBytes(StandardCharsets.UTF_8);
                case "svg": return p.get("svg").getAsString().getBytes(StandardCharsets.UTF_8);
                case "mp3": return silentMp3(38);
                case "zip": return lessonZip(parts[4].substring(0, dot), p);
                default: return null;
            }
        }
        return null;
    }

    /** The lesson zip the solo and phrase pages unpack: <pieceId>.svg, and <pieceId>.cfg when the piece has one. */
    private static byte[] lessonZip(String pieceId, JsonObject p) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry(pieceId + ".svg"));
            zip.write(p.get("svg").getAsString().getBytes(StandardCharsets.UTF_8));
            if (p.has("cfg")) {
                zip.putNextEntry(new java.util.zip.ZipEntry(pieceId + ".cfg"));
                zip.write(p.get("cfg").toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (java.io.IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }

    private static byte[] pagePicture() {
        try (java.io.InputStream in = Store.class.getResourceAsStream("/backend/page.png")) {
            return in == null ? null : in.readAllBytes();
        } catch (java.io.IOException e) {
            return null;
        }
    }

    String contentType(String path) {
        if (path.endsWith(".mp3")) return "audio/mpeg";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".svg")) return "image/svg+xml";
        if (path.endsWith(".json")) return "application/json; charset=utf-8";
        return "text/plain; charset=utf-8";
    }

    /** The accompaniment: frames of MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, all silent (about 26 ms each). */
    private static byte[] silentMp3(int frames) {
        int size = 144 * 128000 / 44100;
        byte[] out = new byte[frames * size];
        for (int i = 0; i < frames; i++) {
            out[i * size] = (byte) 0xFF;
            out[i * size + 1] = (byte) 0xFB;
            out[i * size + 2] = (byte) 0x90;
            out[i * size + 3] = (byte) 0xC4;
        }
        return out;
    }

    // ---------------------------------------------------------------- helpers

    /** A page of list as the app's PagersBaseBean: current and size from the request (1 and 10 by default). */
    private static JsonObject page(List<JsonObject> list, Request r) {
        int current = Math.max(1, optInt(r, "current") == null ? 1 : optInt(r, "current"));
        int size = Math.max(1, optInt(r, "size") == null ? 10 : optInt(r, "size"));
        JsonArray records = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(list.size(), current * size); i++) records.add(list.get(i));
        JsonObject page = new JsonObject();
        page.add("records", records);
        page.addProperty("current", current);
        page.addProperty("pageSize", size);
        page.addProperty("size", size);
        page.addProperty("pages", (list.size() + size - 1) / size);
        page.addProperty("total", list.size());
        return page;
    }

    private static JsonObject find(JsonArray list, int id) {
        if (list == null) return null;
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static Integer optInt(Request r, String key) {
        String v = r.params.get(key);
        if (v == null || v.isEmpty()) return null;
        try {
            return Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(FAILED, "参数错误: " + key);
        }
    }

    private static int intParam(Request r, String key) {
        Integer v = optInt(r, key);
        if (v == null) throw new ApiError(FAILED, "缺少参数: " + key);
        return v;
    }

    private static JsonObject json(Request r) {
        if (r.json == null) throw new ApiError(FAILED, "缺少请求内容");
        return r.json;
    }

    private static int jsonInt(Request r, String key) {
        JsonElement v = json(r).get(key);
        try {
            return Integer.parseInt(v.getAsString().trim());
        } catch (RuntimeException e) {
            throw new ApiError(FAILED, "参数错误: " + key);
        }
    }
}
