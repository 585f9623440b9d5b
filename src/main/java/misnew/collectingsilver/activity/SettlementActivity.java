/*
 * Runs the checkout screen for the shared cart in App.ShoppingCartList. It totals the cart, shows
 * the payable amount after any manual cut and coupon, and then either submits an order or parks
 * the cart as a pending order. The Double money fields are seeded from intent extras in onCreate,
 * derived from the cart in BindData, and rewritten by the coupon, manual-cut and result handlers
 * before CreateOrder sends them. One scanner serves two flows: ScanType decides whether a scanned
 * code becomes the payment code or the coupon code, and the 1001 branch of onActivityResult then
 * calls CreateOrder or GetTicket. After each recalculation the pay-type row and the no-pay button
 * are toggled so that only one of them shows.
 */
package misnew.collectingsilver.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridania.android.network.subscribe.PublicSubscribe;
import com.pridania.android.network.utils.OnSuccessAndFaultListener;
import com.pridania.android.network.utils.OnSuccessAndFaultSub;
import com.google.gson.Gson;
import com.landicorp.android.scan.scanDecoder.ScanDecoder;
import com.orhanobut.hawk.Hawk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import misnew.collectingsilver.Adapter.GoodsAdapter;
import misnew.collectingsilver.Model.HangUpModel;
import misnew.collectingsilver.Model.PayStatusModel;
import misnew.collectingsilver.Model.ShoppingCart;
import misnew.collectingsilver.Model.TicketModel;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Ui.ListViewForScrollView;
import misnew.collectingsilver.Utils.AESUtils;
import misnew.collectingsilver.Utils.PublicClass;
import misnew.collectingsilver.app.App;
import misnew.collectingsilver.config.EventConstants;
import misnew.collectingsilver.event.BaseEvent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ScanDecoder.ResultCallback so the decoder reports results, cancels and timeouts back
 * to this activity. All view clicks are routed through the single onClick switch.
 */
public class SettlementActivity extends BasicActivity implements View.OnClickListener, ScanDecoder.ResultCallback {

