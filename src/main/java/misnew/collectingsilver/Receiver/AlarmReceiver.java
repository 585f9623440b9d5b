/*
 * Starts TimeTaskService each time the broadcast arrives, after logging the receipt through
 * FileUtils. The login record saved in Hawk only decides whether the service intent carries
 * StoreId and UserId extras. Without a complete login the service is still started, just without
 * those extras.
 */
package misnew.collectingsilver.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orhanobut.hawk.Hawk;

import misnew.collectingsilver.Model.LoginModel;
import misnew.collectingsilver.Utils.FileUtils;
import misnew.collectingsilver.service.TimeTaskService;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        FileUtils.writeFile("接收广播");

        Intent serviceIntent = new Intent(context, TimeTaskService.class);
        // Hawk returns the null default when no login has been saved, which skips the extras.
        LoginModel loginInfo = Hawk.get("loginInfo", null);
        if (loginInfo != null) {
            if (loginInfo.getStoreInfo() != null && loginInfo.getUserInfo() != null) {
                if ( !loginInfo.getStoreInfo().getStoreId().isEmpty() && !loginInfo.getUserInfo().getUserId().isEmpty() ) {
                    serviceIntent.putExtra("StoreId", loginInfo.getStoreInfo().getStoreId());
                    serviceIntent.putExtra("UserId", loginInfo.getUserInfo().getUserId());
                }
            }
        }

        context.startService(serviceIntent);
    }
}
