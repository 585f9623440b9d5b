/*
 * Builds the home screen: a transparent status bar with a spacer sized to it, shortcut tiles, and
 * header text for the user and store. Tiles either open other activities or show a not-open toast.
 * bindData fills the header from login info when the activity is created, and again when a
 * CHANGE_STORE event arrives through busEvent. LocationReceiver updates the dine-in order count
 * badge through the static tv_ts_num field, which onCreateView assigns.
 */
package misnew.collectingsilver.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import misnew.collectingsilver.R;
import misnew.collectingsilver.Utils.PublicClass;
import misnew.collectingsilver.activity.HangUpOrder;
import misnew.collectingsilver.activity.InventoryActivity;
import misnew.collectingsilver.activity.PointlistActivity;
import misnew.collectingsilver.activity.TsOrderActivity;
import misnew.collectingsilver.config.EventConstants;
import misnew.collectingsilver.event.BaseEvent;

public class HomePageFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout ll_point,ll_ss,ll_4,ll_5,ll_1,ll_3,ll_6;
    private RelativeLayout ll_ts;
    /**
     * Static so the static LocationReceiver can reach it; it holds the badge from the most recent
     * onCreateView.
     */
    private static TextView tv_ts_num;
    private TextView tv_name,tv_username,tv_userjob;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // From API 21 on, content is laid out under the status bar and the bar is made
        // transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        View view = inflater.inflate(R.layout.fragment_homepage_layout, null);
        View fillStatusBarView = view.findViewById(R.id.fillStatusBarView);
        // The spacer's height is set to the status bar height so the rest of the layout starts
        // below the bar; the cast requires the spacer's parent to be a FrameLayout.
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)fillStatusBarView.getLayoutParams();
        param.width = FrameLayout.LayoutParams.MATCH_PARENT;
        param.height = PublicClass.getStatusBar(getContext());
        fillStatusBarView.setLayoutParams(param);


        tv_ts_num = view.findViewById(R.id.tv_ts_num);
        tv_name = view.findViewById(R.id.tv_name);
        tv_username = view.findViewById(R.id.tv_username);
        tv_userjob = view.findViewById(R.id.tv_userjob);

        ll_point = view.findViewById(R.id.ll_point);
        ll_point.setOnClickListener(this);
        ll_ts = view.findViewById(R.id.ll_ts);
        ll_ts.setOnClickListener(this);
        ll_ss = view.findViewById(R.id.ll_ss);
        ll_ss.setOnClickListener(this);
        ll_4 = view.findViewById(R.id.ll_4);
        ll_4.setOnClickListener(this);
        ll_5 = view.findViewById(R.id.ll_5);
        ll_5.setOnClickListener(this);
        ll_1 = view.findViewById(R.id.ll_1);
        ll_1.setOnClickListener(this);
        ll_3 = view.findViewById(R.id.ll_3);
        ll_3.setOnClickListener(this);
        ll_6 = view.findViewById(R.id.ll_6);
        ll_6.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindData();
    }

    @Override
    public void onClick(View v) {
        // The Intent is only given a target in the cases that start an activity. The ll_ss, ll_4,
        // ll_5 and ll_1 tiles show the "暂未开放" toast instead.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.ll_point:
                intent.setClass(getContext(), PointlistActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_ts:
                intent.setClass(getContext(), TsOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_ss:
                PublicClass.MyToast(getContext(), "暂未开放");
                break;
            case R.id.ll_4:
                PublicClass.MyToast(getContext(), "暂未开放");
                break;
            case R.id.ll_5:
                PublicClass.MyToast(getContext(), "暂未开放");
                break;
            case R.id.ll_1:
                PublicClass.MyToast(getContext(), "暂未开放");
                break;
            case R.id.ll_3:
                intent.setClass(getContext(), HangUpOrder.class);
                startActivity(intent);
                break;
            case R.id.ll_6:
                intent.setClass(getContext(), InventoryActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void busEvent(BaseEvent event) {
        // Compares the event's params with the enum's ordinal, so only a store change refreshes
        // the header.
        if(event.getParams() == EventConstants.CHANGE_STORE.ordinal()){
            bindData();
        }
    }

    /**
     * Reads the inherited loginInfo after getLoginInfo. User and store are each null-checked, so a
     * missing part leaves its texts as they were.
     */
    private void bindData(){
        getLoginInfo();
        if(loginInfo != null) {
            if (loginInfo.getUserInfo() != null){
                tv_username.setText(loginInfo.getUserInfo().getUserName());
                tv_userjob.setText(loginInfo.getUserInfo().getUserPosition());
            }
            if(loginInfo.getStoreInfo() != null)
                tv_name.setText(loginInfo.getStoreInfo().getStoreName());
        }
    }

    public static class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "location.reportsucc" action is handled. The dine-in count comes from
            // "forHereOrder", defaulting to 0: a count of 3 shows "3", while 0 or an absent extra
            // hides the badge.
            if(intent.getAction().equals("location.reportsucc")){
                intent.getIntExtra("takeOutOrder",0);
                int forHereCount =  intent.getIntExtra("forHereOrder",0);
                if(forHereCount > 0){
                    tv_ts_num.setVisibility(View.VISIBLE);
                    tv_ts_num.setText(String.valueOf(forHereCount));
                }else
                    tv_ts_num.setVisibility(View.GONE);
            }
        }
    }
}
