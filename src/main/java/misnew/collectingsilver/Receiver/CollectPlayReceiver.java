/*
 * Starts CollectPlayService in response to the broadcast, but only when Hawk holds a login record.
 * Its store info and user info must be present, and both the store id and the user id must be
 * non-empty; otherwise the broadcast is ignored.
 */
package misnew.collectingsilver.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orhanobut.hawk.Hawk;

import misnew.collectingsilver.Model.LoginModel;
import misnew.collectingsilver.service.CollectPlayService;

public class CollectPlayReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LoginModel loginInfo = Hawk.get("loginInfo", null);
        if (loginInfo != null) {
            if (loginInfo.getStoreInfo() != null && loginInfo.getUserInfo() != null) {
                if ( !loginInfo.getStoreInfo().getStoreId().isEmpty() && !loginInfo.getUserInfo().getUserId().isEmpty() ) {
                    Intent serviceIntent = new Intent(context, CollectPlayService.class);
                    context.startService(serviceIntent);
                }
            }
        }
    }
}
