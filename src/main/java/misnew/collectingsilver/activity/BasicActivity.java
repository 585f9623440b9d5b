/*
 * Base activity that screens subclass to share login state, event delivery, device service access
 * and an update check. onCreate registers it with the default EventBus and loads the stored login
 * record. onDestroy unregisters it, so events reach it only between those two calls. Events arrive
 * on the main thread and are passed to busEvent, which subclasses override.
 */
package misnew.collectingsilver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.pridania.android.network.subscribe.PublicSubscribe;
import com.pridania.android.network.utils.JacksonUtil;
import com.pridania.android.network.utils.OnSuccessAndFaultListener;
import com.pridania.android.network.utils.OnSuccessAndFaultSub;
import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;
import com.orhanobut.hawk.Hawk;

import misnew.collectingsilver.Model.LoginModel;
import misnew.collectingsilver.Model.UpdateAppModel;
import misnew.collectingsilver.Ui.dialog.UpgradeDialog;
import misnew.collectingsilver.Utils.PublicClass;
import misnew.collectingsilver.app.App;
import misnew.collectingsilver.event.BaseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BasicActivity extends AppCompatActivity {
    /**
     * Static, so every subclass shares one login record; whichever activity last called
     * getLoginInfo decides its value.
     */
    protected static LoginModel loginInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        getLoginInfo();
    }

    protected void getLoginInfo() {
        // Null when nothing is stored under "loginInfo".
        loginInfo = Hawk.get("loginInfo",null);
    }

    public boolean deviceIsLogin() {
        return DeviceService.isLogin();
    }

    /**
     * Every failure of DeviceService.login is only printed. Callers can check deviceIsLogin
     * afterwards to see whether it worked.
     */
    public void bindDeviceService() {
        try {
            DeviceService.login(this);
        } catch (RequestException e) {
            e.printStackTrace();
        } catch (ServiceOccupiedException e) {
            e.printStackTrace();
        } catch (ReloginException e) {
            e.printStackTrace();
        } catch (UnsupportMultiProcess unsupportMultiProcess) {
            unsupportMultiProcess.printStackTrace();
        }

    }

    public void unbindDeviceService() {
        DeviceService.logout();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEvent event) {
        busEvent(event);
    }

    /**
     * Does nothing by default; override it to react to events.
     */
    protected void busEvent(BaseEvent event) { }


    /**
     * Asks the server whether a newer build exists, sending App.SN, the app version code and the
     * package name.
     */
    protected void checkUpdate() {
        OnSuccessAndFaultListener onSuccessAndFaultListener=new OnSuccessAndFaultListener() {
            @Override
            public void onSuccess(String result) {
                UpdateAppModel model= JacksonUtil.readValue(result,UpdateAppModel.class);
                // Only an updateFlag of 1 shows the upgrade dialog; any other value does nothing.
                if(model.getUpdateFlag()==1){
                    new UpgradeDialog(BasicActivity.this,model).showPopupWindow();   //弹出升级信息弹窗
                }
            }

            @Override
            public void onFault(int errCode, String errMsg, String errBody) {
                // Error 555 sends the user to LoginActivity with IsFirst set to 2; other errors
                // are ignored.
                if(errCode==555){
                    Intent intent=new Intent();
                    intent.putExtra("IsFirst",2);
                    intent.setClass(BasicActivity.this,LoginActivity.class);
                    startActivity(intent);
                }
            }
        };
        // Exceptions raised while starting the request are dropped without notice.
        try{
            PublicSubscribe.AppUpdate(new OnSuccessAndFaultSub(onSuccessAndFaultListener), App.SN,PublicClass.getAppVersionCode(BasicActivity.this),PublicClass.getPackageName(BasicActivity.this));
        }catch (Exception e){
        }
    }
}
