/*
 * Runs a polling loop for new orders. Each start stores the store and user ids passed as extras,
 * counts starts for log housekeeping, posts an order check to the main thread and arms an exact
 * RTC alarm to AlarmReceiver fifteen seconds later. GetOrderLs fetches the order list; when the
 * list is non-empty it plays an alert, sets the shared isProcessing flag and calls
 * printFirstOrder. After a three-second delay, printFirstOrder posts a PrintInfoEvent for the
 * first order over EventBus. isProcessing keeps a new query from starting while a print is under
 * way, and timeoutCount clears it after three busy rounds.
 */
package misnew.collectingsilver.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.pridania.android.network.subscribe.PublicSubscribe;
import com.pridania.android.network.utils.FileNum;
import com.pridania.android.network.utils.JacksonUtil;
import com.pridania.android.network.utils.OnSuccessAndFaultListener;
import com.pridania.android.network.utils.OnSuccessAndFaultSub;
import com.orhanobut.hawk.Hawk;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import misnew.collectingsilver.CollectPlay.AudioPlayer;
import misnew.collectingsilver.Model.FindOrderModel;
import misnew.collectingsilver.Model.PrintInfo;
import misnew.collectingsilver.Model.ShoppingCart;
import misnew.collectingsilver.Receiver.AlarmReceiver;
import misnew.collectingsilver.Utils.FileUtils;
import misnew.collectingsilver.Utils.PrintWorker;
import misnew.collectingsilver.Utils.SoundPoolManager;
import misnew.collectingsilver.event.PrintInfoEvent;

import org.greenrobot.eventbus.EventBus;

public class TimeTaskService extends Service {
    /**
     * Replaced by every successful query; printFirstOrder reads only index 0.
     */
    private List<FindOrderModel.OrderListBean> orderList;
    private FindOrderModel.OrderListBean printOrder;
    AlarmManager alarmManager;
    PendingIntent pIntent;
    Calendar mCalendar;
    /**
     * Static and public, so all instances and other classes share one flag; within this class it
     * is cleared on errors, an empty list, a blank order id, or by the busy counter in
     * onStartCommand.
     */
    public static Boolean isProcessing = false;//控制只有1个订单在打印
    /**
     * Counts consecutive rounds that found isProcessing set; any successful query resets it to 0.
     */
    private int timeoutCount = 0;//打印订单操作超时计数器
    /**
     * Starts since the last log deletion; DelLog deletes the log once this passes 50.
     */
    private int LogNum = 0;
    /**
     * Holds the delayed print subscriptions so onDestroy can drop one that is still waiting.
     */
    CompositeDisposable mCompositeDisposable = new CompositeDisposable();


    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The ids are overwritten only when both extras are present; otherwise the values already
        // in Hawk are kept, and both this service and CollectPlayService read them.
        if (intent != null && intent.getStringExtra("StoreId") != null && intent.getStringExtra("UserId") != null) {
            Hawk.put("ServiceStoreId", intent.getStringExtra("StoreId"));
            Hawk.put("ServiceUserId", intent.getStringExtra("UserId"));
        }
        LogNum++;
        DelLog();
        try {
            // A counter kept in a file through FileNum: each start adds one and plays ringing 6
            // once the new value exceeds 3, e.g. a stored "3" becomes 4, rings and writes "4". An
            // empty file restarts it at "1"; a non-numeric value throws and is only printed.
            String readFileNum = FileNum.ReadTxtFile();
            if (!readFileNum.isEmpty()) {
                int fileNum = Integer.parseInt(readFileNum);
                fileNum++;
                if (fileNum > 3) {
                    SoundPoolManager.playRinging(6);
                }
                FileNum.writeFile(String.valueOf(fileNum));
            } else {
                FileNum.writeFile("1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SoundPoolManager.getInstance(getApplicationContext());
        // The busy check and the query run on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
            FileUtils.writeFile(dateFormat.format(curDate) + "循环开始," + "执行时间为：" + System.currentTimeMillis());
            // While a print is marked as running, the round is skipped and counted; on the third
            // consecutive busy round (count 3 > 2) the flag is cleared, so the following round
            // queries again.
            if (!isProcessing) {
                GetOrderLs();
                Log.e("GetCollectPlay", "start");
            } else {
                timeoutCount++;
                if (timeoutCount > 2) {
                    timeoutCount = 0;
                    isProcessing = false;
                }
                FileUtils.writeFile("正在处理订单");
            }

        });
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        // The next run is due 15 s from now on the wall clock.
        mCalendar.add(Calendar.SECOND, 15);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        // FLAG_CANCEL_CURRENT drops the previous PendingIntent, and setExact with an equal intent
        // replaces the earlier alarm, so each start leaves one pending wake-up.
        pIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), pIntent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 查询订单
     */
    private void GetOrderLs() {
        OnSuccessAndFaultListener listener = new OnSuccessAndFaultListener() {
            @Override
            public void onSuccess(String result) {
                // Any answer from the server ends the busy count.
                timeoutCount = 0;
                FileUtils.writeFile("请求成功:" + result.toString());
                FindOrderModel model = JacksonUtil.readValue(result,
                        FindOrderModel.class);
                // A null model, e.g. from an unparseable body, sends no broadcast.
                if (model != null) {
                    orderList = model.getOrderList();
                    if (orderList != null && orderList.size() > 0) {
                        try {
                            if (orderList.size() > 0) {
                                // Set before the alert and print so that later rounds skip
                                // querying until the print path clears it.
                                isProcessing = true;
                                //播放新订单
                                AudioPlayer.getInstance().startPlay(getApplicationContext(),
                                        "1", "1", "", "", "");
                                //循环打印订单
                                printFirstOrder();
                            }
                        } catch (Exception e) {
                            isProcessing = false;
                        }
                    }
                    //刷新订单
                    Intent broadcast = new Intent();
                    broadcast.putExtra("takeOutOrder", 0);
                    // Sent after every parsed response, even one with no orders: takeOutOrder is
                    // always 0 and forHereOrder carries the list size, or 0 when the list is null.
                    broadcast.putExtra("forHereOrder", orderList != null ? orderList.size() : 0);
                    broadcast.setAction("location.reportsucc");
                    sendBroadcast(broadcast);
                }
            }

            @Override
            public void onFault(int errCode, String errMsg, String responseBody) {
                // Failures are only logged; isProcessing was false when this query was sent and is
                // left unchanged.
                FileUtils.writeFile("请求失败:" + errMsg.toString());
            }
        };
        try {
            String pastr = "ServiceStoreId=" + Hawk.get("ServiceStoreId", "")
                    + "ServiceUserId=" + Hawk.get("ServiceUserId", "");
            FileUtils.writeFile("请求参数:" + pastr);
            // Sends the stored ids with fixed arguments; an exception while sending clears
            // isProcessing.
            PublicSubscribe.GetOrderList(new OnSuccessAndFaultSub(listener), Hawk.get("ServiceStoreId", ""), "2", "", "0", Hawk.get("ServiceUserId", ""));
        } catch (Exception e) {
            isProcessing = false;
        }

    }

