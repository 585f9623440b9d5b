/*
 * Runs the sign-in screen, which offers two modes: account and password, or phone number and SMS
 * code. If App.IsLogin() is already true, onCreate forwards to MainActivity and never calls init.
 * Otherwise init wires the views, and the buttons drive the flow. tv_getcode leads to SendCode,
 * which may ask for an image code and then starts a countdown. bt_login leads to checkLogin, which
 * validates the fields for the current LoginType and then calls Login, which builds the request
 * and stores the parsed LoginModel in Hawk. LoginType and IsFirst are the shared state these
 * methods branch on.
 */
package misnew.collectingsilver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridania.android.network.subscribe.PublicSubscribe;
import com.pridania.android.network.utils.JacksonUtil;
import com.pridania.android.network.utils.OnSuccessAndFaultListener;
import com.pridania.android.network.utils.OnSuccessAndFaultSub;
import com.orhanobut.hawk.Hawk;

import misnew.collectingsilver.Model.LoginModel;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Utils.PublicClass;
import misnew.collectingsilver.app.App;

import org.json.JSONObject;

public class LoginActivity extends BasicActivity {

    private LinearLayout ll_code, ll_pwd;
    private TextView tv_login_type;
    /**
     * LoginType 1 means account/password and 2 means phone/SMS code, set by the tv_login_type
     * toggle. IsFirst decides whether a successful login opens MainActivity (1) or only finishes
     * this screen.
     */
    private int LoginType = 1, IsFirst = 1;
    private EditText et_phone, et_code, et_count, et_pwd, et_img_code;
    private Button bt_login;
    private TextView tv_getcode;
    private CountDownTimer timer;
    private RelativeLayout rl_img_code;
    private ImageView iv_img_getcode;
    /**
     * Not read anywhere in this class; the image code actually sent is read straight from
     * et_img_code.
     */
    private String ImgCode = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_login);

        // Both shared carts are emptied on every entry to this screen, including when it
        // immediately forwards an already logged-in user.
        App.ShoppingCartList.clear();
        App.PrintShoppingCartList.clear();

        // When already logged in, finish() is called right after starting MainActivity, so this
        // screen is not left on the back stack and init() is never run.
        if (App.IsLogin()) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            finish();

        } else {
            Intent intent = getIntent();
            if (null != intent) {
                // Callers can pass IsFirst other than 1 to make a successful login just finish and
                // return to them; a missing extra or a null intent keeps the default of 1.
                IsFirst = intent.getIntExtra("IsFirst", 1);
            }

            init();
        }

    }

    private void init() {

        rl_img_code = (RelativeLayout) findViewById(R.id.rl_img_code);
        iv_img_getcode = (ImageView) findViewById(R.id.iv_img_getcode);
        et_img_code = (EditText) findViewById(R.id.et_img_code);

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        ll_code = (LinearLayout) findViewById(R.id.ll_code);
        ll_pwd = (LinearLayout) findViewById(R.id.ll_pwd);
        tv_login_type = (TextView) findViewById(R.id.tv_login_type);

        // Each tap flips the mode and swaps the panels: in mode 2 ll_code is visible and ll_pwd is
        // gone, and in mode 1 it is the reverse. The label always names the mode the next tap will
        // switch to.
        tv_login_type.setOnClickListener(v -> {
            if (LoginType == 1) {
                LoginType = 2;
                ll_code.setVisibility(View.VISIBLE);
                ll_pwd.setVisibility(View.GONE);
                tv_login_type.setText("账号登录");
            } else {
                LoginType = 1;
                ll_code.setVisibility(View.GONE);
                ll_pwd.setVisibility(View.VISIBLE);
                tv_login_type.setText("短信验证码登录");
            }


        });


        et_count = (EditText) findViewById(R.id.et_count);
        // The last saved login name prefills both the account field and the phone field, so either
        // mode starts with it filled in.
        if (Hawk.contains("LoginName")) {
            et_count.setText(Hawk.get("LoginName").toString());
            et_phone.setText(Hawk.get("LoginName").toString());
        }

        et_pwd = (EditText) findViewById(R.id.et_pwd);


        bt_login = (Button) findViewById(R.id.bt_login);
        bt_login.setOnClickListener(v -> checkLogin());
        tv_getcode = (TextView) findViewById(R.id.tv_getcode);
        // The phone number is checked with PublicClass.isMobile before any request is sent, so a
        // malformed number only shows a toast.
        tv_getcode.setOnClickListener(v -> {
            if (PublicClass.isMobile(et_phone.getText().toString())) {
                SendCode();
            } else {
                PublicClass.MyToast(LoginActivity.this, "手机号格式错误");
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling stops pending ticks from touching tv_getcode after the activity is gone;
        // timer is null if no code was ever sent successfully.
        if (null != timer)
            timer.cancel();
    }


    /**
     * 发送验证码
     */
    private void SendCode() {
        OnSuccessAndFaultListener onSuccessAndFaultListener = new OnSuccessAndFaultListener() {

            @Override
            public void onSuccess(String result) {
                PublicClass.MyToast(LoginActivity.this, "验证码发送成功");

                // A 60-second countdown with one-second ticks, created only after the server
                // accepts the send. Each success replaces the timer field with a new countdown.
                timer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Uses integer division of the remaining milliseconds, so a tick at 59,400
                        // ms shows "59S". The label stays unclickable until onFinish.
                        tv_getcode.setText((millisUntilFinished / 1000) + "S");
                        tv_getcode.setClickable(false);
                    }

                    @Override
                    public void onFinish() {

                        timer.cancel();
                        tv_getcode.setClickable(true);
                        tv_getcode.setText("获取验证码");
                    }
                };
                timer.start();
            }

            @Override
            public void onFault(int errCode, String errMsg, String errBody) {

                PublicClass.MyToast(LoginActivity.this, errMsg.toString());

                // Only for error codes 508 and 501 is errBody parsed as JSON to decide whether an
                // image code is required. Other errors only show the toast and leave the
                // image-code row as it was.
                if (errCode == 508 || errCode == 501) {
                    try {
                        JSONObject jo = new JSONObject(errBody);
                        // When identifyingCodeFlag is "1", the row is shown and the "image" string
                        // is turned into a bitmap through PublicClass.stringToBitmap. A missing
                        // key or a malformed body throws and lands in the catch, which hides the
                        // row.
                        if (jo.getString("identifyingCodeFlag").equals("1")) {
                            rl_img_code.setVisibility(View.VISIBLE);
                            iv_img_getcode.setImageBitmap(PublicClass.stringToBitmap(jo.getString("image")));

                        } else {
                            rl_img_code.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        rl_img_code.setVisibility(View.GONE);
                    }
                }

            }
        };

        try {
            JSONObject jo = new JSONObject();
            jo.put("mobile", et_phone.getText().toString());
            jo.put("action", "1");
            jo.put("deviceId", App.SN);
            jo.put("appType", "1");
            // The current image-code text is always sent, even when empty, so a retry after the
            // image row appears carries what the user typed.
            jo.put("identifyingCode", et_img_code.getText().toString());

            // Any exception while building or sending the request is swallowed without feedback to
            // the user.
            PublicSubscribe.getPhoneCode(new OnSuccessAndFaultSub(onSuccessAndFaultListener), jo.toString());

        } catch (Exception e) {

        }
    }

    /**
     * 登录验证
     */
    private void checkLogin() {

        // Checks run in field order and return at the first failure, so only one toast appears per
        // tap.
        if (LoginType == 1) {
            if (et_count.getText().toString().isEmpty()) {
                PublicClass.MyToast(LoginActivity.this, "请输入帐号");
                return;
            }
            if (et_pwd.getText().toString().isEmpty()) {
                PublicClass.MyToast(LoginActivity.this, "请输入密码");
                return;
            }
        }

        if (LoginType == 2) {
            if (et_phone.getText().toString().isEmpty()) {
                PublicClass.MyToast(LoginActivity.this, "请输入手机号");
                return;
            }
            // Mode 2 validates the phone format again here, because the number may have been
            // edited after the code was sent.
            if (!PublicClass.isMobile(et_phone.getText().toString())) {
                PublicClass.MyToast(LoginActivity.this, "手机号格式错误");
                return;
            }

            if (et_code.getText().toString().isEmpty()) {
                PublicClass.MyToast(LoginActivity.this, "请输入短信验证码");
                return;
            }
        }

        Login();
    }

    private void Login() {

        OnSuccessAndFaultListener onSuccessAndFaultListener = new OnSuccessAndFaultListener() {

            @Override
            public void onSuccess(String result) {
                // The account field's text is saved whichever mode was used. It is what prefills
                // both fields on the next visit.
                Hawk.put("LoginName", et_count.getText().toString());

                // The raw response is parsed into LoginModel and stored under "loginInfo".
                Hawk.put("loginInfo", JacksonUtil.readValue(result, LoginModel.class));

                if (IsFirst == 1) {
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                }


                finish();
            }

            @Override
            public void onFault(int errCode, String errMsg, String errBody) {

                PublicClass.MyToast(LoginActivity.this, errMsg.toString());
            }
        };


        try {
            JSONObject jo = new JSONObject();
            // Mode 1 sends the MD5 digest of the password from PublicClass.md5; mode 2 sends the
            // phone number as the account together with the SMS code.
            if (LoginType == 1) {
                jo.put("account", et_count.getText().toString());
                jo.put("passwd", PublicClass.md5(et_pwd.getText().toString()));
            } else {
                jo.put("account", et_phone.getText().toString());
                jo.put("mobileCode", et_code.getText().toString());
            }

            jo.put("deviceUid", App.SN);
            jo.put("appVersion", PublicClass.getAppVersionCode(this));

            PublicSubscribe.Login(new OnSuccessAndFaultSub(onSuccessAndFaultListener, this), jo.toString());

        } catch (Exception e) {
            // Only failures while building the request reach this toast; server-side rejections
            // are reported through onFault.
            PublicClass.MyToast(LoginActivity.this, "登录失败");
        }
    }
}
