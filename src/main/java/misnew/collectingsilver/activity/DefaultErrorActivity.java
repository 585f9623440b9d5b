/*
 * Crash screen opened by CustomActivityOnCrash after an uncaught exception. It clears all Hawk
 * storage except two keys, logs the crash details and stores the activity log with a timestamp
 * under ErrLog. It then lets the user restart or close the app, using the crash config carried in
 * the intent.
 */
package misnew.collectingsilver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.orhanobut.hawk.Hawk;

import java.text.SimpleDateFormat;
import java.util.Date;

import misnew.collectingsilver.R;

public class DefaultErrorActivity extends Activity implements View.OnClickListener {

    private Button mClose;
    private Button mReopen;

    /**
     * Read from the crash intent in initData; when it is null, both buttons do nothing.
     */
    private CaocConfig config;  //配置信息

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_error);
        // The two values must be read before deleteAll and written back after it. Everything else,
        // login data included, is lost.
        String getNoDate=Hawk.get("GetNoDate");
        String getNo=Hawk.get("GetNo");
        Hawk.deleteAll();
        Hawk.put("GetNoDate",getNoDate);
        Hawk.put("GetNo",getNo);
        initView(); //初始化页面

        initData();
    }

    /**
     * 初始化数据
     */

    private void initData() {

        //将堆栈跟踪作为字符串获取
        String stackTraceFromIntent = CustomActivityOnCrash.getStackTraceFromIntent(getIntent());

        Log.e("crashlog", "将堆栈跟踪作为字符串获取==>" + stackTraceFromIntent);
        //获得错误的报告细节,让事故发生的Log信息
        String activityLogFromIntent = CustomActivityOnCrash.getActivityLogFromIntent(getIntent());
        Log.e("crashlog", "获取错误报告的Log信息==>"+activityLogFromIntent);

        // Written after deleteAll, so this entry survives the wipe. It holds the time and the
        // activity log, not the stack trace.
        Hawk.put("ErrLog",new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(System.currentTimeMillis()))+":"+activityLogFromIntent);


        //全部获得错误报告
        String allErrorDetailsFromIntent = CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent());
        Log.e("crashlog", "获取所有的信息==>"+allErrorDetailsFromIntent);

        //得到配置信息
        config = CustomActivityOnCrash.getConfigFromIntent(getIntent());

    }

    /**
     * 初始化控件
     */

    private void initView() {

        mReopen = (Button) findViewById(R.id.reopen);
        mReopen.setOnClickListener(this);
        mClose = (Button) findViewById(R.id.close);
        mClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reopen: // 重新打开
                // Restart needs both a config and a restart activity class; without them the
                // button does nothing.
                if (config != null && config.getRestartActivityClass() != null) {
                    CustomActivityOnCrash.restartApplication(this, config);
                }
                break;
            case R.id.close:  //关闭应用
                // Closing needs only the config.
                if (config != null) {
                    CustomActivityOnCrash.closeApplication(this, config);
                }
                break;
        }
    }

}
