/*
 * Serves as the main screen after login. It keeps the device awake with a full wake lock and the
 * keep-screen-on flag, switches between three tab fragments, and starts CollectPlayService and
 * TimeTaskService using the store and user ids from loginInfo. Print requests arrive as
 * PrintInfoEvent on the EventBus and are queued on the app's JobManager as PrintWorker jobs, each
 * bound to one of four printer objects. Each printer's displayPrinterInfo callback then handles
 * the result: clearing the printer, ringing, opening settlement, or, for auto-accepted orders,
 * confirming the order stored in orderNo. Events handled in busEvent restart the services on a
 * store change and tear them down on logout.
 */
package misnew.collectingsilver.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.birbit.android.jobqueue.JobManager;
import com.pridania.android.network.subscribe.PublicSubscribe;
import com.pridania.android.network.utils.FileNum;
import com.pridania.android.network.utils.OnSuccessAndFaultListener;
import com.pridania.android.network.utils.OnSuccessAndFaultSub;

import misnew.collectingsilver.CollectPlay.AudioPlayer;
import misnew.collectingsilver.Fragment.FindOrderFragment;
import misnew.collectingsilver.Fragment.HomePageFragment;
import misnew.collectingsilver.Fragment.UserPageFragment;
import misnew.collectingsilver.Printer.PrinterImpl;
import misnew.collectingsilver.Printer.PrinterPayImpl;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Utils.FileUtils;
import misnew.collectingsilver.Utils.PrintWorker;
import misnew.collectingsilver.Utils.PublicClass;
import misnew.collectingsilver.Utils.SoundPoolManager;
import misnew.collectingsilver.app.App;
import misnew.collectingsilver.config.EventConstants;
import misnew.collectingsilver.event.BaseEvent;
import misnew.collectingsilver.event.PrintInfoEvent;
import misnew.collectingsilver.event.PrintPayResultEvent;
import misnew.collectingsilver.service.CollectPlayService;
import misnew.collectingsilver.service.TimeTaskService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BasicActivity implements View.OnClickListener {

    LinearLayout llTabFirst;
    LinearLayout llTabSecond;
    LinearLayout llTabThree;
    private ImageView iv_home, iv_order, iv_my;
    private TextView tv_home, tv_order, tv_my;
    private FragmentTransaction ft;
    private FragmentManager fm;
    private long mBackPressedTime;
    private PowerManager pm;
    private PowerManager.WakeLock wakeLock;
    private Intent serviceIntent, collectPlayService;
    private HomePageFragment.LocationReceiver locationReceiver;
    private Fragment mCurFragment;

    PrinterImpl printerImpl;
    PrinterImpl printerUser;
    PrinterPayImpl printerPayResult;
    PrinterImpl autoAcceptOrderPrint;
    JobManager jobManager;
    public static Boolean IsPrinting = false;
    String orderNo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        pm = (PowerManager) this.getSystemService(this.POWER_SERVICE);
        // The lock is tagged with TimeTaskService's class name. ACQUIRE_CAUSES_WAKEUP turns the
        // screen on when it is acquired.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TimeTaskService.class.getName());
        //一个wakeLock 只用acquire一次
        wakeLock.acquire();
        //屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main_layout);

        //绑定打印服务
        bindDeviceService();
        //初始化打印
        initPrint();

        // Every print job below is queued on this shared manager, so printing runs in the
        // background and not on the UI thread.
        jobManager = App.getInstance().getJobManager();

        initLayout();

        //删除网络告警计数文件(num.txt)
        FileNum.delNumFile();

        // Registered here for the "location.reportsucc" broadcast and unregistered in
        // clearProgress.
        locationReceiver = new HomePageFragment.LocationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("location.reportsucc");
        registerReceiver(locationReceiver, filter);

        //读取登陆信息
        getLoginInfo();

        //开启服务
        startServices();
    }

    /**
     * 初始化打印
     */
    private void initPrint() {
        //打印
        printerImpl = new PrinterImpl(this) {
            @Override
            protected void onDeviceServiceCrash() {
                // Every printer rebinds the device service when that service crashes, so the next
                // job can still reach the printer.
                bindDeviceService();
            }

            @Override
            protected void displayPrinterInfo(String info) {
                // Success is judged by the end of the message: "ok" or the paper-nearly-out suffix
                // count as printed. The paper-out suffix rings with 3, anything else rings with 5,
                // and both failure cases also show the message as a toast.
                if (info.endsWith("ok") || info.endsWith("纸张将要用尽")) {
                    App.ClearPrinter();
                } else {
                    if (info.endsWith("缺纸无法打印")) {
                        SoundPoolManager.playRinging(3);
                    } else {
                        SoundPoolManager.playRinging(5);
                    }

                    PublicClass.MyToast(MainActivity.this, info);
                }
            }
        };

        //打印
        printerUser = new PrinterImpl(this) {
            @Override
            protected void onDeviceServiceCrash() {
                bindDeviceService();
            }

            @Override
            protected void displayPrinterInfo(String info) {
                // Unlike the other printers, this clears the printer and posts
                // CREATE_ORDER_PRINT_COMPLETE before looking at the outcome, so listeners hear
                // about the end of the print even when it failed.
                App.ClearPrinter();
                EventBus.getDefault().post(new BaseEvent(EventConstants.CREATE_ORDER_PRINT_COMPLETE.ordinal()));
                // The settlement screen opens only after a successful print.
                if (info.endsWith("ok") || info.endsWith("纸张将要用尽")) {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, SettlementActivity.class);
                    startActivity(intent);
                } else {
                    if (info.endsWith("缺纸无法打印")) {
                        SoundPoolManager.playRinging(3);
                    } else {
                        SoundPoolManager.playRinging(5);
                    }

                    PublicClass.MyToast(MainActivity.this, info);
                }
            }
        };

        //打印自动接单
        autoAcceptOrderPrint = new PrinterImpl(this) {
            @Override
            protected void onDeviceServiceCrash() {
                bindDeviceService();
            }

            @Override
            protected void displayPrinterInfo(String info) {
                // On success the order is confirmed with the server using the orderNo saved from
                // the triggering event. On failure TimeTaskService.isProcessing is cleared right
                // away, because ConfirmOrder, which would otherwise clear it, is never reached.
                if (info.endsWith("ok") || info.endsWith("纸张将要用尽")) {
                    FileUtils.writeFile("打印成功");
                    ConfirmOrder();
                } else {
                    TimeTaskService.isProcessing = false;
                    if (info.endsWith("缺纸无法打印")) {
                        SoundPoolManager.playRinging(3);
                    } else {
                        SoundPoolManager.playRinging(5);
                    }

                    PublicClass.MyToast(context, info);
                }
            }
        };

        //打印支付结果
        printerPayResult = new PrinterPayImpl(this) {
            @Override
            protected void onDeviceServiceCrash() {
                bindDeviceService();
            }

            @Override
            protected void displayPrinterInfo(String info) {
                // The raw message is posted to subscribers before any check, whatever the outcome.
                EventBus.getDefault().post(new PrintPayResultEvent(info));
                // Here only an "ok" ending counts as success; the paper-nearly-out suffix is
                // treated as a failure and rings.
                if (info.endsWith("ok")) {
                    App.ClearPrinter();
                } else {
                    if (info.endsWith("缺纸无法打印")) {
                        SoundPoolManager.playRinging(3);
                    } else {
                        SoundPoolManager.playRinging(5);
                    }
                    PublicClass.MyToast(MainActivity.this, info);
                }

            }
        };
    }

    private void startServices() {
        collectPlayService = new Intent(this, CollectPlayService.class);
        startService(collectPlayService);

        serviceIntent = new Intent(this, TimeTaskService.class);
        // The ids are read when the service starts, which is why the CHANGE_STORE handler stops
        // and restarts both services after reloading loginInfo.
        serviceIntent.putExtra("StoreId", loginInfo.getStoreInfo().getStoreId());
        serviceIntent.putExtra("UserId", loginInfo.getUserInfo().getUserId());
        startService(serviceIntent);
    }

    private void initLayout() {
        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();

        iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_order = (ImageView) findViewById(R.id.iv_order);
        iv_my = (ImageView) findViewById(R.id.iv_my);
        tv_home = (TextView) findViewById(R.id.tv_home);
        tv_order = (TextView) findViewById(R.id.tv_order);
        tv_my = (TextView) findViewById(R.id.tv_my);

        llTabFirst = (LinearLayout) findViewById(R.id.ll_tab_first);
        llTabSecond = (LinearLayout) findViewById(R.id.ll_tab_second);
        llTabThree = (LinearLayout) findViewById(R.id.ll_tab_three);

        llTabFirst.setOnClickListener(this);
        llTabSecond.setOnClickListener(this);
        llTabThree.setOnClickListener(this);

        //加载首页fragment
        switchCenter(HomePageFragment.class);
    }

    @Override
    public void onClick(View v) {
        // Each tab sets its own icon and text to the active style and the other two to the
        // inactive grey, then swaps the centre fragment.
        switch (v.getId()) {
            case R.id.ll_tab_first:
                iv_home.setImageResource(R.drawable.foot_home_2);
                tv_home.setTextColor(Color.parseColor("#FF4B2B"));
                iv_order.setImageResource(R.drawable.foot_order_1);
                tv_order.setTextColor(Color.parseColor("#999999"));
                iv_my.setImageResource(R.drawable.foot_my_1);
                tv_my.setTextColor(Color.parseColor("#999999"));

                switchCenter(HomePageFragment.class);
                break;

            case R.id.ll_tab_second:
                iv_home.setImageResource(R.drawable.foot_home_1);
                tv_home.setTextColor(Color.parseColor("#999999"));
                iv_order.setImageResource(R.drawable.foot_order_2);
                tv_order.setTextColor(Color.parseColor("#FF4B2B"));
                iv_my.setImageResource(R.drawable.foot_my_1);
                tv_my.setTextColor(Color.parseColor("#999999"));

                switchCenter(FindOrderFragment.class);
                break;

            case R.id.ll_tab_three:
                iv_home.setImageResource(R.drawable.foot_home_1);
                tv_home.setTextColor(Color.parseColor("#999999"));
                iv_order.setImageResource(R.drawable.foot_order_1);
                tv_order.setTextColor(Color.parseColor("#999999"));
                iv_my.setImageResource(R.drawable.foot_my_2);
                tv_my.setTextColor(Color.parseColor("#FF4B2B"));

                switchCenter(UserPageFragment.class);
                break;

            default:
                break;
        }
    }

    /**
     * Fragments are cached in the FragmentManager under their class name as the tag, so returning
     * to a tab reuses the existing instance instead of creating a new one.
     */
    public void switchCenter(Class<? extends Fragment> fragmentClass) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment targetFragment = fm.findFragmentByTag(fragmentClass.getName());
        if (targetFragment == null) {
            try {
                targetFragment = fragmentClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // 隐藏当前的fragment
        if (mCurFragment != null && mCurFragment != targetFragment) {
            // Hiding rather than removing keeps the old fragment's views and state alive for when
            // its tab is chosen again.
            ft.hide(mCurFragment);
        }

        // 未添加则添加，否则直接显示
        if (!targetFragment.isAdded()) {
            // The first visit adds the fragment to main_frame under its tag, which is what
            // findFragmentByTag finds on later visits.
            ft.add(R.id.main_frame, targetFragment, fragmentClass.getName());
        } else {
            ft.show(targetFragment);
        }
        // commitAllowingStateLoss lets the switch be committed even after the activity state has
        // been saved, where commit() would throw.
        ft.commitAllowingStateLoss();
        mCurFragment = targetFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // checkUpdate runs on every resume, not just on the first start.
        checkUpdate();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        long curTime = SystemClock.uptimeMillis();
        // A second back press within 3000 ms exits. For example, presses at 10,000 and 12,000 ms
        // close the screen, while a press at 14,000 ms after one at 10,000 only re-arms the timer
        // and shows the toast again.
        if (curTime - mBackPressedTime < 3 * 1000) {
            finish();
        } else {
            mBackPressedTime = curTime;
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Receivers and services are released first, and then the print device service is unbound.
        clearProgress();
        //打印服务解绑
        unbindDeviceService();
        wakeLock.release();
    }

    private void clearProgress() {
        if (null != locationReceiver) {
            unregisterReceiver(locationReceiver);
            // Setting the field to null after unregistering lets clearProgress run twice, once on
            // LOGOUT and again in onDestroy, without unregistering the same receiver twice.
            locationReceiver = null;
        }
        //停止服务
        stopService(collectPlayService);
        stopService(serviceIntent);
    }

    @Override
    protected void busEvent(BaseEvent event) {


        //切换门店
        if (event.getParams() == EventConstants.CHANGE_STORE.ordinal()) {
            // Reloading loginInfo before the restart makes TimeTaskService receive the newly
            // selected store's id.
            getLoginInfo();
            stopService(collectPlayService);
            stopService(serviceIntent);

            startServices();
        }

        //退出
        if (event.getParams() == EventConstants.LOGOUT.ordinal()) {
            clearProgress();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrintEvent(PrintInfoEvent printInfoEvent) {
        // Every print type first rebinds the device service if deviceIsLogin() reports false. A
        // job is queued only when the print info has a non-empty shopping cart list, so an empty
        // cart prints nothing and fires no printer callback.
        if (PrintWorker.PRINT_NORMAL.equals(printInfoEvent.getPrintType())) {
            if (!deviceIsLogin()) {
                bindDeviceService();
            }
            Log.d("打印测试", printInfoEvent.getPrintInfo().toString());
            if (null != printInfoEvent.getPrintInfo().getShoppingCarts() && !printInfoEvent.getPrintInfo().getShoppingCarts().isEmpty()) {
                jobManager.addJobInBackground(new PrintWorker(printInfoEvent.getPrintType(), printerImpl, printInfoEvent.getPrintInfo()));
            }
        }

        // This check begins a new if/else chain after the PRINT_NORMAL check. Because the type
        // strings are compared for equality, at most one branch queues a job per event.
        if (PrintWorker.CREATE_ORDER.equals(printInfoEvent.getPrintType())) {
            if (!deviceIsLogin()) {
                bindDeviceService();
            }
            Log.d("打印测试", printInfoEvent.getPrintInfo().toString());
            if (null != printInfoEvent.getPrintInfo().getShoppingCarts() && !printInfoEvent.getPrintInfo().getShoppingCarts().isEmpty()) {
                jobManager.addJobInBackground(new PrintWorker(printInfoEvent.getPrintType(), printerUser, printInfoEvent.getPrintInfo()));
            }
        } else if (PrintWorker.PRINT_PAY_RESULT.equals(printInfoEvent.getPrintType())) {
            if (!deviceIsLogin()) {
                bindDeviceService();
            }
            Log.d("打印支付结果测试", printInfoEvent.getPrintInfo().toString());
            if (null != printInfoEvent.getPrintInfo().getShoppingCarts() && !printInfoEvent.getPrintInfo().getShoppingCarts().isEmpty()) {
                jobManager.addJobInBackground(new PrintWorker(printInfoEvent.getPrintType(), printerPayResult, printInfoEvent.getPrintInfo()));
            }
        } else if (PrintWorker.AUTO_ACCEPT_ORDER.equals(printInfoEvent.getPrintType())) {
            if (!deviceIsLogin()) {
                bindDeviceService();
            }
            // Only the latest auto-accept order number is kept. ConfirmOrder reads it when the
            // print callback reports success.
            orderNo = printInfoEvent.getOrderNo();
            Log.d("自动接单打印", printInfoEvent.getPrintInfo().toString());
            if (null != printInfoEvent.getPrintInfo().getShoppingCarts() && !printInfoEvent.getPrintInfo().getShoppingCarts().isEmpty()) {
                jobManager.addJobInBackground(new PrintWorker(printInfoEvent.getPrintType(), autoAcceptOrderPrint, printInfoEvent.getPrintInfo()));
            }
        }
    }

    /**
     * 确认订单
     */
    private void ConfirmOrder() {

        // Both the success and the failure callback clear TimeTaskService.isProcessing, so one
        // auto-accept cycle always ends here once a print has succeeded. A successful confirmation
        // also starts audio playback through AudioPlayer.
        OnSuccessAndFaultListener onSuccessAndFaultListener = new OnSuccessAndFaultListener() {
            @Override
            public void onSuccess(String result) {
                AudioPlayer.getInstance().startPlay(MainActivity.this, "1", "2", "", "", "");
                TimeTaskService.isProcessing = false;
            }

            @Override
            public void onFault(int errCode, String errMsg, String errBody) {
                TimeTaskService.isProcessing = false;
            }
        };

        try {
            FileUtils.writeFile("处理订单");
            PublicSubscribe.ForhereConfirm(new OnSuccessAndFaultSub(onSuccessAndFaultListener), orderNo, "1");
        } catch (Exception e) {
            // If sending the request throws, the flag is still cleared, so the service is not left
            // marked as busy.
            TimeTaskService.isProcessing = false;
        }
    }
}
