/*
 * Shows the payment breakdown of a dine-in order and sends a confirm action "1" or cancel action
 * "0" for OrderNo through PublicSubscribe.ForhereConfirm. On success the response is parsed as
 * TsConfimModel, its access code is stored in App.PrintAccessCode, a room order list refresh event
 * is posted, then a PRINT_NORMAL print event built from App fields, and the dialog closes. On
 * failure the error message is shown, and error 555 also opens LoginActivity.
 */
package misnew.collectingsilver.Ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridania.android.network.subscribe.PublicSubscribe;
import com.pridania.android.network.utils.OnSuccessAndFaultListener;
import com.pridania.android.network.utils.OnSuccessAndFaultSub;
import com.google.gson.Gson;

import misnew.collectingsilver.Model.PrintInfo;
import misnew.collectingsilver.Model.TsConfimModel;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Utils.PrintWorker;
import misnew.collectingsilver.Utils.PublicClass;
import misnew.collectingsilver.activity.LoginActivity;
import misnew.collectingsilver.app.App;
import misnew.collectingsilver.config.EventConstants;
import misnew.collectingsilver.event.BaseEvent;
import misnew.collectingsilver.event.PrintInfoEvent;

import org.greenrobot.eventbus.EventBus;

public class TsOrderDialog extends BaseDialog implements View.OnClickListener {

    Activity mActivity;
    private LinearLayout ll_close;
    private TextView tv_ypay;
    private TextView tv_jmpay;
    private TextView tv_sjpay;
    private Button bt_true;
    private Button bt_qx;
    /**
     * Discount amount; when above zero it is added back to PayAmount to show the amount due before
     * the discount.
     */
    private Double CheapenMoney = 0.0;
    private String OrderNo = "";
    private String Action = "";
    /**
     * Starts as the passed amount; when a discount exists assignViews overwrites it with amount
     * plus discount.
     */
    private Double PayAmount;

    /**
     * Keeps the passed amount unchanged so the paid line shows it even after PayAmount is raised.
     */
    private Double PaidAmount;

    public TsOrderDialog(Activity mActivity, double PayAmount, double CheapenMoney, String OrderNo) {
        super(mActivity);
        setPopupWindowFullScreen(true);
        setAllowDismissWhenTouchOutside(true);
        setBackPressEnable(true);
        this.PayAmount = PayAmount;
        this.CheapenMoney = CheapenMoney;
        this.OrderNo = OrderNo;
        this.mActivity = mActivity;
        this.PaidAmount = PayAmount;
        assignViews();
    }

    private void assignViews() {
        tv_ypay = findViewById(R.id.tv_ypay);
        tv_jmpay = findViewById(R.id.tv_jmpay);
        tv_sjpay = findViewById(R.id.tv_sjpay);

        // Example: PayAmount 90.0 and CheapenMoney 10.0 show paid "¥ 90.0", discount "¥ 10.0", and
        // due "应付价格: ¥ 100.0" via DoubleAdd and one-decimal formatting.
        if (CheapenMoney > 0) {
            tv_sjpay.setText("¥ " + PaidAmount);
            PayAmount = PublicClass.DoubleAdd(PayAmount, CheapenMoney);
            tv_jmpay.setText("¥ " + CheapenMoney);
            tv_ypay.setText("应付价格: ¥ " + String.format("%.1f", PayAmount));
        } else {
            tv_sjpay.setText("¥ " + PaidAmount);
            tv_jmpay.setText("¥ " + CheapenMoney);
            // Without a discount the due amount is joined as a raw double string, e.g. 90.0
            // becomes "¥ 90.0", with no formatting.
            tv_ypay.setText("应付价格: ¥ " + PayAmount);
        }
        bt_true = findViewById(R.id.bt_true);
        // Action must be set before confirmOrder reads it; both buttons share one request path and
        // differ only in this value.
        bt_true.setOnClickListener(v -> {
            Action = "1";
            confirmOrder();
        });
        bt_qx = findViewById(R.id.bt_qx);
        bt_qx.setOnClickListener(v -> {
            Action = "0";
            confirmOrder();
        });
        ll_close = findViewById(R.id.ll_close);
        ll_close.setOnClickListener(v -> {
            dismiss();
        });
    }


    /**
     * Sends the current Action for OrderNo; the listener below handles the reply, and the dialog
     * closes only on success.
     */
    private void confirmOrder() {
        OnSuccessAndFaultListener listener = new OnSuccessAndFaultListener() {
            @Override
            public void onSuccess(String result) {
                //后台有返回数据
                TsConfimModel model = new Gson().fromJson(result, TsConfimModel.class);
                // The access code is stored first because the print event below reads
                // App.PrintAccessCode when it is built.
                App.PrintAccessCode=model.getAccessCode();
                // The refresh event is posted before the print event, so subscribers see the list
                // refresh first when the bus delivers them in posting order.
                EventBus.getDefault().post(new BaseEvent(EventConstants.REFRESH_ROOM_ORDER_LIST.ordinal()));
                EventBus.getDefault().post(new PrintInfoEvent(new PrintInfo(
                        App.PrintShoppingCartList,App.PrintOrderNo,App.PrintOrderTime,"","","",App.PrintCountPayMoney,App.PrintPayType,App.PrintRemark,
                        App.PrinterOrderType,"",App.PrintAccessCode,App.PrintCountYh,App.PrintUpOrderCode), PrintWorker.PRINT_NORMAL));
                dismiss();
            }

            @Override
            public void onFault(int errorNo, String errorMsg, String responseBody) {
                PublicClass.MyToast(mActivity, errorMsg);
                // Error 555 opens LoginActivity with IsFirst set to 2; the dialog itself stays
                // open.
                if (errorNo == 555) {
                    Intent intent = new Intent();
                    intent.putExtra("IsFirst", 2);
                    intent.setClass(mActivity, LoginActivity.class);
                    mActivity.startActivity(intent);
                }
            }
        };

        try {
            PublicSubscribe.ForhereConfirm(new OnSuccessAndFaultSub(listener, mActivity), OrderNo, Action);
        } catch (Exception ex) {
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
        return createPopupById(R.layout.dialog_tsorder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_close:
                dismiss();
                break;
            case R.id.bt_jzd:
                //结账单打印
                EventBus.getDefault().post(new PrintInfoEvent(new PrintInfo(
                        App.PrintShoppingCartList,App.PrintOrderNo,App.PrintOrderTime,"","","",App.PrintCountPayMoney,App.PrintPayType,App.PrintRemark,
                        App.PrinterOrderType,"",App.PrintAccessCode,App.PrintCountYh,App.PrintUpOrderCode), PrintWorker.PRINT_NORMAL));
                dismiss();
                break;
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
