/*
 * Shows the user's profile page: name, position, the stored LoginName, current store and app
 * version, along with entries for logout, logs and store switching. The text comes from the
 * inherited loginInfo and from Hawk storage. bindData fills it when the view is created and again
 * after a CHANGE_STORE event. Logout posts a LOGOUT event, wipes Hawk storage except two keys,
 * opens LoginActivity and finishes the host activity. Store switching opens ChangeStorePopup only
 * when the stored login has a non-empty store list.
 */
package misnew.collectingsilver.Fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import misnew.collectingsilver.Model.LoginModel;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Ui.dialog.ChangeStorePopup;
import misnew.collectingsilver.Utils.PublicClass;
import misnew.collectingsilver.activity.LogActivity;
import misnew.collectingsilver.activity.LoginActivity;
import misnew.collectingsilver.config.EventConstants;
import misnew.collectingsilver.event.BaseEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the click interface itself, so one onClick handles all five clickable views by their
 * ids.
 */
public class UserPageFragment extends BaseFragment implements View.OnClickListener {
    private TextView tv_myname, tv_myposition, tv_myphone, tv_mystoreName, tv_versionName;
    private Button bt_loginout;
    //切换商户
    private RelativeLayout rl_1;
    private RelativeLayout rl_3;
    private RelativeLayout rl_log;

    private LinearLayout ll_5;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_userpage_layout, null);
        bt_loginout = contentView.findViewById(R.id.bt_loginout);
        bt_loginout.setOnClickListener(this);

        tv_myname = contentView.findViewById(R.id.tv_myname);
        tv_myposition = contentView.findViewById(R.id.tv_myposition);
        tv_myphone = contentView.findViewById(R.id.tv_myphone);
        tv_mystoreName = contentView.findViewById(R.id.tv_mystoreName);
        tv_versionName = contentView.findViewById(R.id.tv_versionName);
        tv_versionName.setText("V" + PublicClass.getAppVersionName(getContext()).toString());
        // Must run after the text views above are found, because bindData writes into them.
        bindData();

        rl_log = contentView.findViewById(R.id.rl_log);
        rl_log.setOnClickListener(this);
        rl_1 = contentView.findViewById(R.id.rl_1);
        rl_3 = contentView.findViewById(R.id.rl_3);
        ll_5 = contentView.findViewById(R.id.ll_5);
        rl_1.setOnClickListener(this);
        rl_3.setOnClickListener(this);
        ll_5.setOnClickListener(this);

        return contentView;
    }

    private void bindData() {
        getLoginInfo();
        // Each section is null-checked on its own, so missing user or store info leaves only those
        // text views at their layout defaults.
        if (loginInfo != null) {
            if (loginInfo.getUserInfo() != null) {
                tv_myname.setText(loginInfo.getUserInfo().getUserName());
                tv_myposition.setText(loginInfo.getUserInfo().getUserPosition());
            }
            // A missing LoginName shows as an empty string instead of throwing on toString.
            tv_myphone.setText(Hawk.get("LoginName") == null ? "" : Hawk.get("LoginName").toString());
            if (loginInfo.getStoreInfo() != null) {
                tv_mystoreName.setText(loginInfo.getStoreInfo().getStoreName());
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.bt_loginout:
                //退出登录
                new AlertDialog.Builder(getActivity())
                        .setMessage("退出登录？")
                        .setPositiveButton("确定", (dialog, which) -> {
                            // LOGOUT is posted before storage is cleared, so listeners run while
                            // the old login data is still stored.
                            EventBus.getDefault().post(new BaseEvent(EventConstants.LOGOUT.ordinal()));
                            // 清除本地存储，保留GetNoDate与GetNo
                            String getNoDate = Hawk.get("GetNoDate");
                            String getNo = Hawk.get("GetNo");
                            Hawk.deleteAll();
                            Hawk.put("GetNoDate", getNoDate);
                            Hawk.put("GetNo", getNo);
                            Intent loginIntent = new Intent();
                            loginIntent.setClass(getContext(), LoginActivity.class);
                            startActivity(loginIntent);
                            // Finishes the host activity, so Back from the login screen does not
                            // return to this page.
                            getActivity().finish();
                        }).setNegativeButton("取消", (dialog, which) -> {
                }).create().show();
                break;
            case R.id.rl_log:
                intent = new Intent();
                intent.setClass(getActivity(), LogActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_1:
                //切换商户
                LoginModel loginInfo = Hawk.get("loginInfo", null);
                // A null login, a null store list or an empty store list shows a toast and returns
                // without opening the popup.
                if (loginInfo == null || loginInfo.getStoreList() == null || loginInfo.getStoreList().isEmpty()) {
                    PublicClass.MyToast(getActivity(), "只有一个门店，不需要切换");
                    return;
                }
                new ChangeStorePopup(getActivity()).showPopupWindow();
                break;
            // rl_3 and ll_5 only show a toast; they open nothing.
            case R.id.rl_3:
                PublicClass.MyToast(getActivity(), "暂未开放");
                break;
            case R.id.ll_5:
                PublicClass.MyToast(getActivity(), "暂未开放");
                break;
        }
    }

    @Override
    protected void busEvent(BaseEvent event) {
        // Only CHANGE_STORE rebinds the profile text; other events are ignored.
        if (event.getParams() == EventConstants.CHANGE_STORE.ordinal()) {
            //切换门店后重新绑定门店信息
            bindData();
        }
    }
}
