/*
 * Confirmation screen for refunding the order whose number arrives as the "OrderNo" intent extra.
 * Confirm sends a refund request built from that order id and the store and user ids in the login
 * info kept in Hawk; cancel and close just finish. On success it toasts, returns result code 4 and
 * finishes. On fault code 555 it opens LoginActivity; otherwise it toasts the error, and in both
 * cases the screen stays open.
 */
package misnew.collectingsilver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pridania.android.network.subscribe.PublicSubscribe;
import com.pridania.android.network.utils.OnSuccessAndFaultListener;
import com.pridania.android.network.utils.OnSuccessAndFaultSub;
import com.orhanobut.hawk.Hawk;

import java.util.HashMap;
import java.util.Map;

import misnew.collectingsilver.Model.LoginModel;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Utils.PublicClass;

/**
 * 退单弹出页
 */

public class RefundOrderDialog extends Activity {
    private LinearLayout ll_close;
    private Button bt_qx, bt_true;
    /**
     * Read from Hawk in onCreate with a null default; RefundOrder dereferences it, and any
     * exception there is swallowed, so no request is sent.
     */
    private LoginModel loginInfo = null;
    private String OrderNo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_refund);
        loginInfo = Hawk.get("loginInfo", null);
        OrderNo = this.getIntent().getStringExtra("OrderNo");
        init();
    }

    private void init() {
        bt_true = (Button) findViewById(R.id.bt_true);
        // Confirm sends the request with refundPasswd set to the empty string rather than a typed
        // value.
        bt_true.setOnClickListener(v -> RefundOrder(""));

        bt_qx = (Button) findViewById(R.id.bt_qx);
        bt_qx.setOnClickListener(v -> finish());

        ll_close = (LinearLayout) findViewById(R.id.ll_close);
        ll_close.setOnClickListener(v -> finish());
    }


    private void RefundOrder(String refundPasswd) {
        OnSuccessAndFaultListener onSuccessAndFaultListener = new OnSuccessAndFaultListener() {

            @Override
            public void onSuccess(String result) {
                PublicClass.MyToast(RefundOrderDialog.this, "操作成功");
                Intent intent = new Intent();
                // Result code 4 with an empty intent reaches the starting activity only on
                // success; cancel and close finish without setting a result.
                setResult(4, intent);
                RefundOrderDialog.this.finish();
            }

            @Override
            public void onFault(int errorCode, String errorMessage, String errBody) {
                // Code 555 opens LoginActivity with IsFirst 2 but does not finish this screen.
                if (errorCode == 555) {
                    Intent i = new Intent();
                    i.putExtra("IsFirst", 2);
                    i.setClass(RefundOrderDialog.this, LoginActivity.class);
                    RefundOrderDialog.this.startActivity(i);
                } else
                    PublicClass.MyToast(RefundOrderDialog.this, errorMessage);
            }
        };
        try {
            // The order id comes from the intent extra; a missing extra puts a null orderId into
            // the map.
            Map<String, String> maps = new HashMap<>();
            maps.put("orderId", OrderNo);
            maps.put("storeId", loginInfo.getStoreInfo().getStoreId());
            maps.put("userId", loginInfo.getUserInfo().getUserId());
            maps.put("refundPasswd", refundPasswd);
            PublicSubscribe.RefundOrder(new OnSuccessAndFaultSub<>(onSuccessAndFaultListener, RefundOrderDialog.this), maps);
        } catch (Exception e) {

        }
    }


}
