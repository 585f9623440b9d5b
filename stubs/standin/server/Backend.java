/*
 * Stand-in for the backend's business logic (part of standin.server.StandInServer, which replaces the cashier app's
 * server): sessions, SMS codes with an image-code round, menu, order creation with total recomputation, coupons and
 * the `args` signature check, a payment-gateway stand-in, order lists, dine-in confirmation, refunds, day statistics,
 * QR-payment messages and the app version. State lives in memory, seeded from seed.json at each start.
 * Reply codes: 200 ok, 500 business error (msg), 555 session invalid, 508 image code needed, 501 image code wrong.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class Backend {

    static final int OK = 200, FAIL = 500, INVALID_SESSION = 555, NEED_IMAGE_CODE = 508, WRONG_IMAGE_CODE = 501;
    /** SMS codes sent to one number before an image code is asked for. */
    static final int FREE_SMS = 3;
    static final long SMS_TTL = 5 * 60 * 1000L, SESSION_TTL = 24 * 60 * 60 * 1000L;

    static class Reply {
        final int code;
        final String msg;
        final JsonElement data;

        Reply(int code, String msg, JsonElement data) {
            this.code = code;
            this.msg = msg;
            this.data = data == null ? JsonNull.INSTANCE : data;
        }
    }

    /** A refusal, thrown from deep inside an endpoint and turned into its reply. */
    static class Fail extends RuntimeException {
        final Reply reply;

        Fail(int code, String msg, JsonElement data) {
            super(msg);
            reply = new Reply(code, msg, data);
        }
    }

    static Reply fail(int code, String msg) {
        return new Reply(code, msg, null);
    }

    private static class Session {
        String userId;
        long created;
    }

    private static class Sms {
        int sent;
        String code;
        long expires;
        String imageCode;
    }

    private final Map<String, JsonObject> stores = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final JsonArray menu;
    private final Map<String, JsonObject> goods = new HashMap<>();
    private final Map<String, JsonObject> tickets = new LinkedHashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final JsonObject appVersion;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final Map<String, Integer> accessCodes = new HashMap<>();
    private final Random random = new Random();
    private int orderSeq;

    Backend(File seedFile) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("stores"))
            stores.put(str(e, "storeId"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("users"))
            users.put(str(e, "userId"), e.getAsJsonObject());
        menu = seed.getAsJsonArray("menu");
        for (JsonElement category : menu)
            for (JsonElement g : category.getAsJsonObject().getAsJsonArray("goods")) {
                g.getAsJsonObject().addProperty("storeId", str(category, "storeId"));
                goods.put(str(g, "id"), g.getAsJsonObject());
            }
        for (JsonElement e : seed.getAsJsonArray("tickets"))
            tickets.put(str(e, "id"), e.getAsJsonObject());
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            List<JsonObject> lines = new ArrayList<>();
            for (JsonElement g : o.getAsJsonArray("goods")) {
                List<String> tastes = new ArrayList<>();
                for (JsonElement t : g.getAsJsonObject().getAsJsonArray("tastes"))
                    tastes.add(t.getAsString());
                lines.add(line(str(o, "storeId"), str(g, "id"), g.getAsJsonObject().get("num").getAsInt(), str(g, "specsId"), tastes));
            }
            String time = format(seedTime(now, o.get("minutesAgo").getAsInt()));
            JsonObject order = newOrder(str(o, "orderId"), str(o, "storeId"), "", str(o, "orderType"), lines, time);
            double total = order.get("total").getAsDouble();
            setStatus(order, o.get("stauts").getAsInt());
            order.addProperty("payType", str(o, "payType"));
            order.addProperty("payStatus", 2);
            order.addProperty("payTime", time);
            order.addProperty("pay", total);
            order.addProperty("remark", str(o, "remark"));
            // a dine-in order placed by the customer already has its pickup number
            if ("2".equals(str(o, "orderType")))
                order.addProperty("accessCode", nextAccessCode(str(o, "storeId")));
            orders.put(str(o, "orderId"), order);
        }
        int msgId = 0;
        for (JsonElement e : seed.getAsJsonArray("qrpayMessages")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("msgId", String.valueOf(++msgId));
            m.addProperty("time", format(seedTime(now, m.remove("minutesAgo").getAsInt())));
            m.addProperty("broadcast", false);
            messages.add(m);
        }
        appVersion = seed.getAsJsonObject("appVersion");
    }

    // ---------------------------------------------------------------- platform

    Reply msgCode(JsonObject body) {
        String mobile = str(body, "mobile");
        if (userByMobile(mobile) == null)
            return fail(FAIL, "手机号未注册");
        Sms s = sms.get(mobile);
        if (s == null)
            sms.put(mobile, s = new Sms());
        if (s.sent >= FREE_SMS) {
            String typed = str(body, "identifyingCode");
            if (s.imageCode == null || typed.isEmpty())
                return imageCode(s, NEED_IMAGE_CODE, "请输入图形验证码");
            if (!typed.equalsIgnoreCase(s.imageCode))
                return imageCode(s, WRONG_IMAGE_CODE, "图形验证码错误");
            s.imageCode = null;
        }
        s.sent++;
        s.code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        s.expires = System.currentTimeMillis() + SMS_TTL;
        System.out.println("[standin] SMS to " + mobile + ": code " + s.code);
        return new Reply(OK, "验证码发送成功", null);
    }

    private Reply imageCode(Sms s, int code, String msg) {
        s.imageCode = String.format(Locale.US, "%04d", random.nextInt(10000));
        System.out.println("[standin] image code " + s.imageCode);
        JsonObject data = new JsonObject();
        data.addProperty("identifyingCodeFlag", "1");
        data.addProperty("image", Captcha.pngBase64(s.imageCode));
        return new Reply(code, msg, data);
    }

    Reply login(JsonObject body) {
        String account = str(body, "account");
        JsonObject user;
        if (body.has("mobileCode")) {
            user = userByMobile(account);
            Sms s = sms.get(account);
            if (user == null)
                return fail(FAIL, "手机号未注册");
            if (s == null || s.code == null || s.expires < System.currentTimeMillis() || !s.code.equals(str(body, "mobileCode")))
                return fail(FAIL, "验证码错误或已过期");
            s.code = null;
        } else {
            user = null;
            for (JsonObject u : users.values())
                if (account.equals(str(u, "account")) || account.equals(str(u, "mobile")))
                    user = u;
            if (user == null || !str(user, "passwd").equalsIgnoreCase(str(body, "passwd")))
                return fail(FAIL, "帐号或密码错误");
        }
        Session session = new Session();
        session.userId = str(user, "userId");
        session.created = System.currentTimeMillis();
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
        sessions.put(token, session);

        JsonObject store = stores.get(str(user, "defaultStoreId"));
        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("userId", str(user, "userId"));
        userInfo.addProperty("userName", str(user, "userName"));
        userInfo.addProperty("userPosition", str(user, "userPosition"));
        JsonArray storeList = new JsonArray();
        JsonArray userStores = user.getAsJsonArray("stores");
        // the app offers a store change only when this list is not empty
        if (userStores.size() > 1)
            for (JsonElement id : userStores)
                storeList.add(storeInfo(stores.get(id.getAsString())));
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("customDiscountFlag", user.get("customDiscountFlag").getAsInt());
        data.addProperty("maxCustomDiscount", user.get("maxCustomDiscount").getAsDouble());
        data.addProperty("refundPasswdFlag", store.get("refundPasswdFlag").getAsInt());
        data.add("userInfo", userInfo);
        data.add("storeInfo", storeInfo(store));
        data.add("storeList", storeList);
        return new Reply(OK, "登录成功", data);
    }

    Reply posDefaultStore(String token, String storeId, String userId) {
        requireToken(token, userId);
        requireStore(userId, storeId);
        users.get(userId).addProperty("defaultStoreId", storeId);
        return new Reply(OK, "切换成功", null);
    }

    Reply update(String version, String packageName, String downloadBase) {
        JsonObject data = new JsonObject();
        boolean newer = str(appVersion, "packageName").equals(packageName)
                && appVersion.get("versionCode").getAsInt() > Integer.parseInt(version.trim());
        data.addProperty("updateFlag", newer ? 1 : 0);
        if (newer) {
            data.addProperty("versionName", str(appVersion, "versionName"));
            data.addProperty("updateContent", str(appVersion, "updateContent"));
            data.addProperty("downloadUrl", downloadBase + str(appVersion, "file"));
        }
        return new Reply(OK, "", data);
    }

    File updateFile(String dir) {
        return new File(dir, str(appVersion, "file"));
    }

    // ---------------------------------------------------------------- menu and coupons

    Reply posMenu(String storeId, String userId, String token) {
        requireToken(token, userId);
        requireStore(userId, storeId);
        JsonArray classMenuList = new JsonArray();
        for (JsonElement c : menu) {
            if (!storeId.equals(str(c, "storeId")))
                continue;
            JsonArray classMenu = new JsonArray();
            for (JsonElement e : c.getAsJsonObject().getAsJsonArray("goods")) {
                JsonObject g = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                for (String key : new String[]{"id", "name", "price", "image"})
                    item.addProperty(key, str(g, key));
                item.addProperty("specsFlag", g.getAsJsonArray("specs").size() > 0 ? 1 : 0);
                item.addProperty("tasteFlag", g.getAsJsonArray("tastes").size() > 0 ? 1 : 0);
                item.add("specsList", g.getAsJsonArray("specs"));
                item.add("tasteList", g.getAsJsonArray("tastes"));
                classMenu.add(item);
            }
            JsonObject category = new JsonObject();
            category.addProperty("className", str(c, "className"));
            category.add("classMenu", classMenu);
            classMenuList.add(category);
        }
        JsonObject menuList = new JsonObject();
        menuList.add("classMenuList", classMenuList);
        JsonObject data = new JsonObject();
        data.add("menuList", menuList);
        return new Reply(OK, "", data);
    }

    Reply queryTicket(String ticketId, String storeId, String userId) {
        requireUser(userId);
        requireStore(userId, storeId);
        JsonObject t = tickets.get(ticketId);
        if (t == null || !storeId.equals(str(t, "storeId")))
            return fail(FAIL, "优惠券不存在");
        JsonObject info = new JsonObject();
        info.addProperty("id", str(t, "id"));
        info.addProperty("status", ticketStatus(t));
        for (String key : new String[]{"limit", "action", "discount"})
            info.addProperty(key, str(t, key));
        JsonObject data = new JsonObject();
        data.add("ticketInfo", info);
        return new Reply(OK, "", data);
    }

    /** 1 not activated, 2 usable, 3 used, 4 expired (validTo, yyyy-MM-dd, before today). */
    private String ticketStatus(JsonObject t) {
        String status = str(t, "status");
        if ("2".equals(status) && !str(t, "validTo").isEmpty() && str(t, "validTo").compareTo(today()) < 0)
            return "4";
        return status;
    }

    // ---------------------------------------------------------------- orders

    Reply createPosOrder(JsonObject body, String args) {
        Map<String, String> params = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : body.entrySet())
            params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        String token = params.get("token"), userId = params.get("userId"), storeId = params.get("storeId");
        requireToken(token, userId);
        requireStore(userId, storeId);
        if (!sign(params).equals(decrypt(args, md5(token + userId))))
            return fail(FAIL, "签名校验失败");

        List<JsonObject> lines = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(params.get("goodList")).getAsJsonArray()) {
            List<String> tastes = new ArrayList<>();
            if (e.getAsJsonObject().has("tasteList"))
                for (JsonElement t : e.getAsJsonObject().getAsJsonArray("tasteList"))
                    tastes.add(str(t, "tasteId"));
            lines.add(line(storeId, str(e, "id"), Integer.parseInt(str(e, "num")), str(e, "specsId"), tastes));
        }
        if (lines.isEmpty())
            return fail(FAIL, "请选择商品");
        String orderId = String.format(Locale.US, "P%s%03d", new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date()), ++orderSeq % 1000);
        JsonObject order = newOrder(orderId, storeId, userId, "1", lines, format(System.currentTimeMillis()));
        double total = order.get("total").getAsDouble();
        if (!near(total, money(params.get("totalPrice"))))
            return fail(FAIL, "订单金额有误，请重新下单");

        // coupon: applied only when usable and its limit is reached, as the app applies it; others are ignored
        double ticketDiscount = 0;
        JsonObject ticket = null;
        String ticketList = params.containsKey("ticketList") ? params.get("ticketList") : "[]";
        for (JsonElement e : JsonParser.parseString(ticketList).getAsJsonArray()) {
            JsonObject t = tickets.get(str(e, "id"));
            if (ticket != null || t == null || !storeId.equals(str(t, "storeId")) || !"2".equals(ticketStatus(t))
                    || total < money(str(t, "limit")))
                continue;
            ticketDiscount = ticketDiscount(t, total, lines);
            if (ticketDiscount > 0)
                ticket = t;
        }
        double custom = money(params.get("customDiscount"));
        JsonObject user = users.get(userId);
        if (custom > 0 && user.get("customDiscountFlag").getAsInt() != 1)
            return fail(FAIL, "没有自定义优惠权限");
        if (custom > user.get("maxCustomDiscount").getAsDouble() + 0.001)
            return fail(FAIL, "自定义优惠不能超过" + money(user.get("maxCustomDiscount").getAsDouble()) + "元");
        double due = Math.max(0, round2(total - ticketDiscount - custom));
        if (!near(due, money(params.get("receivedPrice"))))
            return fail(FAIL, "实收金额有误，请重新下单");

        String payType = params.get("payType");
        int payStatus;
        if ("0".equals(payType)) {
            if (due > 0)
                return fail(FAIL, "订单需要支付");
            payStatus = PayGateway.PAID;
        } else if ("1".equals(payType) || "2".equals(payType)) {
            payStatus = PayGateway.pay(payType, params.get("authCode"), due);
        } else {
            return fail(FAIL, "不支持的支付方式");
        }
        order.addProperty("payType", payType);
        order.addProperty("payStatus", payStatus);
        order.addProperty("payTime", "");
        order.addProperty("pay", due);
        order.addProperty("ticketDiscount", ticketDiscount);
        order.addProperty("customDiscount", custom);
        order.addProperty("accessCode", params.containsKey("takeMealsNo") ? params.get("takeMealsNo") : "");
        if (ticket != null)
            order.addProperty("ticketId", str(ticket, "id"));
        setStatus(order, payStatus == PayGateway.FAILED ? 5 : 4);
        orders.put(orderId, order);
        if (payStatus == PayGateway.PAID)
            settlePayment(order);

        JsonObject data = new JsonObject();
        data.addProperty("payStatus", payStatus);
        data.addProperty("orderId", orderId);
        data.addProperty("payTime", str(order, "payTime"));
        String[] msg = {"", "等待用户支付", "支付成功", "支付失败"};
        return new Reply(OK, msg[payStatus], data);
    }

    /** The payment went through: paid now, the order done, its coupon used. */
    private void settlePayment(JsonObject order) {
        order.addProperty("payStatus", PayGateway.PAID);
        order.addProperty("payTime", format(System.currentTimeMillis()));
        setStatus(order, 1);
        if (order.has("ticketId"))
            tickets.get(str(order, "ticketId")).addProperty("status", "3");
    }

    /** The coupon rules of the app's settlement screen: 1 percent of the total, 2 cash, 3 percent off one unit of the dearest goods with num >= 2. */
    private static double ticketDiscount(JsonObject t, double total, List<JsonObject> lines) {
        double discount = money(str(t, "discount"));
        double rate = round2(discount / 100);
        switch (str(t, "action")) {
            case "1":
                return round2(total - total * rate);
            case "2":
                return Math.min(discount, total);
            case "3":
                double dearest = 0;
                for (JsonObject line : lines)
                    if (Integer.parseInt(str(line, "num")) >= 2)
                        dearest = Math.max(dearest, line.get("price").getAsDouble());
                return round2(dearest - dearest * rate);
            default:
                return 0;
        }
    }

    Reply orderResult(String orderId, String storeId) {
        JsonObject o = orders.get(orderId);
        if (o == null || !str(o, "storeId").equals(storeId))
            return fail(FAIL, "订单不存在");
        // a payment waiting for the customer's password: the customer has confirmed it on the phone meanwhile
        if (o.get("payStatus").getAsInt() == PayGateway.PAYING)
            settlePayment(o);
        JsonObject data = new JsonObject();
        data.addProperty("payStatus", o.get("payStatus").getAsInt());
        data.addProperty("payTime", str(o, "payTime"));
        return new Reply(OK, "", data);
    }

    Reply orderList(String storeId, String orderType, String orderId, String status, String userId) {
        requireUser(userId);
        requireStore(userId, storeId);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            if (!str(o, "storeId").equals(storeId)
                    || (!orderType.isEmpty() && !str(o, "orderType").equals(orderType))
                    || (!status.isEmpty() && !String.valueOf(o.get("stauts").getAsInt()).equals(status))
                    || (!orderId.isEmpty() && !str(o, "orderId").startsWith(orderId)))
                continue;
            found.add(o);
        }
        found.sort((a, b) -> str(b, "orderTime").compareTo(str(a, "orderTime")));
        JsonArray list = new JsonArray();
        for (JsonObject o : found.subList(0, Math.min(100, found.size()))) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"orderId", "orderTime", "statusDesc", "accessCode", "remark", "payType", "orderType"})
                item.addProperty(key, str(o, key));
            item.addProperty("stauts", o.get("stauts").getAsInt());
            item.addProperty("pay", money(o.get("pay").getAsDouble()));
            item.addProperty("discount", money(o.get("total").getAsDouble() - o.get("pay").getAsDouble()));
            int count = 0;
            for (JsonElement g : o.getAsJsonArray("goodList"))
                count += Integer.parseInt(str(g, "num"));
            item.addProperty("goodCount", String.valueOf(count));
            item.add("goodList", o.getAsJsonArray("goodList"));
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("orderList", list);
        return new Reply(OK, "", data);
    }

    Reply forHereConfirm(String orderId, String action) {
        JsonObject o = orders.get(orderId);
        if (o == null)
            return fail(FAIL, "订单不存在");
        if (!"2".equals(str(o, "orderType")) || o.get("stauts").getAsInt() != 0)
            return fail(FAIL, "订单已处理");
        if ("1".equals(action)) {
            setStatus(o, 1);
            if (str(o, "accessCode").isEmpty())
                o.addProperty("accessCode", nextAccessCode(str(o, "storeId")));
        } else if ("0".equals(action)) {
            setStatus(o, 3);
            o.addProperty("refundMoney", o.get("pay").getAsDouble());
        } else {
            return fail(FAIL, "参数错误");
        }
        JsonObject data = new JsonObject();
        data.addProperty("accessCode", str(o, "accessCode"));
        return new Reply(OK, "操作成功", data);
    }

    Reply orderRefund(String orderId, String storeId, String userId, String refundPasswd) {
        requireUser(userId);
        requireStore(userId, storeId);
        JsonObject o = orders.get(orderId);
        if (o == null || !str(o, "storeId").equals(storeId))
            return fail(FAIL, "订单不存在");
        if (o.get("stauts").getAsInt() != 1)
            return fail(FAIL, "该订单不能退款");
        JsonObject store = stores.get(storeId);
        if (store.get("refundPasswdFlag").getAsInt() == 1 && !str(store, "refundPasswd").equalsIgnoreCase(refundPasswd))
            return fail(FAIL, "退款密码错误");
        setStatus(o, 2);
        o.addProperty("refundMoney", o.get("pay").getAsDouble());
        return new Reply(OK, "退款成功", null);
    }

    /**
     * The store's paid orders of the day (statisticsDay, yyyy-MM-dd, or today). discountMoney sums coupon savings,
     * customDiscountMoney the cashier's manual cuts; totalReceive is what was received less refunds.
     */
    Reply dayStatistics(String day, String storeId, String userId) {
        requireUser(userId);
        requireStore(userId, storeId);
        if (day == null || day.isEmpty())
            day = today();
        int all = 0, pos = 0, here = 0, out = 0, wx = 0, ali = 0;
        double orderMoney = 0, received = 0, refund = 0, coupon = 0, custom = 0;
        for (JsonObject o : orders.values()) {
            if (!str(o, "storeId").equals(storeId) || !str(o, "orderTime").startsWith(day) || o.get("payStatus").getAsInt() != 2)
                continue;
            all++;
            String type = str(o, "orderType"), payType = str(o, "payType");
            pos += "1".equals(type) ? 1 : 0;
            here += "2".equals(type) ? 1 : 0;
            out += "3".equals(type) ? 1 : 0;
            wx += "1".equals(payType) ? 1 : 0;
            ali += "2".equals(payType) ? 1 : 0;
            orderMoney += o.get("total").getAsDouble();
            received += o.get("pay").getAsDouble();
            refund += o.get("refundMoney").getAsDouble();
            coupon += o.get("ticketDiscount").getAsDouble();
            custom += o.get("customDiscount").getAsDouble();
        }
        JsonObject data = new JsonObject();
        data.addProperty("dayName", day);
        data.addProperty("orderNum", String.valueOf(all));
        data.addProperty("posOrderNum", String.valueOf(pos));
        data.addProperty("hereOrderNum", String.valueOf(here));
        data.addProperty("outOrderNum", String.valueOf(out));
        data.addProperty("wxOrderNum", String.valueOf(wx));
        data.addProperty("aliOrderNum", String.valueOf(ali));
        data.addProperty("orderMoney", money(orderMoney));
        data.addProperty("totalReceive", money(received - refund));
        data.addProperty("refundMoney", money(refund));
        data.addProperty("discountMoney", money(coupon));
        data.addProperty("customDiscountMoney", money(custom));
        data.addProperty("totalDiscountMoney", money(coupon + custom));
        return new Reply(OK, "", data);
    }

    // ---------------------------------------------------------------- QR-payment messages

    Reply qrPayList(String storeId, String dayTime) {
        String day = dayTime != null && dayTime.length() >= 10 ? dayTime.substring(0, 10) : today();
        JsonArray list = new JsonArray();
        for (JsonObject m : messages) {
            if (!str(m, "storeId").equals(storeId) || m.get("broadcast").getAsBoolean() || !str(m, "time").startsWith(day))
                continue;
            JsonObject item = new JsonObject();
            for (String key : new String[]{"msgId", "type", "receivePrice", "time"})
                item.addProperty(key, str(m, key));
            list.add(item);
        }
        return new Reply(OK, "", list);
    }

    Reply qrPayBroad(String storeId, String msgId) {
        for (JsonObject m : messages)
            if (str(m, "storeId").equals(storeId) && str(m, "msgId").equals(msgId)) {
                m.addProperty("broadcast", true);
                return new Reply(OK, "", null);
            }
        return fail(FAIL, "消息不存在");
    }

    // ---------------------------------------------------------------- helpers

    /** The store's next pickup number of the day: 101, 102, ... */
    private String nextAccessCode(String storeId) {
        String key = storeId + today();
        int n = accessCodes.containsKey(key) ? accessCodes.get(key) + 1 : 1;
        accessCodes.put(key, n);
        return String.valueOf(100 + n);
    }

    private void requireToken(String token, String userId) {
        Session s = token == null ? null : sessions.get(token);
        if (s == null || !s.userId.equals(userId) || s.created + SESSION_TTL < System.currentTimeMillis())
            throw new Fail(INVALID_SESSION, "登录已失效，请重新登录", null);
    }

    private void requireUser(String userId) {
        for (Session s : sessions.values())
            if (s.userId.equals(userId) && s.created + SESSION_TTL >= System.currentTimeMillis())
                return;
        throw new Fail(INVALID_SESSION, "登录已失效，请重新登录", null);
    }

    private void requireStore(String userId, String storeId) {
        for (JsonElement id : users.get(userId).getAsJsonArray("stores"))
            if (id.getAsString().equals(storeId))
                return;
        throw new Fail(FAIL, "没有该门店的权限", null);
    }

    private JsonObject userByMobile(String mobile) {
        for (JsonObject u : users.values())
            if (str(u, "mobile").equals(mobile))
                return u;
        return null;
    }

    private static JsonObject storeInfo(JsonObject store) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"storeId", "storeName", "squareName"})
            info.addProperty(key, str(store, key));
        return info;
    }

    /** One order line priced from the menu: unit = spec price (or goods price) + the tastes' prices; total = unit x num. */
    private JsonObject line(String storeId, String goodsId, int num, String specsId, List<String> tasteIds) {
        JsonObject g = goods.get(goodsId);
        if (g == null || !storeId.equals(str(g, "storeId")))
            throw new Fail(FAIL, "商品不存在或已下架", null);
        if (num < 1)
            throw new Fail(FAIL, "商品数量有误", null);
        double unit = money(str(g, "price"));
        String specsName = "";
        // the app sends the text "null" for goods without a spec
        if ("null".equals(specsId))
            specsId = "";
        if (g.getAsJsonArray("specs").size() > 0 || !specsId.isEmpty()) {
            JsonObject spec = find(g.getAsJsonArray("specs"), "specesId", specsId);
            if (spec == null)
                throw new Fail(FAIL, "请选择" + str(g, "name") + "的规格", null);
            unit = spec.get("price").getAsDouble();
            specsName = str(spec, "specesName");
        }
        JsonArray tasteList = new JsonArray();
        for (String tasteId : tasteIds) {
            JsonObject taste = find(g.getAsJsonArray("tastes"), "tasteId", tasteId);
            if (taste == null)
                throw new Fail(FAIL, str(g, "name") + "没有该口味", null);
            unit += taste.get("price").getAsDouble();
            JsonObject t = new JsonObject();
            t.addProperty("tasteId", tasteId);
            t.addProperty("tasteName", str(taste, "tasteName"));
            t.addProperty("num", "1");
            tasteList.add(t);
        }
        JsonObject line = new JsonObject();
        line.addProperty("id", goodsId);
        line.addProperty("name", str(g, "name"));
        line.addProperty("image", str(g, "image"));
        line.addProperty("num", String.valueOf(num));
        line.addProperty("total", money(unit * num));
        line.addProperty("price", round2(unit));
        line.addProperty("specsId", specsId);
        line.addProperty("specsName", specsName);
        line.add("tasteList", tasteList);
        return line;
    }

    private static JsonObject newOrder(String orderId, String storeId, String userId, String orderType, List<JsonObject> lines, String time) {
        JsonArray goodList = new JsonArray();
        double total = 0;
        for (JsonObject line : lines) {
            int sameGoods = 0;
            for (JsonObject other : lines)
                if (str(other, "id").equals(str(line, "id")))
                    sameGoods += Integer.parseInt(str(other, "num"));
            line.addProperty("specsCount", sameGoods);
            goodList.add(line);
            total += money(str(line, "total"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("orderId", orderId);
        o.addProperty("storeId", storeId);
        o.addProperty("userId", userId);
        o.addProperty("orderType", orderType);
        o.addProperty("orderTime", time);
        o.addProperty("total", round2(total));
        o.addProperty("ticketDiscount", 0.0);
        o.addProperty("customDiscount", 0.0);
        o.addProperty("refundMoney", 0.0);
        o.addProperty("accessCode", "");
        o.addProperty("remark", "");
        o.add("goodList", goodList);
        return o;
    }

    /** 0 awaiting confirmation, 1 done (refundable), 2 refunded, 3 rejected, 4 awaiting payment, 5 payment failed. */
    private static void setStatus(JsonObject order, int status) {
        String[] desc = {"待确认", "已完成", "已退款", "已拒单", "待支付", "支付失败"};
        order.addProperty("stauts", status);
        order.addProperty("statusDesc", desc[status]);
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array)
            if (str(e, key).equals(value))
                return e.getAsJsonObject();
        return null;
    }

    /** The sign the app sends encrypted in `args`: params sorted by key, joined as key=value with '&'. */
    static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0)
                sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /** Base64 of AES/ECB/PKCS5Padding with the UTF-8 bytes of the 32-char key; null when it does not decrypt. */
    private static String decrypt(String args, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(args)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonElement e, String key) {
        JsonElement v = e.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static double money(String text) {
        return text == null || text.trim().isEmpty() ? 0 : Double.parseDouble(text.trim());
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** The app sends amounts rounded to one decimal. */
    private static boolean near(double a, double b) {
        return Math.abs(a - b) < 0.0501;
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    private static String today() {
        return format(System.currentTimeMillis()).substring(0, 10);
    }

    /** Seeded times are minutes before the start, but not before today's midnight (so they count as today). */
    private static long seedTime(long now, int minutesAgo) {
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(now);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return Math.max(midnight.getTimeInMillis(), now - minutesAgo * 60000L);
    }
}
