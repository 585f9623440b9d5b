/*
 * Shows today's sales summary for the logged-in store. init fills the date header and finds the
 * views. BindData then requests the day statistics with the store and user ids from the shared
 * login record, and writes each field of the reply into its view. Login-expired errors go to the
 * login screen, and other errors show a toast. A store-change event reloads the login record.
 */
package misnew.collectingsilver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;
import android.widget.TextView;

import com.pridania.android.network.subscribe.PublicSubscribe;
import com.pridania.android.network.utils.OnSuccessAndFaultListener;
import com.pridania.android.network.utils.OnSuccessAndFaultSub;
import com.google.gson.Gson;

import java.util.Calendar;

import misnew.collectingsilver.Model.InventoryModel;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Utils.PublicClass;
import misnew.collectingsilver.app.App;
import misnew.collectingsilver.config.EventConstants;
import misnew.collectingsilver.event.BaseEvent;

/**
 * 今日盘点
 */

public class InventoryActivity extends BasicActivity {
    private TextView tv_date,tv_day,tv_totalReceive,tv_orderNum,tv_orderMoney,tv_outOrderNum,tv_hereOrderNum,tv_totalDiscountMoney,tv_discountMoney,tv_customDiscountMoney,tv_refundMoney,tv_aliOrderNum,tv_wxOrderNum,tv_posOrderNum;

    private int mYear,mMonth,mDay;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_inventory);

        // When not logged in, the login screen starts and this one finishes, but the rest of
        // onCreate still runs.
        if(!App.IsLogin()){
            Intent intent=new Intent();
            intent.setClass(InventoryActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        // Repeats the read already done in the base onCreate.
        getLoginInfo();
        init();
        BindData();
    }

    private void init(){
        TextView tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setText("今日盘点");
        tv_day = (TextView)findViewById(R.id.tv_day);
        tv_date = (TextView)findViewById(R.id.tv_date);
        Calendar calendar = Calendar.getInstance();
        //获取当前年份、月份、日期
        mYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1. The header has no zero padding, so March
        // shows as the year followed by "-3".
        mMonth = calendar.get(Calendar.MONTH)+1;
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        tv_date.setText(mYear+"-"+mMonth);
        tv_day.setText(String.valueOf(mDay));

        tv_totalReceive = (TextView) findViewById(R.id.tv_totalReceive);
        tv_orderNum = (TextView) findViewById(R.id.tv_orderNum);
        tv_orderMoney = (TextView) findViewById(R.id.tv_orderMoney);
        tv_outOrderNum = (TextView) findViewById(R.id.tv_outOrderNum);
        tv_hereOrderNum = (TextView) findViewById(R.id.tv_hereOrderNum);
        tv_totalDiscountMoney = (TextView) findViewById(R.id.tv_totalDiscountMoney);
        tv_discountMoney = (TextView) findViewById(R.id.tv_discountMoney);
        tv_customDiscountMoney = (TextView) findViewById(R.id.tv_customDiscountMoney);
        tv_refundMoney = (TextView) findViewById(R.id.tv_refundMoney);
        tv_aliOrderNum = (TextView) findViewById(R.id.tv_aliOrderNum);
        tv_wxOrderNum = (TextView) findViewById(R.id.tv_wxOrderNum);
        tv_posOrderNum = (TextView) findViewById(R.id.tv_posOrderNum);

    }

    private void BindData(){
        OnSuccessAndFaultListener onSuccessAndFaultListener=new OnSuccessAndFaultListener() {
            @Override
            public void onSuccess(String result) {
                // Amounts get a "¥" prefix; the order counts are passed to setText as they are.
                InventoryModel model = new Gson().fromJson(result,InventoryModel.class);
                tv_totalReceive.setText("¥"+model.getTotalReceive());
                tv_orderNum.setText(model.getOrderNum());
                tv_orderMoney.setText("¥"+model.getOrderMoney());
                tv_outOrderNum.setText(model.getOutOrderNum());
                tv_hereOrderNum.setText(model.getHereOrderNum());
                tv_totalDiscountMoney.setText("¥"+model.getTotalDiscountMoney());
                tv_discountMoney.setText("¥"+model.getDiscountMoney());
                tv_customDiscountMoney.setText("¥"+model.getCustomDiscountMoney());
                tv_refundMoney.setText("¥"+model.getRefundMoney());
                tv_aliOrderNum.setText(model.getAliOrderNum());
                tv_wxOrderNum.setText(model.getWxOrderNum());
                tv_posOrderNum.setText(model.getPosOrderNum());
            }

            @Override
            public void onFault(int errCode, String errMsg, String errBody) {
                // Error 555 opens LoginActivity with IsFirst 2 and leaves this screen open behind
                // it; any other error shows a "加载失败" toast.
                if(errCode==555){
                    Intent intent=new Intent();
                    intent.putExtra("IsFirst",2);
                    intent.setClass(InventoryActivity.this, LoginActivity.class);
                    startActivity(intent);
                }else{
                    PublicClass.MyToast(InventoryActivity.this,"加载失败");
                }
            }
        };
        try{
            // The first argument is an empty string. Any exception while building this call, such
            // as from a null login record, is dropped without notice.
            PublicSubscribe.getDayStatistics(new OnSuccessAndFaultSub(onSuccessAndFaultListener),"",loginInfo.getStoreInfo().getStoreId(),loginInfo.getUserInfo().getUserId());
        }catch (Exception e){
        }
    }

    @Override
    protected void busEvent(BaseEvent event) {
        // Events are matched by comparing getParams with the ordinal of CHANGE_STORE.
        if(event.getParams()== EventConstants.CHANGE_STORE.ordinal()){
            // The login record is refreshed, then the new store's figures are loaded.
            getLoginInfo();
            BindData();
        }
    }
}
