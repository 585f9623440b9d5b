/*
 * Offers two print buttons for the current order. Each builds a PrintInfo from the order data held
 * in App static fields and posts it on the default EventBus as a PrintInfoEvent, then closes the
 * dialog. The checkout button uses PRINT_PAY_RESULT and the order-slip button uses PRINT_NORMAL.
 * The constructor also sets App.PrinterOrderType from OrderType, and every later print event reads
 * that shared value.
 */
package misnew.collectingsilver.Ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;

import misnew.collectingsilver.Model.PrintInfo;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Utils.PrintWorker;
import misnew.collectingsilver.app.App;
import misnew.collectingsilver.event.PrintInfoEvent;

import org.greenrobot.eventbus.EventBus;

public class OrderPrintDialog extends BaseDialog implements View.OnClickListener{

    private LinearLayout llClose;
    private Button btDcd;
    private Button btJzd;

    Activity mActivity;
    String OrderType="";

    public OrderPrintDialog(Activity mActivity,String OrderType){
        super(mActivity);
        setPopupWindowFullScreen(true);
        // This dialog closes on an outside touch or on back, unlike the order popup.
        setAllowDismissWhenTouchOutside(true);
        setBackPressEnable(true);
        this.OrderType=OrderType;
        this.mActivity=mActivity;
        assignViews();
        initData();
    }

    private void assignViews(){
        llClose=findViewById(R.id.ll_close);
        btDcd=findViewById(R.id.bt_dcd);
        btJzd=findViewById(R.id.bt_jzd);
    }

    private  void  initData(){
        llClose.setOnClickListener(this);
        btDcd.setOnClickListener(this);
        btJzd.setOnClickListener(this);

        // OrderType "2" selects printer type 2 and hides the checkout button, leaving only the
        // order slip; any other value selects type 1.
        if (OrderType.equals("2")){
            App.PrinterOrderType=2;
            btJzd.setVisibility(View.GONE);
        }else {
            App.PrinterOrderType=1;
        }
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return getDefaultScaleAnimation(true);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return getDefaultScaleAnimation(false);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.dialog_printorder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_close:
                dismiss();
                break;
            // The print data is read from App fields at tap time, so it reflects whatever order
            // was last stored there; the blank strings fill positional fields this dialog does not
            // supply.
            case R.id.bt_jzd:
                //结账单打印
                EventBus.getDefault().post(new PrintInfoEvent(new PrintInfo(
                        App.PrintShoppingCartList,App.PrintOrderNo,App.PrintOrderTime,"","","",App.PrintCountPayMoney,App.PrintPayType,App.PrintRemark,
                        App.PrinterOrderType,"",App.PrintAccessCode,App.PrintCountYh,App.PrintUpOrderCode), PrintWorker.PRINT_PAY_RESULT));
                dismiss();
                break;
            // Uses the same data as the checkout branch; only the print mode passed to
            // PrintInfoEvent differs.
            case R.id.bt_dcd:
                //点餐单打印
                EventBus.getDefault().post(new PrintInfoEvent(new PrintInfo(
                        App.PrintShoppingCartList,App.PrintOrderNo,App.PrintOrderTime,"","","",App.PrintCountPayMoney,App.PrintPayType,App.PrintRemark,
                        App.PrinterOrderType,"",App.PrintAccessCode,App.PrintCountYh,App.PrintUpOrderCode), PrintWorker.PRINT_NORMAL));
                dismiss();
                break;
        }
    }
}
