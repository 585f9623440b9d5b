package misnew.collectingsilver.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import misnew.collectingsilver.Model.PrintInfo;
import misnew.collectingsilver.Model.ShoppingCart;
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
            String PrintOrderID = intent.getStringExtra("OrderID");
            if( PrintOrderID.isEmpty() ) {
                TimeTaskService.isProcessing = false;
                return;
            }
            List<ShoppingCart> shoppingCartList = App.PrintShoppingCartList;
            EventBus.getDefault().post(new PrintInfoEvent(new PrintInfo(shoppingCartList,
                    App.PrintOrderNo, App.PrintOrderTime, "", "", "",
                    App.PrintCountPayMoney, App.PrintPayType, App.PrintRemark, App.PrinterOrderType, "",
                    App.PrintAccessCode, App.PrintCountYh, App.PrintUpOrderCode),
                    PrintWorker.AUTO_ACCEPT_ORDER, PrintOrderID));
        }
    }
}
