/*
 * Dialog screen for entering a manual reduction on an order. It reads the payable amount and any
 * earlier reduction from the launching intent, then shows the original amount, the reduction and
 * the payable amount. The payable amount is recomputed as the user types. On confirm it returns
 * result code 4 with Spay and CheapenMoney.
 */
package misnew.collectingsilver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import misnew.collectingsilver.Model.LoginModel;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Utils.PublicClass;

/**
 * 手动减免金额
 */

public class CheapenAcitvityDialog extends Activity {
    private LinearLayout ll_close;
    private TextView tv_ypay,tv_jmpay,tv_sjpay;
    private Button bt_true;
    private EditText et_cheapen;

    private Double maxDiscount;


    /**
     * After init this holds the amount before any reduction, and it is the ceiling for the typed
     * reduction.
     */
    private Double PayAmount;//订单金额（已优惠部分）
    private Double CheapenMoney = 0.00;//减免金额
    /**
     * Amount left to pay after the reduction; it starts as the incoming PayAmount.
     */
    private Double Spay;

    private LoginModel loginInfo=null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cheapen);

        loginInfo= Hawk.get("loginInfo",null);

        PayAmount=getIntent().getDoubleExtra("PayAmount",0);
        CheapenMoney=getIntent().getDoubleExtra("CheapenMoney",0);

        Spay = PayAmount;
        init();
    }

    private void init(){
        tv_ypay=findViewById(R.id.tv_ypay);
        tv_jmpay = findViewById(R.id.tv_jmpay);
        tv_sjpay = findViewById(R.id.tv_sjpay);

        // An earlier reduction is added back to rebuild the original amount. PayAmount 90 with
        // CheapenMoney 10 shows original 100.0, reduction 10.0 and payable 90.0.
        if(CheapenMoney>0){
            tv_sjpay.setText("¥ "+ String.format("%.1f",Spay));

            PayAmount = PublicClass.DoubleAdd(PayAmount,CheapenMoney);
            tv_jmpay.setText("¥ "+ CheapenMoney );
            tv_ypay.setText("¥ "+ String.format("%.1f",PayAmount));

        }else{
            tv_sjpay.setText("¥ "+ String.format("%.1f",Spay));
            tv_jmpay.setText("¥ "+ CheapenMoney );
            tv_ypay.setText("¥ "+ String.format("%.1f",PayAmount));
        }

        et_cheapen = findViewById(R.id.et_cheapen);
        maxDiscount=loginInfo.getMaxCustomDiscount();

        et_cheapen.addTextChangedListener(textWatcher);

        bt_true = findViewById(R.id.bt_true);
        bt_true.setOnClickListener(view -> {
                // Nothing is returned when the reduction is zero and was zero on entry, so the
                // caller keeps whatever values it had.
                if(CheapenMoney>0 || getIntent().getDoubleExtra("CheapenMoney",0)>0){
                    Intent intent=new Intent();
                    intent.putExtra("Spay",Spay);
                    intent.putExtra("CheapenMoney",CheapenMoney);
                    setResult(4,intent);
                }
                finish();
        });

        ll_close = findViewById(R.id.ll_close);
        ll_close.setOnClickListener(view -> finish());

    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty input counts as a zero reduction; the leading 0 reads a lone point as zero.
            if (!s.toString().isEmpty()){
                CheapenMoney = Double.parseDouble("0" + s.toString());
            }else{
                CheapenMoney = 0.00;
            }

            // Input above the amount loses its last character. The setText below re-enters this
            // watcher, which repeats until the value fits: with PayAmount 100, typing "1000"
            // becomes "100".
            if (CheapenMoney > PayAmount){
                CheapenMoney = Double.parseDouble("0" + s.toString().substring(0,s.toString().length()-1));
                et_cheapen.setText(s.toString().substring(0,s.toString().length()-1));
                // Keeps the cursor at the end of the trimmed text.
                et_cheapen.setSelection(s.toString().substring(0,s.toString().length()-1).length());
                return;
            }

            // The payable amount is shown to one decimal; 100 minus 12.5 shows "¥ 87.5".
            Spay = PublicClass.DoubleSub(PayAmount, CheapenMoney);

            tv_jmpay.setText("¥ "+ String.valueOf(CheapenMoney));
            tv_sjpay.setText("¥ " + String.format("%.1f",Spay));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


}
