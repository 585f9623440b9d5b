/*
 * Loads and shows a store's orders for one order type, filtered by the order number typed into the
 * search box. onActivityCreated reads the type from the fragment arguments and starts the first
 * load. Pull-to-refresh, the find button, the empty-state image, a matching activity result and a
 * store-change event each call GetOrderLs again. GetOrderLs sends the store id, type, search text
 * and user id through PublicSubscribe. Its listener switches between the list and the empty-state
 * panel depending on whether any orders came back.
 */
package misnew.collectingsilver.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pridania.android.network.subscribe.PublicSubscribe;
import com.pridania.android.network.utils.JacksonUtil;
import com.pridania.android.network.utils.OnSuccessAndFaultListener;
import com.pridania.android.network.utils.OnSuccessAndFaultSub;

import java.util.List;

import misnew.collectingsilver.Adapter.FindOrderAdapter;
import misnew.collectingsilver.Model.FindOrderModel;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Utils.PublicClass;
import misnew.collectingsilver.activity.LoginActivity;
import misnew.collectingsilver.config.EventConstants;
import misnew.collectingsilver.event.BaseEvent;

public class OrderListFragment extends BaseFragment {
    /**
     * Static, so every instance of this fragment shares it; each onCreateView overwrites it with
     * that instance's context.
     */
    private static Context ct;
    //order
    private FindOrderAdapter adapter;
    private RecyclerView recycler_order;
    private SwipeRefreshLayout swipe_refresh_layout;
    private LinearLayout ll_clear, ll_find;
    private EditText et_orderno;
    /**
     * The empty-state panel is visible exactly when swipe_refresh_layout is gone; GetOrderLs
     * always sets both together.
     */
    private LinearLayout ll_nothing;
    private ImageView iv_nothing;

    //传值
    private String OrderType = "1";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_findorder, null);
        ct = getContext();

        recycler_order = contentView.findViewById(R.id.recycler_order);
        et_orderno = contentView.findViewById(R.id.et_orderno);
        swipe_refresh_layout = contentView.findViewById(R.id.swipe_refresh_layout);
        //滑动刷新
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GetOrderLs();
                // The spinner is switched off as soon as the request is started, not when the
                // listener later fires.
                swipe_refresh_layout.setRefreshing(false);
            }
        });
        ll_clear = contentView.findViewById(R.id.ll_clear);
        ll_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only empties the box; the list is not reloaded until the next search or refresh,
                // which then sends an empty order-number filter.
                et_orderno.setText("");
            }
        });
        ll_find = contentView.findViewById(R.id.ll_find);
        ll_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search sends whatever is currently in et_orderno, so an empty box means no
                // order-number filter.
                GetOrderLs();
            }
        });

        //无数据
        ll_nothing = contentView.findViewById(R.id.ll_nothing);
        iv_nothing = contentView.findViewById(R.id.iv_nothing);
        // Tapping the empty-state image retries the same request.
        iv_nothing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetOrderLs();
            }
        });
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Bundle.getString returns null when the key is absent, so the "1" default only survives
        // until this line.
        OrderType = bundle.getString("BUNDLE_KEY_REQUEST_TYPE");
        // The first load waits until the arguments have been read, so the request carries the
        // requested type rather than the field's default.
        GetOrderLs();
    }

    private void GetOrderLs() {
        OnSuccessAndFaultListener listener = new OnSuccessAndFaultListener() {
            @Override
            public void onSuccess(String result) {
                FindOrderModel info =
                        JacksonUtil.readValue(result,
                                FindOrderModel.class);
                //如订单列表无数据，显示暂无订单
                if (info != null) {
                    List<FindOrderModel.OrderListBean> orderList = info.getOrderList();
                    // A null list and an empty list both count as "no orders" and show the
                    // empty-state panel.
                    if (orderList != null && orderList.size() > 0) {
                        ll_nothing.setVisibility(View.GONE);
                        swipe_refresh_layout.setVisibility(View.VISIBLE);
                        // The adapter and its vertical LinearLayoutManager are built once, on the
                        // first non-empty result. Later results go through ChangeData and
                        // notifyDataSetChanged on the same adapter.
                        if (adapter == null) {
                            adapter = new FindOrderAdapter(getActivity(), OrderListFragment.this, orderList);
                            recycler_order.setLayoutManager(new LinearLayoutManager(getContext()));
                            recycler_order.setAdapter(adapter);
                        } else {
                            adapter.ChangeData(orderList);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        ll_nothing.setVisibility(View.VISIBLE);
                        swipe_refresh_layout.setVisibility(View.GONE);
                    }
                } else {
                    ll_nothing.setVisibility(View.VISIBLE);
                    swipe_refresh_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFault(int errorNo, String errorMsg, String responseBody) {
                // An errorNo of 555 opens LoginActivity with the extra IsFirst set to 2; any other
                // fault only shows a toast.
                if (errorNo == 555) {
                    Intent intent = new Intent();
                    intent.putExtra("IsFirst", 2);
                    intent.setClass(getContext(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    PublicClass.MyToast(getContext(), "加载失败");
                }
            }
        };
        try {
            //传入数据
            getLoginInfo();
            // Arguments in order: store id, order type, search text, an empty string, user id.
            // Anything thrown while building or sending the request is caught below; no request
            // goes out and the views stay as they were.
            PublicSubscribe.GetOrderList(new OnSuccessAndFaultSub<String>(listener), loginInfo.getStoreInfo().getStoreId(), OrderType, et_orderno.getText().toString(), "",
                    loginInfo.getUserInfo().getUserId());

        } catch (Exception ex) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode 1 paired with resultCode 4 triggers a reload; every other result is
        // ignored.
        if (requestCode == 1 && resultCode == 4) {
            GetOrderLs();
        }
    }

    @Override
    protected void busEvent(BaseEvent event) {
        // Events are matched by CHANGE_STORE's ordinal; any other event is ignored.
        if (event.getParams() == EventConstants.CHANGE_STORE.ordinal()) {
            //切换门店后刷新订单列表
            getLoginInfo();
            GetOrderLs();
        }
    }
}
