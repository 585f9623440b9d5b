/*
 * Shows the dine-in order list for the logged-in store. On creation it sends users with no stored
 * login to the login screen. It wires the empty-state image and pull-to-refresh to the same
 * reload, then fetches once. getOrderLs requests orders using the store and user ids and either
 * fills the RecyclerView or swaps it for the empty view. The adapter is built from the first
 * non-empty result and reused afterwards, and bus events can trigger a reload or a refresh of the
 * login info.
 */
package misnew.collectingsilver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridania.android.network.subscribe.PublicSubscribe;
import com.pridania.android.network.utils.JacksonUtil;
import com.pridania.android.network.utils.OnSuccessAndFaultListener;
import com.pridania.android.network.utils.OnSuccessAndFaultSub;

import java.util.List;

import misnew.collectingsilver.Adapter.TsOrderAdapter;
import misnew.collectingsilver.Model.FindOrderModel;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Utils.PublicClass;
import misnew.collectingsilver.app.App;
import misnew.collectingsilver.config.EventConstants;
import misnew.collectingsilver.event.BaseEvent;

public class TsOrderActivity extends BasicActivity {
    private RecyclerView recycler_order;
    private SwipeRefreshLayout swipe_refresh_layout;
    private LinearLayout ll_nothing;
    private ImageView iv_nothing;
    /**
     * Holds this activity; it is passed to the adapter and used as the context for toasts and
     * login intents inside the callbacks.
     */
    private TsOrderActivity ct;
    /**
     * Stays null until the first non-empty response; later responses only replace its data.
     */
    private TsOrderAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_ts);
        ct = this;

        // App.IsLogin checks the login model saved in Hawk; when none is stored, the login screen
        // opens and this activity is finished.
        if(!App.IsLogin()) {
            Intent intent = new Intent();
            intent.setClass(TsOrderActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("堂食");

        ll_nothing = findViewById(R.id.ll_nothing);
        iv_nothing = findViewById(R.id.iv_nothing);
        // Tapping the empty-state image retries the same fetch, so the user can reload from the
        // empty screen.
        iv_nothing.setOnClickListener(v-> getOrderLs());


        recycler_order = findViewById(R.id.recycler_order);
        swipe_refresh_layout = findViewById(R.id.swipe_refresh_layout);
        // The spinner is cleared right after the request is issued, not from onSuccess or onFault.
        swipe_refresh_layout.setOnRefreshListener(() -> {
            getOrderLs();
            swipe_refresh_layout.setRefreshing(false);
        });

        getOrderLs();
    }

    /**
     * 获取订单列表
     */
    public void getOrderLs() {
        // onSuccess parses the JSON into FindOrderModel; a null model, a null list and an empty
        // list all show the empty view and hide the list.
        OnSuccessAndFaultListener onSuccessAndFaultListener = new OnSuccessAndFaultListener() {
            @Override
            public void onSuccess(String result) {
                FindOrderModel data = JacksonUtil.readValue(result, FindOrderModel.class);
                if(data != null) {
                    List<FindOrderModel.OrderListBean> orderList = data.getOrderList();
                    if(orderList != null && orderList.size() > 0) {
                        ll_nothing.setVisibility(View.GONE);
                        swipe_refresh_layout.setVisibility(View.VISIBLE);

                        // The adapter and layout manager are created only once; later results go
                        // through ChangeData plus notifyDataSetChanged so the existing adapter
                        // redraws.
                        if(adapter == null){
                            adapter = new TsOrderAdapter(TsOrderActivity.this, ct, orderList);
                            recycler_order.setLayoutManager(new LinearLayoutManager(ct));

                            recycler_order.setAdapter(adapter);
                        }else{
                            adapter.ChangeData(orderList);
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        ll_nothing.setVisibility(View.VISIBLE);
                        swipe_refresh_layout.setVisibility(View.GONE);
                    }
                } else {
                    ll_nothing.setVisibility(View.VISIBLE);
                    swipe_refresh_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFault(int errorCode, String errorMessage, String errBody) {
                // Error code 555 opens LoginActivity with extra IsFirst set to 2 and leaves this
                // activity open; any other fault only shows a load-failed toast.
                if(errorCode == 555){
                    Intent intent = new Intent();
                    intent.putExtra("IsFirst", 2);
                    intent.setClass(ct, LoginActivity.class);
                    ct.startActivity(intent);
                } else {
                    PublicClass.MyToast(ct, "加载失败");
                }
            }
        };

        try {
            OnSuccessAndFaultSub subscriber = new OnSuccessAndFaultSub<>(onSuccessAndFaultListener);
            // Store id and user id come from the inherited loginInfo, and the other literal
            // arguments are passed as they are. If reading either id throws, no request is sent
            // and the screen stays as it was.
            PublicSubscribe.GetOrderList(
                    subscriber,
                    loginInfo.getStoreInfo().getStoreId(),
                    "2",
                    "",
                    "0",
                    loginInfo.getUserInfo().getUserId());
        } catch (Exception e) {
        }
    }


    @Override
    protected void busEvent(BaseEvent event) {
        // Event params are compared with enum ordinals. CHANGE_STORE only reloads login info
        // through getLoginInfo without refetching, while REFRESH_ROOM_ORDER_LIST refetches the
        // list.
        if(event.getParams() == EventConstants.CHANGE_STORE.ordinal()) {
            getLoginInfo();
        } else if(event.getParams() == EventConstants.REFRESH_ROOM_ORDER_LIST.ordinal()) {
            getOrderLs();
        }
    }
}
