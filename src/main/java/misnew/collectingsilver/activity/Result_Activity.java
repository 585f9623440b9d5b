/*
 * Shows the outcome of a payment and drives what follows: reading order details from the launching
 * intent, polling the server while payment is pending, asking for a receipt print on success, or
 * offering a retry on failure. onCreate copies the extras into fields and into static App print
 * fields, init binds views and the button, and BindData chooses the branch from PayStatus. While
 * pending, timerDown calls GetOrderResult on each tick, and its callback moves the screen to
 * success or failure. Printing is requested by posting a PrintInfoEvent built from App statics,
 * and onPrintCallBack either closes the screen or switches it to reprint. The static SKStatus
 * decides what the single button does.
 */
package misnew.collectingsilver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridania.android.network.subscribe.PublicSubscribe;
import com.pridania.android.network.utils.OnSuccessAndFaultListener;
import com.pridania.android.network.utils.OnSuccessAndFaultSub;
import com.google.gson.Gson;

import misnew.collectingsilver.Model.PrintInfo;
import misnew.collectingsilver.Model.ResultModel;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Utils.PrintWorker;
import misnew.collectingsilver.Utils.PublicClass;
import misnew.collectingsilver.Utils.SoundPoolManager;
import misnew.collectingsilver.app.App;
import misnew.collectingsilver.config.EventConstants;
import misnew.collectingsilver.event.BaseEvent;
import misnew.collectingsilver.event.PrintInfoEvent;
import misnew.collectingsilver.event.PrintPayResultEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Result_Activity extends BasicActivity {
    private String PayTime, PayStatus, OrderID,payType,PayAmount;
    private ImageView iv_result_ico;
    private TextView tv_result_money, tv_result_orderid, tv_result_paytime, tv_result_paytype,tv_result_txt;
    public static Button bt_repay;
    private RelativeLayout rl_result_paytime;

    public static Result_Activity act;
    private  static TextView tv_title;
    /**
     * Being static, the value outlives this instance and is read by the button handler; only 2 and
     * 3 make the button act, and 1 makes a click do nothing.
     */
    public static int SKStatus=1;//1等待收款，2打印，3重新收款

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 透明状态栏
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_result);
        act=this;
        if (App.IsLogin() == false) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }


        // The extras also go into static App print fields, so every print payload built later
        // carries this order's number, amount and discount.
        Intent intent = getIntent();
        if(intent !=null){
            PayTime = intent.getStringExtra("PayTime");
            PayStatus = intent.getStringExtra("PayStatus");
            OrderID= intent.getStringExtra("OrderID");
            App.PrintOrderNo=OrderID;
            payType = intent.getStringExtra("payType");
            PayAmount = intent.getStringExtra("PayAmount");
            App.PrintCountYh  = intent.getStringExtra("YhMoney");
            App.PrintCountPayMoney = PayAmount;
        }

        init();
        BindData();
    }


    private void init() {
        tv_title= (TextView) findViewById(R.id.tv_title);
        tv_title.setText("结算");
        iv_result_ico = (ImageView) findViewById(R.id.iv_result_ico);
        tv_result_txt=(TextView) findViewById(R.id.tv_result_txt);
        tv_result_money = (TextView) findViewById(R.id.tv_result_money);
        tv_result_orderid = (TextView) findViewById(R.id.tv_result_orderid);
        tv_result_paytime = (TextView) findViewById(R.id.tv_result_paytime);
        rl_result_paytime=(RelativeLayout) findViewById(R.id.rl_result_paytime);
        // An empty pay time hides the row; GetOrderResult shows it again once the server returns a
        // time.
        if(PayTime.isEmpty()){
            rl_result_paytime.setVisibility(View.GONE);
        }
        else {
            rl_result_paytime.setVisibility(View.VISIBLE);
            tv_result_paytime.setText(PayTime);
        }
        tv_result_paytype = (TextView) findViewById(R.id.tv_result_paytype);
        bt_repay = (Button) findViewById(R.id.bt_repay);
        // With SKStatus 2 a click asks for the receipt again unless a print is still running, in
        // which case it only warns; with 3 it closes this screen so the payment can be taken
        // again.
        bt_repay.setOnClickListener((v) -> {
            if(Result_Activity.SKStatus==2) {
                if (App.printIsRun == false) {
                    // The payload is built entirely from App statics filled earlier in onCreate,
                    // BindData and GetOrderResult, so those must be set before this runs; the
                    // empty strings fill positions this screen does not supply.
                    EventBus.getDefault().post(new PrintInfoEvent(new PrintInfo(App.PrintShoppingCartList, App.PrintOrderNo, App.PrintOrderTime, "", "", "", App.PrintCountPayMoney, App.PrintPayType, App.PrintRemark, App.PrinterOrderType, "", App.PrintAccessCode, App.PrintCountYh, App.PrintUpOrderCode), PrintWorker.PRINT_PAY_RESULT));
                } else {
                    PublicClass.MyToast(Result_Activity.this, "操作太频，请稍后提交");
                    bt_repay.setText("重新打印");
                    Result_Activity.SKStatus = 2;
                }
            }
            else  if(Result_Activity.SKStatus==3){
                Result_Activity.this.finish();
            }

        });
        rl_result_paytime = (RelativeLayout) findViewById(R.id.rl_result_paytime);


    }

    private void BindData() {
        tv_result_money.setText("¥" + PayAmount);
        tv_result_orderid.setText(OrderID);
        // Codes 1 to 4 set both the label and App.PrintPayType; any other code leaves both
        // unchanged. This runs before the PayStatus branch below, so a print triggered there
        // already has the pay type.
        if(payType.equals("1")){
            tv_result_paytype.setText("微信支付");
            App.PrintPayType="微信支付";

        }
        if(payType.equals("2")){
            tv_result_paytype.setText("支付宝支付");
            App.PrintPayType="支付宝支付";

        }
        if(payType.equals("3")){
            tv_result_paytype.setText("银联支付");
            App.PrintPayType="银联支付";

        }
        if(payType.equals("4")){
            tv_result_paytype.setText("现金支付");
            App.PrintPayType="现金支付";

        }

        // Status 1 means the customer has not paid yet, so the button is hidden and polling
        // starts; the outcome then comes from GetOrderResult or the timer's onFinish.
        if (PayStatus.equals("1")) {
            iv_result_ico.setImageResource(R.mipmap.wait_ico);
            tv_result_txt.setText("等待用户支付");
            bt_repay.setVisibility(View.GONE);
            timerDown.start();
        } else if (PayStatus.equals("2")) {
            // Cart items are appended to the print list before the cart is cleared, so the receipt
            // lists what was paid and the next sale starts empty; reversing the two lines would
            // print an empty list.
            SettlementActivity.ct.finish();
            App.PrintShoppingCartList.addAll(App.ShoppingCartList);
            App.ShoppingCartList.clear();
            iv_result_ico.setImageResource(R.mipmap.success_ico);
            tv_result_txt.setText("收款成功");
            bt_repay.setVisibility(View.VISIBLE);
            bt_repay.setText("正在打印小票");
            // printIsRun prevents a second print request while one is in progress; instead the
            // button is switched to reprint mode so the user can retry later.
            if (App.printIsRun == false) {
                EventBus.getDefault().post(new PrintInfoEvent(new PrintInfo(App.PrintShoppingCartList, App.PrintOrderNo, App.PrintOrderTime, "", "", "", App.PrintCountPayMoney, App.PrintPayType, App.PrintRemark, App.PrinterOrderType, "", App.PrintAccessCode, App.PrintCountYh, App.PrintUpOrderCode), PrintWorker.PRINT_PAY_RESULT));
            }
            else{
                PublicClass.MyToast(Result_Activity.this, "操作太频，请稍后提交");
                bt_repay.setText("重新打印");
                Result_Activity.SKStatus = 2;
            }
        } else {
            iv_result_ico.setImageResource(R.mipmap.fail_ico);
            tv_result_txt.setText("收款失败");
            bt_repay.setVisibility(View.VISIBLE);
            bt_repay.setText("重新收款");
            Result_Activity.SKStatus = 3;
        }
    }

    /**
     * Ticks every 5 s over 60 s; CountDownTimer also ticks once right after start, so about 12
     * status queries are sent. If none reports a final status, onFinish shows failure and sets the
     * button to take payment again.
     */
    private CountDownTimer timerDown = new CountDownTimer(60000, 5000) {
        @Override
        public void onTick(long millisUntilFinished) {
            GetOrderResult();
        }

        @Override
        public void onFinish() {
            timerDown.cancel();
            iv_result_ico.setImageResource(R.mipmap.fail_ico);
            tv_result_txt.setText("收款失败");
            bt_repay.setVisibility(View.VISIBLE);
            bt_repay.setText("重新收款");
            Result_Activity.SKStatus = 3;

        }
    };

    /**
     * Queries the order status by store id and order id. The JSON reply is parsed with Gson into
     * ResultModel: 2 means paid and 3 means failed, and any other value changes nothing, so the
     * timer keeps polling.
     */
    private void GetOrderResult() {
        OnSuccessAndFaultListener onSuccessAndFaultListener = new OnSuccessAndFaultListener() {
            @Override
            public void onSuccess(String result) {
                Log.e("11111111",result.toString());
                Gson gson = new Gson();
                ResultModel resultModel = gson.fromJson(result, ResultModel.class);
                // Cancelling first stops further ticks from sending more queries and posting a
                // second print request for the same order.
                if (resultModel.getPayStatus()==2) {
                    timerDown.cancel();
                    SettlementActivity.ct.finish();
                    App.PrintShoppingCartList.addAll(App.ShoppingCartList);
                    App.ShoppingCartList.clear();
                    // The server's pay time is stored before the print payload is built, because
                    // the receipt reads App.PrintOrderTime.
                    App.PrintOrderTime = resultModel.getPayTime();
                    iv_result_ico.setImageResource(R.mipmap.success_ico);
                    rl_result_paytime.setVisibility(View.VISIBLE);
                    tv_result_paytime.setText(resultModel.getPayTime());
                    tv_result_txt.setText("收款成功");
                    bt_repay.setVisibility(View.VISIBLE);
                    bt_repay.setText("正在打印小票");
                    if (App.printIsRun == false) {
                        EventBus.getDefault().post(new PrintInfoEvent(new PrintInfo(App.PrintShoppingCartList, App.PrintOrderNo, App.PrintOrderTime, "", "", "", App.PrintCountPayMoney, App.PrintPayType, App.PrintRemark, App.PrinterOrderType, "", App.PrintAccessCode, App.PrintCountYh, App.PrintUpOrderCode), PrintWorker.PRINT_PAY_RESULT));
                    }
                    else{
                        bt_repay.setText("重新打印");
                        Result_Activity.SKStatus = 2;
                        PublicClass.MyToast(Result_Activity.this, "操作太频，请稍后提交");
                    }
                }
                else if (resultModel.getPayStatus()==3) {
                    timerDown.cancel();
                    iv_result_ico.setImageResource(R.mipmap.fail_ico);
                    tv_result_txt.setText("收款失败");
                    bt_repay.setVisibility(View.VISIBLE);
                    bt_repay.setText("重新收款");
                    Result_Activity.SKStatus = 3;
                }
            }
            @Override
            public void onFault(int errorNo, String errorMsg, String errBody) {
                // Error 555 sends the user to LoginActivity with IsFirst set to 2; any other error
                // is shown as a failed payment with the retry button.
                if (errorNo == 555) {
                    timerDown.cancel();
                    Intent it = new Intent();
                    it.putExtra("IsFirst", 2);
                    it.setClass(Result_Activity.this, LoginActivity.class);
                    startActivity(it);
                } else {
                    iv_result_ico.setImageResource(R.mipmap.fail_ico);
                    tv_result_txt.setText("收款失败");
                    bt_repay.setVisibility(View.VISIBLE);
                    bt_repay.setText("重新收款");
                    Result_Activity.SKStatus = 3;
                }
            }
        };

        // Any exception thrown while starting the request, including from reading the store id, is
        // caught and ignored, so that tick simply sends no query.
        try {
            PublicSubscribe.getOrderResult(new OnSuccessAndFaultSub(onSuccessAndFaultListener), loginInfo.getStoreInfo().getStoreId(),OrderID);


        }
        catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timerDown.cancel();
    }

    @Override
    protected void busEvent(BaseEvent event) {
        // A store change reloads the login info, so later polls use the new store id.
        if(event.getParams() == EventConstants.CHANGE_STORE.ordinal()){
            getLoginInfo();
        }
    }

    /**
     * Only results ending in "ok" close the screen. Any other result puts the button into reprint
     * mode, and a paper-out message plays a different ringing than other print errors.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrintCallBack(PrintPayResultEvent event) {
        if(event.getInfo().endsWith("ok")){
            finish();
        }
        else {
            bt_repay.setText("重新打印");
            Result_Activity.SKStatus = 2;
            if(event.getInfo().endsWith("缺纸无法打印")){
                SoundPoolManager.playRinging(3);
            }
            else{
                SoundPoolManager.playRinging(5);
            }
        }
    }
}
