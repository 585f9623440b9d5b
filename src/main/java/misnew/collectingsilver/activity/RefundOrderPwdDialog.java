/*
 * Password-entry screen for refunding the order passed as the "OrderNo" intent extra. Once the
 * PasswordEditText reports that it is full, RefundOrder runs with the typed text, hashes it
 * through PublicClass.md5 and sends it with the order, store and user ids. On success it toasts,
 * returns result code 4 and finishes. Unlike RefundOrderDialog, a failure clears the input and
 * always finishes the screen.
 */
package misnew.collectingsilver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;

import com.pridania.android.network.subscribe.PublicSubscribe;
import com.pridania.android.network.utils.OnSuccessAndFaultListener;
import com.pridania.android.network.utils.OnSuccessAndFaultSub;
import com.orhanobut.hawk.Hawk;

import java.util.HashMap;
import java.util.Map;

import misnew.collectingsilver.Model.LoginModel;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Ui.PasswordEditText;
import misnew.collectingsilver.Utils.PublicClass;

/**
 * 输入退单密码弹出页
 */

public class RefundOrderPwdDialog extends Activity {
    private LinearLayout ll_close;
    private PasswordEditText pet_pwd;
    private String OrderNo;
    /**
     * Read from Hawk in onCreate with a null default; if it is missing, the exception in
     * RefundOrder is swallowed and nothing is sent.
     */
    private LoginModel loginInfo = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_refund_pwd);
        loginInfo = Hawk.get("loginInfo", null);
        OrderNo = this.getIntent().getStringExtra("OrderNo");
        init();
    }

    private void init() {
        ll_close = (LinearLayout) findViewById(R.id.ll_close);
        ll_close.setOnClickListener(v -> finish());

        pet_pwd = (PasswordEditText) findViewById(R.id.pet_pwd);
        // The request starts automatically when input is complete; there is no separate confirm
        // button.
        pet_pwd.setOnPasswordFullListener(RefundOrderPwdDialog.this::RefundOrder);

    }

    private void RefundOrder(String refundPasswd) {
        OnSuccessAndFaultListener onSuccessAndFaultListener = new OnSuccessAndFaultListener() {

            @Override
            public void onSuccess(String result) {
                PublicClass.MyToast(RefundOrderPwdDialog.this, "操作成功");
                Intent intent = new Intent();
                setResult(4, intent);
                RefundOrderPwdDialog.this.finish();
            }

            @Override
            public void onFault(int errorCode, String errorMessage, String errBody) {
                // The field is cleared first, then the screen redirects to login on code 555 or
                // shows a toast otherwise.
                pet_pwd.setText("");
                if (errorCode == 555) {
                    Intent i = new Intent();
                    i.putExtra("IsFirst", 2);
                    i.setClass(RefundOrderPwdDialog.this, LoginActivity.class);
                    RefundOrderPwdDialog.this.startActivity(i);
                } else
                    PublicClass.MyToast(RefundOrderPwdDialog.this, errorMessage);

                // Runs after both branches, so a rejected password closes this screen instead of
                // allowing another attempt, and no result code is set.
                finish();
            }
        };
        try {
            Map<String, String> maps = new HashMap<>();
            maps.put("orderId", OrderNo);
            maps.put("storeId", loginInfo.getStoreInfo().getStoreId());
            maps.put("userId", loginInfo.getUserInfo().getUserId());
            // Only the PublicClass.md5 digest of the typed password is put in the request map,
            // never the raw text.
            maps.put("refundPasswd", PublicClass.md5(refundPasswd));
            PublicSubscribe.RefundOrder(new OnSuccessAndFaultSub<>(onSuccessAndFaultListener, RefundOrderPwdDialog.this), maps);
        } catch (Exception e) {

        }
    }


}
