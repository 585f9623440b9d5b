/*
 * Turns an auto-accept-order broadcast into a print request. For the misnew.autoorder action it
 * reads the OrderID extra. It then posts a PrintInfoEvent on the default EventBus, built from the
 * print fields held statically on App, in PrintWorker.AUTO_ACCEPT_ORDER mode.
 */
package misnew.collectingsilver.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import misnew.collectingsilver.Model.PrintInfo;
import misnew.collectingsilver.Utils.PrintWorker;
import misnew.collectingsilver.app.App;
import misnew.collectingsilver.event.PrintInfoEvent;
import misnew.collectingsilver.service.TimeTaskService;

import org.greenrobot.eventbus.EventBus;

/**
 * 自动接单广播接收器
 */

public class AutoOrderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("misnew.autoorder")) {
            String printOrderId = intent.getStringExtra("OrderID");
            // An empty order id leaves nothing to print, so the shared
            // TimeTaskService.isProcessing flag is cleared and no event is posted.
            if( printOrderId.isEmpty() ) {
                TimeTaskService.isProcessing = false;
                return;
            }
            EventBus.getDefault().post(new PrintInfoEvent(new PrintInfo(App.PrintShoppingCartList,
                    App.PrintOrderNo, App.PrintOrderTime, "", "", "",
                    App.PrintCountPayMoney, App.PrintPayType, App.PrintRemark, App.PrinterOrderType, "",
                    App.PrintAccessCode, App.PrintCountYh, App.PrintUpOrderCode),
                    PrintWorker.AUTO_ACCEPT_ORDER, printOrderId));
        }
    }
}