    private TextView tv_title;
    private LinearLayout ll_right;
    private TextView tv_right;
    /**
     * Set to the current instance in onCreate and passed to every OnSuccessAndFaultSub this screen
     * creates for its network calls.
     */
    public static SettlementActivity ct;
    private ListViewForScrollView lv_goods;
    private RelativeLayout rl_yhj, rl_yhj_money, rl_gj, rl_zk, rl_dz_money;
    private TicketModel ticketModel;
    private TextView tv_countmoney, tv_dz, tv_payamount,tv_yh;
    private LinearLayout ll_xj, ll_wx, ll_zfb, ll_paytype;
    /**
     * CountMoney is the cart total, PayAmount is what is still to be paid, CheapenMoney is the cut
     * returned by the discount dialog, and YhMoney is the amount a ticket takes off. A PayAmount
     * of zero or less switches the screen to the no-pay button.
     */
    private Double CountMoney = 0.00, PayAmount = 0.00, CheapenMoney = 0.00,YhMoney = 0.00;
    private Button bt_nopay;
    private ScanDecoder mScanDecoder = null;
    private String Authcode="",Yhjcode="";//支付扫描返回的授权码,优惠卷扫描码
    /**
     * ScanType 1 routes the next scanned code to Authcode and then CreateOrder; ScanType 2 routes
     * it to Yhjcode and then GetTicket. payType stays 0 for orders placed without a scan.
     */
    private int payType=0,ScanType=0;//支付方式,扫描类型

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_settlement);
        ct = this;
        if (!App.IsLogin()) {
            Intent intent = new Intent();
            intent.setClass(SettlementActivity.this, LoginActivity.class);
            SettlementActivity.this.startActivity(intent);
            finish();
        }
        //扫描
        mScanDecoder = new ScanDecoder(this);

        // Each missing extra falls back to 0.0. A PayAmount of 0.0 later makes BindData use the
        // cart total instead.
        if(getIntent()!=null){
            CheapenMoney =  getIntent().getDoubleExtra("CheapenMoney",0.0);
            ticketModel = (TicketModel) getIntent().getSerializableExtra("TicketModel");
            PayAmount =  getIntent().getDoubleExtra("PayAmount",0.0);
            YhMoney =  getIntent().getDoubleExtra("YhMoney",0.0);
        }
        // init must run before BindData, because BindData writes into the views that init looks
        // up.
        init();
        BindData();
    }

    /**
     * Both saving rows start hidden. BindData, onActivityResult or GetTicket show them only when a
     * cut or ticket applies.
     */
    private void init(){
        ll_paytype = (LinearLayout)findViewById(R.id.ll_paytype);
        bt_nopay = (Button) findViewById(R.id.bt_nopay);
        bt_nopay.setOnClickListener(this);
        rl_yhj_money =(RelativeLayout)findViewById(R.id.rl_yhj_money);
        rl_yhj_money.setVisibility(View.GONE);
        rl_dz_money =(RelativeLayout)findViewById(R.id.rl_dz_money);
        rl_dz_money.setVisibility(View.GONE);
        tv_yh = (TextView)findViewById(R.id.tv_yh);
        tv_dz=(TextView)findViewById(R.id.tv_dz);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("结算");
        ll_right = (LinearLayout) findViewById(R.id.ll_right);
        ll_right.setVisibility(View.VISIBLE);
        tv_right =(TextView) findViewById(R.id.tv_right);
        tv_right.setText("挂单");
        ll_right.setOnClickListener(this);
        lv_goods = (ListViewForScrollView) findViewById(R.id.lv_goods);
        tv_countmoney = (TextView) findViewById(R.id.tv_countmoney);
        tv_payamount = (TextView) findViewById(R.id.tv_payamount);
        rl_yhj = (RelativeLayout) findViewById(R.id.rl_yhj);
        rl_yhj.setOnClickListener(this);
        rl_gj =(RelativeLayout) findViewById(R.id.rl_gj);
        rl_gj.setOnClickListener(this);
        rl_zk = (RelativeLayout) findViewById(R.id.rl_zk);
        rl_zk.setOnClickListener(this);

        ll_xj=(LinearLayout) findViewById(R.id.ll_xj);
        ll_wx=(LinearLayout) findViewById(R.id.ll_wx);
        ll_zfb=(LinearLayout) findViewById(R.id.ll_zfb);
        ll_zfb.setOnClickListener(this);
        ll_wx.setOnClickListener(this);
        ll_xj.setOnClickListener(this);
    }

    /**
     * Attaches the cart adapter and adds each item's getTotal into CountMoney. For example, totals
     * of 12.5 and 7.5 give CountMoney 20.0, and with no PayAmount extra the payable is also 20.0.
     * CountMoney starts from its 0.00 initializer, so this must run once per screen or the total
     * would be counted twice.
     */
    private void BindData(){
        GoodsAdapter adapter = new GoodsAdapter(SettlementActivity.this, App.ShoppingCartList);
        lv_goods.setAdapter(adapter);
        for(int i=0;i<App.ShoppingCartList.size();i++){
            CountMoney = PublicClass.DoubleAdd(CountMoney,App.ShoppingCartList.get(i).getTotal());
        }
        if(PayAmount == 0.0){
            PayAmount = CountMoney;
        }
        // Totals are shown to one decimal, while the cut and coupon rows below print the raw
        // Double.
        tv_countmoney.setText("¥"+String.format("%.1f",CountMoney));
        tv_payamount.setText("¥"+String.format("%.1f",PayAmount));
        // The cut row appears only for a positive CheapenMoney. The coupon row appears whenever a
        // TicketModel extra arrived, even if YhMoney is 0.
        if (CheapenMoney > 0.0) {
            rl_dz_money.setVisibility(View.VISIBLE);
            tv_dz.setText("-¥"+CheapenMoney);
        }
        if(ticketModel!=null){
            rl_yhj_money.setVisibility(View.VISIBLE);
            tv_yh.setText("-¥"+YhMoney);
        }
        // A positive payable shows the payment choices. Zero or less shows only the no-pay button,
        // which submits with payType 0.
        if(PayAmount > 0.0){
            ll_paytype.setVisibility(View.VISIBLE);
            bt_nopay.setVisibility(View.GONE);
        }else{
            ll_paytype.setVisibility(View.GONE);
            bt_nopay.setVisibility(View.VISIBLE);
        }

    }

    //初始化并启动扫描
    private void OpenScan(){
        // Create runs on every scan request because onActivityResult destroys the decoder whenever
        // any result returns. The map passes 20000 under PAR_SCAN_TIMEOUT; onTimeout, which does
        // nothing here, is the callback for that case.
        mScanDecoder.Create(0, this);
        final Map<String, String> param = new HashMap<>();
        param.put("PAR_SCAN_TIMEOUT", "20000");
        mScanDecoder.startScanDecode(this, param);
    }

    @Override
    public void onDestroy() {
        // Releases the decoder with the screen. Destroy may already have run in onActivityResult.
        super.onDestroy();
        //扫描释放
        mScanDecoder.Destroy();
    }

    /**
     * Cancel and timeout leave Authcode and Yhjcode unchanged. A later CreateOrder with an empty
     * Authcode and a non-zero payType therefore stops at the rescan toast.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onTimeout() {

    }

    /**
     * Only stores the code. The order or coupon query starts when onActivityResult gets
     * requestCode 1001 with RESULT_OK. With ScanType 0 the code is dropped.
     */
    @Override
    public void onResult(String code) {
        if(ScanType == 1){
            Authcode = code;
        }else if(ScanType==2){
            Yhjcode = code;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every returning activity, which is why OpenScan recreates the decoder before
        // each scan.
        mScanDecoder.Destroy();
        Log.e("1111","requestCode="+requestCode+",onActivityResult="+resultCode);
        // Request 1 is the CheapenAcitvityDialog opened from rl_gj. Only result code 4 carries a
        // new payable in Spay and the cut in CheapenMoney; other codes leave the amounts as they
        // were. Missing extras become 0.0, which flips the screen to no-pay.
        if(requestCode == 1){
           if(resultCode == 4){
               PayAmount = data.getDoubleExtra("Spay",0.0);
               tv_payamount.setText("¥"+String.format("%.1f",PayAmount));
               rl_dz_money.setVisibility(View.VISIBLE);
               CheapenMoney = data.getDoubleExtra("CheapenMoney",0.0);
               tv_dz.setText("-¥"+CheapenMoney);
               if(PayAmount > 0.0){
                   ll_paytype.setVisibility(View.VISIBLE);
                   bt_nopay.setVisibility(View.GONE);
               }else{
                   ll_paytype.setVisibility(View.GONE);
                   bt_nopay.setVisibility(View.VISIBLE);
               }
           }
        }
        //扫描返回
        else if (requestCode == 1001) {
            Log.e("11111","return from CaptureActivity");
            if(resultCode==RESULT_OK){
                Log.e("1111","return from CaptureActivity,result OK");
                if(ScanType == 1){
                    CreateOrder();
                }
                else if(ScanType==2){
                    GetTicket();
                }
            }else if (resultCode == RESULT_CANCELED) {
                PublicClass.MyToast(SettlementActivity.this,"请重新扫描");
            }
        }
    }

    //查询优惠券
    private void GetTicket(){

        // Parses the ticket reply and applies it, keeping it as ticketModel, only when TicketInfo
        // status is "2" and PayAmount reaches Limit. Statuses 1, 3 and 4 only show a toast, and
        // any other status does nothing. Any exception while parsing, such as a non-numeric Limit or
        // Discount, lands in the empty catch and shows no message.
        OnSuccessAndFaultListener onSuccessAndFaultListener= new OnSuccessAndFaultListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.e("11111111",result.toString());
                    Gson gson = new Gson();
                    TicketModel ticketModel = gson.fromJson(result,TicketModel.class);
                    if(ticketModel.getTicketInfo()!=null){
                       switch (ticketModel.getTicketInfo().getStatus()){
                           case "1":
                               PublicClass.MyToast(SettlementActivity.this,"该券未激活");
                               break;
                           case "2":
                               //判断金额
                               if(PayAmount >= Double.parseDouble(ticketModel.getTicketInfo().getLimit())){
                                   //折扣卷
                                   if(ticketModel.getTicketInfo().getAction().equals("1")){
                                       // Discount is a percentage of the payable here. For
                                       // example, Discount "85" on PayAmount 40.0 gives a factor
                                       // of 0.85, a new PayAmount of 34.0 and YhMoney of 6.0.
                                       Double discountRate = PublicClass.Doublediv(Double.parseDouble(ticketModel.getTicketInfo().getDiscount().toString()),100.0,2);
                                       Double discountedPrice = PublicClass.DoubleMul(String.valueOf(PayAmount),String.valueOf(discountRate));
                                       YhMoney =PublicClass.DoubleSub(PayAmount,discountedPrice);
                                       PayAmount = discountedPrice;
                                       tv_payamount.setText("¥"+String.format("%.1f",PayAmount));
                                       rl_yhj_money.setVisibility(View.VISIBLE);
                                       tv_yh.setText("-¥"+String.format("%.1f",YhMoney));
                                   }
                                   //代金卷
                                   if(ticketModel.getTicketInfo().getAction().equals("2")){
                                       // Discount is a fixed amount here. For example, 10 off a
                                       // PayAmount of 8.0 gives -2.0, which is clamped to 0.0, so
                                       // the no-pay button appears below.
                                       YhMoney=Double.parseDouble(ticketModel.getTicketInfo().getDiscount());
                                       PayAmount=PublicClass.DoubleSub(PayAmount,YhMoney);
                                       if(PayAmount<0.0){
                                           PayAmount=0.0;
                                       }
                                       tv_payamount.setText("¥"+String.format("%.1f", PayAmount));
                                       rl_yhj_money.setVisibility(View.VISIBLE);
                                       tv_yh.setText("-¥"+String.format("%.1f",YhMoney));
                                   }

                                   //数量不少于2的商品中单价最高者打折一份
                                   if(ticketModel.getTicketInfo().getAction().equals("3")){
                                       // Only items with a num of at least 2 qualify. They are
                                       // collected in a separate list so that sorting does not
                                       // reorder App.ShoppingCartList.
                                       List<ShoppingCart> cartList = new ArrayList<>();
                                       for(int i=0;i<App.ShoppingCartList.size();i++){
                                           if(App.ShoppingCartList.get(i).getNum()>=2){
                                               cartList.add(App.ShoppingCartList.get(i));
                                           }
                                       }
                                       // If no item qualifies, PayAmount, YhMoney and the coupon
                                       // row are left unchanged.
                                       if(cartList.size()>0){
                                               //降序
                                           Collections.sort(cartList, new Comparator<ShoppingCart>() {
                                               @Override
                                               public int compare(ShoppingCart o1, ShoppingCart o2) {
                                                   return o2.getUnitPrice().compareTo(o1.getUnitPrice());
                                               }
                                           });
                                           //打折这个商品
                                           Double discountRate = PublicClass.Doublediv(Double.parseDouble(ticketModel.getTicketInfo().getDiscount().toString()),100.0,2);
                                           // Example: units at 5.0 (num 3) and 8.0 (num 2) plus a
                                           // 20.0 item with num 1. The 20.0 item is excluded and
                                           // 8.0 wins. Discount "50" then gives discountedPrice 4.0, so
                                           // YhMoney is 4.0 and PayAmount drops by 4.0.
                                           Double discountedPrice = PublicClass.DoubleMul(String.valueOf(cartList.get(0).getUnitPrice()),String.valueOf(discountRate));
                                           YhMoney =PublicClass.DoubleSub(cartList.get(0).getUnitPrice(),discountedPrice);
                                           PayAmount = PayAmount-YhMoney;
                                           tv_payamount.setText("¥"+String.format("%.1f",PayAmount));
                                           rl_yhj_money.setVisibility(View.VISIBLE);
                                           tv_yh.setText("-¥"+String.format("%.1f",YhMoney));
                                       }
                                   }
                                   SettlementActivity.this.ticketModel = ticketModel;
                                   // Re-evaluates the payment controls after whichever action ran.
                                   // An unrecognised Action leaves PayAmount as it was.
                                   if (PayAmount >0.0){
                                       ll_paytype.setVisibility(View.VISIBLE);
                                       bt_nopay.setVisibility(View.GONE);
                                   }else{
                                       ll_paytype.setVisibility(View.GONE);
                                       bt_nopay.setVisibility(View.VISIBLE);
                                   }
                               }else{
                                   PublicClass.MyToast(SettlementActivity.this,"该券未满"+ticketModel.getTicketInfo().getLimit()+"，不可使用");
                               }
                               break;
                           case "3":
                               PublicClass.MyToast(SettlementActivity.this,"该券已使用");
                               break;
                           case "4":
                               PublicClass.MyToast(SettlementActivity.this,"该券已过期");
                               break;
                       }
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onFault(int errorCode, String errorMsg, String errBody) {
                // Error code 555 opens LoginActivity with IsFirst set to 2 and leaves this screen
                // open. Any other error shows the server message.
                if (errorCode == 555) {
                    Intent intent = new Intent();
                    intent.putExtra("IsFirst", 2);
                    intent.setClass(SettlementActivity.this, LoginActivity.class);
                    SettlementActivity.this.startActivity(intent);
                } else {
                    PublicClass.MyToast(SettlementActivity.this, errorMsg);
                }
            }
        };
        try{
            // Looks up the scanned Yhjcode for the current store and user. Any exception thrown
            // while starting the request shows the query-failed toast.
            PublicSubscribe.getTicket(new OnSuccessAndFaultSub(onSuccessAndFaultListener,ct), Yhjcode,loginInfo.getStoreInfo().getStoreId(),loginInfo.getUserInfo().getUserId());
        }catch (Exception e){
            PublicClass.MyToast(this,"查询失败");
        }
    }
    
    //创建订单
    private void CreateOrder(){
        // A non-zero payType, which only ll_wx and ll_zfb set, requires a scanned Authcode.
        // payType 0 skips this check.
        if(payType!=0){
           if(Authcode.isEmpty()){
               PublicClass.MyToast(this,"请重新扫描");
               return;
           }
        }
        OnSuccessAndFaultListener onSuccessAndFaultListener= new OnSuccessAndFaultListener() {
            @Override
            public void onSuccess(String result) {
                // Marks PointlistActivity.ReLoad, then passes the server's pay status, order id
                // and pay time, plus the local amounts, to Result_Activity without finishing this
                // screen. The YhMoney extra adds both savings: for example, a 2.0 cut and a 6.0
                // coupon give 8.0.
                PointlistActivity.ReLoad = true;
                Gson gson = new Gson();
                Intent intent = new Intent();
                PayStatusModel model = gson.fromJson(result,PayStatusModel.class);
                //跳转到结果界面
                intent.setClass(SettlementActivity.this,Result_Activity.class);
                intent.putExtra("PayStatus",String.valueOf(model.getPayStatus()));
                intent.putExtra("OrderID",model.getOrderId());
                intent.putExtra("PayTime",model.getPayTime());
                intent.putExtra("payType",String.valueOf(payType));
                intent.putExtra("PayAmount",String.valueOf(PayAmount));
                intent.putExtra("YhMoney",String.valueOf(CheapenMoney+YhMoney));
                startActivity(intent);
            }

            @Override
            public void onFault(int errorCode, String errorMsg, String errBody) {
                Log.e("11111111",errorMsg.toString());
                if (errorCode == 555) {
                    // On error 555 all Hawk storage is wiped except GetNoDate and GetNo. These two
                    // are read first and written back, so the number later sent as takeMealsNo
                    // survives the forced re-login.
                    String getNoDate = Hawk.get("GetNoDate");
                    String getNo = Hawk.get("GetNo");
                    Hawk.deleteAll();
                    Hawk.put("GetNoDate",getNoDate);
                    Hawk.put("GetNo",getNo);
                    PublicClass.MyToast(SettlementActivity.this,errorMsg.toString());
                    Intent intent = new Intent();
                    intent.putExtra("IsFirst", 2);
                    intent.setClass(SettlementActivity.this, LoginActivity.class);
                    SettlementActivity.this.startActivity(intent);
                } else {
                    PublicClass.MyToast(SettlementActivity.this,errorMsg.toString());
                }
            }
        };
        try {
            // Each cart line becomes an object with id, num, specsId and tasteList. num and
            // specsId are sent as strings, and tasteList is always an array, empty when the item
            // has no tastes.
            JSONArray plates = new JSONArray();
            for (int i = 0; i < App.ShoppingCartList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id",App.ShoppingCartList.get(i).getId());
                jsonObject.put("num", String.valueOf(App.ShoppingCartList.get(i).getNum()));
                jsonObject.put("specsId", String.valueOf(App.ShoppingCartList.get(i).getSpecsId()));
                JSONArray tasteArray = new JSONArray();
                ArrayList<Map<String, String>> tasteList = App.ShoppingCartList.get(i).getTasteList();
                if(tasteList != null && !tasteList.isEmpty()){
                    for(Map<String, String> entry : tasteList){
                        tasteArray.put(new JSONObject(entry));
                    }
                }
                jsonObject.put("tasteList", tasteArray);
                plates.put(jsonObject);
            }
            JSONArray listTicket = new JSONArray();
            // At most one ticket is sent, with num fixed at "1", and only when the current
            // TicketModel has TicketInfo.
            if(ticketModel!=null&&ticketModel.getTicketInfo()!=null){
                JSONObject ticket = new JSONObject();
                ticket.put("id",ticketModel.getTicketInfo().getId());
                ticket.put("num","1");
                listTicket.put(ticket);
            }

            Map<String, String> params = new HashMap<>();
            params.put("customDiscount", String.valueOf(CheapenMoney));//自定义折扣
            params.put("goodList",plates.toString());
            params.put("payType", String.valueOf(payType)); //1:微信 2:支付宝
            // Orders with nothing to pay send authCode NONE in place of a scanned code.
            if(PayAmount>0.0){
                params.put("authCode",Authcode); //手机支付码
            }else{
                params.put("authCode","NONE");
            }
            // receivedPrice and totalPrice are rounded to one decimal, matching what the screen
            // shows.
            params.put("receivedPrice", String.format("%.1f",PayAmount)); //实收价格
            params.put("storeId", loginInfo.getStoreInfo().getStoreId());
            params.put("ticketList",listTicket.toString());
            params.put("token",loginInfo.getToken());
            params.put("takeMealsNo", App.PrintUpOrderCode.isEmpty() ? Hawk.get("GetNo","") : App.PrintUpOrderCode);
            params.put("totalPrice", String.format("%.1f",CountMoney));
            params.put("userId",loginInfo.getUserInfo().getUserId());
            params.put("wholeDiscount","100"); //整体折扣
            // The request body and the signature both come from the same params map, so a key
            // added after this point would appear in neither.
            JSONObject jsonParam = new JSONObject(params);
            // The AES key is the md5 of the token followed by the userId. It encrypts the output
            // of genApiParamsSign over params. Any exception while building or sending falls into
            // the empty catch below and shows nothing.
            String skey = PublicClass.md5(loginInfo.getToken()+loginInfo.getUserInfo().getUserId());
            String sign = AESUtils.encryptData(PublicClass.genApiParamsSign(params),skey);
            PublicSubscribe.CreateOrder(new OnSuccessAndFaultSub(onSuccessAndFaultListener,ct), jsonParam.toString(), sign);
        } catch (Exception e) {
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
             case R.id.ll_right:
                 HangUp();
                 break;
            // WeChat and Alipay scan a payment code only when something is owed. With a zero
            // payable they submit directly as payType 0.
            case R.id.ll_wx:
                if(PayAmount>0.0){
                    ScanType=1;
                    payType=1;
                    OpenScan();
                }else{
                    payType=0;
                    CreateOrder();
                }
                break;
            case R.id.ll_zfb:
                if(PayAmount>0.0){
                    ScanType=1;
                    payType =2;
                    OpenScan();
                }else{
                    payType=0;
                    CreateOrder();
                }
                break;
            case R.id.bt_nopay:
                payType=0;
                CreateOrder();
                break;
            // Scanning a coupon first resets the payable to the full cart total and drops the
            // manual cut and any earlier ticket, so the ticket is computed against CountMoney.
            case R.id.rl_yhj:
                ScanType=2;
                PayAmount = CountMoney;
                CheapenMoney = 0.0;
                rl_dz_money.setVisibility(View.GONE);
                ticketModel = null;
                YhMoney = 0.0;
                rl_yhj_money.setVisibility(View.GONE);
                tv_payamount.setText("¥"+String.format("%.1f",PayAmount));
                ll_paytype.setVisibility(View.VISIBLE);
                bt_nopay.setVisibility(View.GONE);
                OpenScan();
                break;
            case R.id.rl_zk:
                PublicClass.MyToast(SettlementActivity.this,"暂未开放");
                break;
            // The manual-cut dialog opens only when loginInfo's custom discount flag is 1 and
            // something is owed. Its reply arrives in onActivityResult as request 1.
            case R.id.rl_gj:
                if(loginInfo.getCustomDiscountFlag()== 1){
                    if(PayAmount>0.0){
                        Intent intent = new Intent(SettlementActivity.this, CheapenAcitvityDialog.class);
                        intent.putExtra("PayAmount",PayAmount);
                        intent.putExtra("CheapenMoney",CheapenMoney);
                        startActivityForResult(intent, 1);
                    }
                }
                break;
            default:
                break;
        }
    }

    //挂单
    private void HangUp(){
        // Loads any parked orders from the Hawk key HangUpOrder and appends the current cart with
        // its amounts, ticket and a yyyy-MM-dd HH:mm:ss timestamp. It then writes the whole list
        // back, clears the cart and finishes. With an empty cart nothing is stored, but the screen
        // still closes.
        List<HangUpModel> hangUpModels = new ArrayList<>();
        List<ShoppingCart> shoppingCarts = new ArrayList<>();
        if(Hawk.contains("HangUpOrder")){
            List<HangUpModel> storedModels = Hawk.get("HangUpOrder");
          if(storedModels.size()>0){
              hangUpModels.addAll(storedModels);
          }
        }
        if(App.ShoppingCartList.size()>0){
            HangUpModel hangUpModel = new HangUpModel();
            hangUpModel.setShoppingCart(App.ShoppingCartList);
            hangUpModel.setCheapenMoney(CheapenMoney);
            // The order id prefers App.PrintUpOrderCode and falls back to the stored GetNo value.
            if(!App.PrintUpOrderCode.isEmpty()){
                hangUpModel.setOrderId(App.PrintUpOrderCode);
            }else{
                hangUpModel.setOrderId(Hawk.get("GetNo"));
            }
            @SuppressLint("SimpleDateFormat")SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String orderTime = f.format(new Date(System.currentTimeMillis())).toString();
            hangUpModel.setOrderTime(orderTime);
            hangUpModel.setPayAmount(PayAmount);
            hangUpModel.setDiscount(YhMoney);
            hangUpModel.setTicketModel(ticketModel);
            hangUpModels.add(hangUpModel);
            // The list is replaced as a whole, so earlier parked orders are kept only because they
            // were copied in above.
            Hawk.delete("HangUpOrder");
            Hawk.put("HangUpOrder",hangUpModels);
            // Clears the shared cart and sets PointlistActivity.ReLoad, the same flag a successful
            // order sets.
            App.ShoppingCartList.clear();
            PointlistActivity.ReLoad = true;
        }
        finish();
    }

    @Override
    protected void busEvent(BaseEvent event) {
        // A CHANGE_STORE event calls getLoginInfo; all other events are ignored. loginInfo
        // supplies the store and user ids used by GetTicket and CreateOrder, and the flag checked
        // for the manual-cut dialog.
        if(event.getParams() == EventConstants.CHANGE_STORE.ordinal()){
            getLoginInfo();
        }
    }
}
