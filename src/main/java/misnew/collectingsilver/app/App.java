/*
 * Sets up analytics, networking utilities, image loading, Hawk storage, crash handling and the
 * device serial number when the process starts. It also exposes process-wide static state. Screens
 * read the login check and the shopping cart list from here, and the Print fields hold the current
 * order's print data until ClearPrinter resets them. The job manager is built lazily on first
 * request, so its configuration runs only when background jobs are needed.
 */
package misnew.collectingsilver.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.os.Build;
import android.util.Log;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.baidu.mobstat.StatService;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.log.CustomLogger;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.pridania.android.network.AppUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.landicorp.android.eptapi.utils.SystemInfomation;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

import misnew.collectingsilver.Model.LoginModel;
import misnew.collectingsilver.Model.ShoppingCart;
import misnew.collectingsilver.R;
import misnew.collectingsilver.activity.DefaultErrorActivity;
import misnew.collectingsilver.activity.LoginActivity;
import misnew.collectingsilver.service.MyJobService;

public class App extends Application {

    /**
     * Device serial number read from the terminal SDK in onCreate; it is null before that.
     */
    public static String SN;
    /**
     * Assigned in onCreate, so getInstance returns null if called before the application is
     * created.
     */
    public static App app;
    /**
     * Replaced with a new empty list every time onCreate runs.
     */
    public static List<ShoppingCart> ShoppingCartList; //购物车集合

    /**
     * Print data for the order being printed; ClearPrinter empties the list and resets these
     * strings to empty.
     */
    public static List<ShoppingCart> PrintShoppingCartList = new ArrayList<>();
    public static String PrintOrderNo = "";
    public static String PrintCountYh = "";
    public static String PrintCountPayMoney = "";
    public static String PrintPayType = "";
    public static String PrintAccessCode = "";
    public static String PrintUpOrderCode = "";
    public static String PrintOrderTime = "";
    public static String PrintRemark = "";

    private static ProgressDialog progressDialog;

    public static ArrayList<Activity> allActivities = new ArrayList<Activity>();

    /**
     * Starts at 1, and ClearPrinter restores it to 1.
     */
    public static int PrinterOrderType = 1;
    public static boolean printIsRun = false;

    private static boolean isDeviceServiceLogined = false;

    /**
     * Null until getJobManager first calls configureJobManager.
     */
    private JobManager jobManager;

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate() {
        /**
         * 百度统计
         */

        StatService.setDebugOn(false);
        /**
         *  基础统计API
         */
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
        StatService.setStartType(true);
        StatService.autoTrace(this);
        StatService.setDebugOn(false);
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
        StatService.setStartType(true);
        StatService.autoTrace(this);
        /**
         * 初始化
         */
        super.onCreate();
        app = this;
        ShoppingCartList = new ArrayList<>();
        AppUtils.init(app);
        Fresco.initialize(this);
        // Hawk must be initialised here before IsLogin reads the stored loginInfo key.
        Hawk.init(app).build();
        SN = SystemInfomation.getDeviceInfo().getSerialNo();

        /**
         *  App崩溃错误捕获和记录
         */
        CaocConfig.Builder.create()
                .backgroundMode(CaocConfig.BACKGROUND_MODE_SILENT)
                .enabled(true)
                .showErrorDetails(false)
                .showRestartButton(false)
                .trackActivities(true)
                .minTimeBetweenCrashesMs(2000)
                .errorDrawable(R.mipmap.ic_launcher)
                .restartActivity(LoginActivity.class)
                .errorActivity(DefaultErrorActivity.class)
                .eventListener(new CustomEventListener())
                .apply();
        // Installed after the configuration is applied, so the settings above take effect.
        CustomActivityOnCrash.install(this);
    }

    public static App getInstance() {
        return app;
    }

    /**
     * Only logs each crash-screen event and takes no other action.
     */
    private static class CustomEventListener implements CustomActivityOnCrash.EventListener {
        @Override
        public void onLaunchErrorActivity() {
            Log.d("CrashLog","程序崩溃回调");
        }

        @Override
        public void onRestartAppFromErrorActivity() {
            Log.d("CrashLog","重启程序时回调");
        }

        @Override
        public void onCloseAppFromErrorActivity() {
            Log.d("CrashLog","在崩溃提示页面关闭程序时回调");
        }
    }

    /**
     * 清空打印数据
     */
    public static void ClearPrinter() {
        PrintShoppingCartList.clear();
        PrintOrderNo = "";
        PrintCountYh = "";
        PrintCountPayMoney = "";
        PrintPayType = "";
        PrintAccessCode = "";
        PrintOrderTime = "";
        PrinterOrderType = 1;
        PrintRemark = "";
    }

    /**
     * Returns true only when a stored login model exists and its user info is non-null.
     */
    public static Boolean IsLogin() {
        LoginModel loginModel = Hawk.get("loginInfo", null);
        if(loginModel != null && loginModel.getUserInfo() != null) {
            return true;
        }

        return false;

    }

    /**
     * 程序全局中添加 Activity
     *
     * @param activity
     */
    public static void addActivity(Activity activity) {
        allActivities.add(activity);
    }

    /**
     * 删除进度框
     * @return
     */
    public static Boolean dismissProgressDialog(){
        // Returns true only when a dialog existed and was showing, and was therefore dismissed.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Synchronized so that concurrent first calls configure only one JobManager.
     */
    public synchronized JobManager getJobManager() {
        if (jobManager == null) {
            configureJobManager();
        }
        return jobManager;
    }

    private void configureJobManager() {
        Configuration.Builder builder = new Configuration.Builder(this)
                .customLogger(new CustomLogger() {
                    private static final String TAG = "JOBS";
                    @Override
                    public boolean isDebugEnabled() {
                        return true;
                    }

                    @Override
                    public void d(String text, Object... args) {
                        Log.d(TAG, String.format(text, args));
                    }

                    @Override
                    public void e(Throwable t, String text, Object... args) {
                        Log.e(TAG, String.format(text, args), t);
                    }

                    @Override
                    public void e(String text, Object... args) {
                        Log.e(TAG, String.format(text, args));
                    }

                    @Override
                    public void v(String text, Object... args) {
                    }
                })
                .minConsumerCount(1)//always keep at least one consumer alive
                .maxConsumerCount(3)//up to 3 consumers at a time
                .loadFactor(3)//3 jobs per consumer
                .consumerKeepAlive(120);//wait 2 minute
        // The framework job scheduler exists only from Lollipop (API 21); on older versions no
        // scheduler is attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.scheduler(FrameworkJobSchedulerService.createSchedulerFor(this, MyJobService.class),
                    true);
        }
        jobManager = new JobManager(builder.build());
    }


}