    /**
     * 订单打印
     */
    private void printFirstOrder() {
        try {
            // Each call handles one order, the first in the list; the rest of the list is not
            // printed by this call.
            if (orderList.size() > 0) {
                printOrder = orderList.get(0);
                String accessCode = printOrder.getAccessCode();
                String time = printOrder.getOrderTime();
                String remark = printOrder.getRemark();
                String countYh = printOrder.getDiscount();
                String countPayMoney = printOrder.getPay();
                List<ShoppingCart> shoppingCarts = new ArrayList<>();
                // Each good becomes a ShoppingCart; total is parsed as a double and quantity as an
                // int, so a non-numeric value throws and the catch below clears isProcessing.
                for (int i = 0; i < printOrder.getGoodList().size(); i++) {
                    ShoppingCart shoppingCart = new ShoppingCart();
                    shoppingCart.setTotal(Double.parseDouble(printOrder.getGoodList().get(i).getTotal()));
                    shoppingCart.setUnitPrice(printOrder.getGoodList().get(i).getPrice());
                    shoppingCart.setName(printOrder.getGoodList().get(i).getName());
                    shoppingCart.setNum(Integer.parseInt(printOrder.getGoodList().get(i).getNum()));
                    shoppingCart.setId(printOrder.getGoodList().get(i).getId());
                    shoppingCart.setTasteList(printOrder.getGoodList().get(i).getTasteList());
                    shoppingCart.setSpecs(printOrder.getGoodList().get(i).getSpecsName());
                    shoppingCarts.add(shoppingCart);
                }
                //判断是否存在购物车
                if (shoppingCarts.size() > 0) {
                    FileUtils.writeFile("开始打印");
                    // Waits 3 s, then continues on the main thread; the emitted value is ignored
                    // and the work happens in onComplete.
                    mCompositeDisposable.add(
                            Observable
                                    .just(Long.valueOf(1))
                                    .delay(3, TimeUnit.SECONDS)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeWith(new DisposableObserver<Long>() {

                                        @Override
                                        public void onNext(Long value) {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // A failed delay releases the flag so the next round
                                            // can query.
                                            isProcessing = false;
                                        }

                                        @Override
                                        public void onComplete() {
                                            // A blank order id skips printing and releases the
                                            // flag.
                                            if (printOrder.getOrderId().isEmpty()) {
                                                isProcessing = false;
                                                return;
                                            }
                                            // Hands the print to subscribers of PrintInfoEvent in
                                            // auto-accept mode with the order id; isProcessing is
                                            // left set here.
                                            EventBus.getDefault().post(
                                                    new PrintInfoEvent(new PrintInfo(shoppingCarts, "", time,
                                                            "", "", "", countPayMoney, "", remark,
                                                            2, "", accessCode, countYh, ""),
                                                            PrintWorker.AUTO_ACCEPT_ORDER, printOrder.getOrderId()));
                                        }

                                    })
                    );

                }
            } else {
                isProcessing = false;
            }
        } catch (Exception e) {
            isProcessing = false;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the next wake-up and disposes a print that is still in its delay.
        alarmManager.cancel(pIntent);
        mCompositeDisposable.clear();
        Log.e("messages", "停止后台循环任务，停止执行时间为：" + System.currentTimeMillis());
    }

    public void DelLog() {
        try {
            // Deletes the log on the 51st start since the last reset; if deletion throws, the
            // counter is reset as well, so it is not retried on every start.
            if (LogNum > 50) {
                FileUtils.delLogFile();
                LogNum = 0;
            }
        } catch (Exception e) {
            LogNum = 0;
        }
    }
}
