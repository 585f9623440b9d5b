package com.pridania.android.network.subscribe;

import static com.pridania.android.network.StandInCalls.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridania.android.network.StandInCalls;
import com.pridania.android.network.StandInCalls.Reply;
import com.pridania.android.network.utils.JacksonUtil;
import com.pridania.android.network.utils.RetrofitFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import misnew.collectingsilver.Model.CollectPlay;
import misnew.collectingsilver.Model.FindOrderModel;
import misnew.collectingsilver.Model.InventoryModel;
import misnew.collectingsilver.Model.LoginModel;
import misnew.collectingsilver.Model.PayStatusModel;
import misnew.collectingsilver.Model.PointListModel;
import misnew.collectingsilver.Model.ResultModel;
import misnew.collectingsilver.Model.TicketModel;
import misnew.collectingsilver.Model.TsConfimModel;
import misnew.collectingsilver.Model.UpdateAppModel;
import standin.server.StandInServer;

/** The server stand-in's rules, reached through the app's own PublicSubscribe calls and parsed as the app parses them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PublicSubscribeServerTest {

    private StandInCalls.ServerLog serverLog;

    @Before
    public void setUp() throws Exception {
        serverLog = new StandInCalls.ServerLog();
        StandInCalls.setUp();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
        serverLog.close();
    }

    private static LoginModel login(String account, String password) throws Exception {
        String body = new JSONObject().put("account", account).put("passwd", md5(password))
                .put("deviceUid", "SN1").put("appVersion", "1").toString();
        Reply reply = call(sub -> PublicSubscribe.Login(sub, body));
        assertEquals(reply.msg, 200, reply.code);
        return JacksonUtil.readValue(reply.data, LoginModel.class);
    }

    @Test
    public void menuOfTheUsersStoreParsesIntoPointListModel() throws Exception {
        LoginModel admin = login("admin", "123456");
        Reply reply = call(sub -> PublicSubscribe.getPosmenu(sub, "S001", admin.getUserInfo().getUserId(), admin.getToken()));

        PointListModel.MenuListBean menu = new Gson().fromJson(reply.data, PointListModel.class).getMenuList();
        assertEquals(3, menu.getClassMenuList().size());
        PointListModel.MenuListBean.ClassMenuListBean.ClassMenuBean coffee = menu.getClassMenuList().get(0).getClassMenu().get(0);
        assertEquals("18.0", coffee.getPrice());
        assertEquals(1, coffee.getSpecsFlag());
        assertEquals("大杯", coffee.getSpecsList().get(1).getSpecesName());
        assertEquals(22.0, coffee.getSpecsList().get(1).getPrice(), 0);
        assertEquals("T102", coffee.getTasteList().get(1).getTasteId());
        assertEquals(0, menu.getClassMenuList().get(1).getClassMenu().get(1).getSpecsFlag());

        LoginModel cashier = login("cashier", "888888");
        assertTrue(cashier.getStoreList().isEmpty());
        assertEquals(500, call(sub -> PublicSubscribe.getPosmenu(sub, "S001", "U002", cashier.getToken())).code);
        assertEquals(200, call(sub -> PublicSubscribe.posDefaultStore(sub, admin.getToken(), "S002", "U001")).code);
        assertEquals(555, call(sub -> PublicSubscribe.posDefaultStore(sub, cashier.getToken(), "S002", "U001")).code);
    }

    @Test
    public void smsCodeNeedsAnImageCodeAfterThreeSendsAndLogsIn() throws Exception {
        String request = "{\"mobile\":\"13800000002\",\"action\":\"1\",\"deviceId\":\"SN1\",\"appType\":\"1\",\"identifyingCode\":\"%s\"}";
        assertEquals(500, call(sub -> PublicSubscribe.getPhoneCode(sub, request.replace("13800000002", "13900000000").replace("%s", ""))).code);
        for (int i = 0; i < 3; i++)
            assertEquals(200, call(sub -> PublicSubscribe.getPhoneCode(sub, request.replace("%s", ""))).code);

        Reply needed = call(sub -> PublicSubscribe.getPhoneCode(sub, request.replace("%s", "")));
        assertEquals(508, needed.code);
        JSONObject data = new JSONObject(needed.data);
        assertEquals("1", data.getString("identifyingCodeFlag"));
        byte[] png = Base64.getDecoder().decode(data.getString("image"));
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        assertEquals(501, call(sub -> PublicSubscribe.getPhoneCode(sub, request.replace("%s", "x"))).code);
        String imageCode = serverLog.last("image code");
        assertEquals(200, call(sub -> PublicSubscribe.getPhoneCode(sub, request.replace("%s", imageCode))).code);

        String login = new JSONObject().put("account", "13800000002").put("mobileCode", serverLog.last(": code"))
                .put("deviceUid", "SN1").put("appVersion", "1").toString();
        Reply reply = call(sub -> PublicSubscribe.Login(sub, login));
        assertEquals("U002", JacksonUtil.readValue(reply.data, LoginModel.class).getUserInfo().getUserId());
        assertEquals(500, call(sub -> PublicSubscribe.Login(sub, login)).code);
    }

    @Test
    public void dineInOrdersParseIntoFindOrderModelAndConfirmingMovesThem() throws Exception {
        login("admin", "123456");
        Reply reply = call(sub -> PublicSubscribe.GetOrderList(sub, "S001", "2", "", "0", "U001"));
        List<FindOrderModel.OrderListBean> pending = JacksonUtil.readValue(reply.data, FindOrderModel.class).getOrderList();
        assertEquals(2, pending.size());
        FindOrderModel.OrderListBean first = pending.get(1);
        assertEquals("D0001", first.getOrderId());
        assertEquals(0, first.getStauts());
        assertEquals("67.50", first.getPay());
        assertEquals("3", first.getGoodCount());
        FindOrderModel.OrderListBean.GoodListBean noodles = first.getGoodList().get(0);
        assertEquals("58.00", noodles.getTotal());
        assertEquals(29.0, noodles.getPrice(), 0);
        assertEquals("加蛋", noodles.getTasteList().get(0).get("tasteName"));

        Reply confirm = call(sub -> PublicSubscribe.ForhereConfirm(sub, "D0001", "1"));
        assertEquals("101", new Gson().fromJson(confirm.data, TsConfimModel.class).getAccessCode());
        reply = call(sub -> PublicSubscribe.GetOrderList(sub, "S001", "2", "", "0", "U001"));
        assertEquals(1, JacksonUtil.readValue(reply.data, FindOrderModel.class).getOrderList().size());
        assertEquals(500, call(sub -> PublicSubscribe.ForhereConfirm(sub, "D0001", "1")).code);

        reply = call(sub -> PublicSubscribe.GetOrderList(sub, "S001", "1", "P00", "", "U001"));
        assertEquals("P0001", JacksonUtil.readValue(reply.data, FindOrderModel.class).getOrderList().get(0).getOrderId());
    }

    @Test
    public void refundNeedsTheStoresPasswordAndShowsInTheDayStatistics() throws Exception {
        login("admin", "123456");
        Map<String, String> map = new HashMap<>();
        map.put("orderId", "P0001");
        map.put("storeId", "S001");
        map.put("userId", "U001");
        map.put("refundPasswd", "");
        assertEquals("退款密码错误", call(sub -> PublicSubscribe.RefundOrder(sub, map)).msg);
        map.put("refundPasswd", md5("666666"));
        assertEquals(200, call(sub -> PublicSubscribe.RefundOrder(sub, map)).code);
        assertEquals(500, call(sub -> PublicSubscribe.RefundOrder(sub, map)).code);

        Reply reply = call(sub -> PublicSubscribe.getDayStatistics(sub, "", "S001", "U001"));
        InventoryModel day = new Gson().fromJson(reply.data, InventoryModel.class);
        assertEquals("4", day.getOrderNum());
        assertEquals("2", day.getHereOrderNum());
        assertEquals("3", day.getWxOrderNum());
        assertEquals("169.50", day.getOrderMoney());
        assertEquals("48.00", day.getRefundMoney());
        assertEquals("121.50", day.getTotalReceive());
    }

    @Test
    public void couponQueryReportsItsStatus() throws Exception {
        assertEquals(555, call(sub -> PublicSubscribe.getTicket(sub, "880001", "S001", "U001")).code);
        login("admin", "123456");
        TicketModel.TicketInfoBean usable = new Gson().fromJson(call(sub -> PublicSubscribe.getTicket(sub, "880001", "S001", "U001")).data, TicketModel.class).getTicketInfo();
        assertEquals("2", usable.getStatus());
        assertEquals("1", usable.getAction());
        assertEquals("85", usable.getDiscount());
        assertEquals("4", new Gson().fromJson(call(sub -> PublicSubscribe.getTicket(sub, "880006", "S001", "U001")).data, TicketModel.class).getTicketInfo().getStatus());
        assertEquals(500, call(sub -> PublicSubscribe.getTicket(sub, "999999", "S001", "U001")).code);
    }

    /** Two large coffees with milk (24.0 each) with coupon 880001 (85%): 48.0 total, 40.8 to pay. */
    private static Map<String, String> order(LoginModel login, String total, String received, String authCode) {
        Map<String, String> params = new HashMap<>();
        params.put("customDiscount", "0.0");
        params.put("goodList", "[{\"id\":\"G101\",\"num\":\"2\",\"specsId\":\"P102\",\"tasteList\":[{\"num\":\"1\",\"tasteId\":\"T102\",\"tasteName\":\"加奶\"}]}]");
        params.put("payType", "1");
        params.put("authCode", authCode);
        params.put("receivedPrice", received);
        params.put("storeId", "S001");
        params.put("ticketList", "[{\"id\":\"880001\",\"num\":\"1\"}]");
        params.put("token", login.getToken());
        params.put("takeMealsNo", "7");
        params.put("totalPrice", total);
        params.put("userId", login.getUserInfo().getUserId());
        params.put("wholeDiscount", "100");
        return params;
    }

    /** The args header per the app's contract: Base64 of AES/ECB/PKCS5 over the sorted key=value sign, key md5(token+userId). */
    private static Reply createOrder(LoginModel login, Map<String, String> params, Map<String, String> signed) throws Exception {
        StringBuilder sign = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(signed).entrySet())
            sign.append(sign.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5(login.getToken() + login.getUserInfo().getUserId()).getBytes(StandardCharsets.UTF_8), "AES"));
        String args = Base64.getEncoder().encodeToString(cipher.doFinal(sign.toString().getBytes(StandardCharsets.UTF_8)));
        return call(sub -> PublicSubscribe.CreateOrder(sub, new JSONObject(params).toString(), args));
    }

    @Test
    public void createOrderRecomputesTheTotalAndPaysWithAWeChatCode() throws Exception {
        LoginModel admin = login("admin", "123456");
        Map<String, String> params = order(admin, "48.0", "40.8", "134567890123456789");
        PayStatusModel paid = new Gson().fromJson(createOrder(admin, params, params).data, PayStatusModel.class);
        assertEquals(2, paid.getPayStatus());
        assertFalse(paid.getPayTime().isEmpty());
        ResultModel result = new Gson().fromJson(call(sub -> PublicSubscribe.getOrderResult(sub, "S001", paid.getOrderId())).data, ResultModel.class);
        assertEquals(2, result.getPayStatus());
        assertEquals(paid.getPayTime(), result.getPayTime());

        // the coupon is used now, so the same discount no longer adds up
        assertEquals("实收金额有误，请重新下单", createOrder(admin, params, params).msg);
        Map<String, String> failed = order(admin, "48.0", "48.0", "2812345678");
        assertEquals(3, new Gson().fromJson(createOrder(admin, failed, failed).data, PayStatusModel.class).getPayStatus());
    }

    @Test
    public void createOrderRefusesAWrongTotalOrAForgedSignature() throws Exception {
        LoginModel admin = login("admin", "123456");
        Map<String, String> cheap = order(admin, "40.0", "34.0", "134567890123456789");
        assertEquals("订单金额有误，请重新下单", createOrder(admin, cheap, cheap).msg);

        Map<String, String> params = order(admin, "48.0", "40.8", "134567890123456789");
        assertEquals("签名校验失败", createOrder(admin, params, cheap).msg);
        params.put("token", "forged");
        assertEquals(555, createOrder(admin, params, params).code);
    }

    @Test
    public void updateOffersTheNewerVersionWhoseFileResumesWithRange() throws Exception {
        Reply reply = call(sub -> PublicSubscribe.AppUpdate(sub, "SN1", "1", "misnew.collectingsilver"));
        UpdateAppModel update = JacksonUtil.readValue(reply.data, UpdateAppModel.class);
        assertEquals(1, update.getUpdateFlag());
        assertEquals("1.1", update.getVersionName());
        assertTrue(update.getDownloadUrl().startsWith("http://127.0.0.1:"));

        byte[] file = Files.readAllBytes(new File(StandInServer.DATA_DIR, "update.apk").toPath());
        byte[] tail = RetrofitFactory.getInstance().getHttpApi().executeDownload("bytes=10-", update.getDownloadUrl()).blockingLast().bytes();
        assertArrayEquals(Arrays.copyOfRange(file, 10, file.length), tail);

        reply = call(sub -> PublicSubscribe.AppUpdate(sub, "SN1", "2", "misnew.collectingsilver"));
        assertEquals(0, JacksonUtil.readValue(reply.data, UpdateAppModel.class).getUpdateFlag());
    }

    @Test
    public void qrPaymentMessagesAreListedUntilBroadcast() {
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        Reply reply = call(sub -> PublicSubscribe.GetCollectPaly(sub, "S001", "0", now, "U001", "123"));
        List<CollectPlay> messages = new Gson().fromJson(reply.data, new TypeToken<List<CollectPlay>>() {}.getType());
        assertEquals(2, messages.size());
        assertEquals("12.50", messages.get(0).receivePrice);

        assertEquals(200, call(sub -> PublicSubscribe.UpdataCollectPaly(sub, "S001", messages.get(0).msgId)).code);
        reply = call(sub -> PublicSubscribe.GetCollectPaly(sub, "S001", messages.get(0).msgId, now, "U001", "123"));
        List<CollectPlay> left = new Gson().fromJson(reply.data, new TypeToken<List<CollectPlay>>() {}.getType());
        assertEquals(1, left.size());
        assertNotEquals(messages.get(0).msgId, left.get(0).msgId);
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
