// Stand-in for the payment terminal's device service connection: login opens the stand-in
// MasterController for the caller's package (the default application of every device class),
// logout closes it. Logging in again replaces the recorded context.
package com.landicorp.android.eptapi;

import android.content.Context;

import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;
import com.landicorp.android.eptapi.service.MasterController;

public class DeviceService {

    private DeviceService() {
    }

    public static void login(Context context) throws RequestException, ServiceOccupiedException, ReloginException, UnsupportMultiProcess {
        MasterController.getInstance().connect(context);
    }

    public static void logout() {
        MasterController.getInstance().disconnect();
    }

    public static boolean isLogin() {
        return MasterController.getInstance().isConnected();
    }
}
