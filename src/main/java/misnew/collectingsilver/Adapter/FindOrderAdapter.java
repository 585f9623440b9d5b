/*
 * Shows a list of past orders, one card per order, and each card holds a nested list of that
 * order's goods. Binding a card fills in the totals and builds a new FindOrderItemAdapter for its
 * goods. It also links the nested list's scroll state to that adapter, so images load only once
 * scrolling stops. For orders with status 1, the refund button opens one of two refund screens,
 * and their result returns to the owning fragment. The print button copies the order into static
 * App print fields and then opens OrderPrintDialog.
 */
package misnew.collectingsilver.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import java.util.List;

import misnew.collectingsilver.Fragment.OrderListFragment;
import misnew.collectingsilver.Model.FindOrderModel;
import misnew.collectingsilver.Model.LoginModel;
import misnew.collectingsilver.Model.ShoppingCart;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Ui.dialog.OrderPrintDialog;
import misnew.collectingsilver.activity.RefundOrderDialog;
import misnew.collectingsilver.activity.RefundOrderPwdDialog;
import misnew.collectingsilver.app.App;

public class FindOrderAdapter extends RecyclerView.Adapter<FindOrderAdapter.ViewHolder> {
    private Activity context;
    private OrderListFragment fragment;
    private List<FindOrderModel.OrderListBean> data;

    /**
     * Swaps the list reference only; no notify call is made here, so the caller must notify the
     * adapter before the rows change on screen.
     */
    public void ChangeData(List<FindOrderModel.OrderListBean> data) {
        this.data = data;
    }

    public FindOrderAdapter(Activity context, OrderListFragment fragment, List<FindOrderModel.OrderListBean> data) {
        this.context = context;
        this.data = data;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_findorder_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final FindOrderModel.OrderListBean bean = data.get(position);
        holder.tv_orderno.setText(bean.getOrderId());
        holder.tv_time.setText("下单时间:" + bean.getOrderTime());
        holder.tv_yh.setText("优惠 ¥" + bean.getDiscount());
        holder.tv_paymoney.setText("¥" + bean.getPay());
        holder.tv_numtxt.setText("共" + bean.getGoodCount() + "件 实付：");

        // A fresh item adapter on every bind, so each card lists exactly this order's goods.
        final FindOrderItemAdapter ad = new FindOrderItemAdapter(context, bean.getGoodList());
        // Span count 1 gives a single column; auto-measure lets the nested list size itself to its
        // content inside the card.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(holder.itemView.getContext(), 1);
        layoutManager.setAutoMeasureEnabled(true);
        holder.recycler_order_ls.setLayoutManager(layoutManager);
        holder.recycler_order_ls.setAdapter(ad);
        // Removes listeners left from earlier binds of this holder so they do not pile up.
        holder.recycler_order_ls.clearOnScrollListeners();
        holder.recycler_order_ls.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, the item adapter rebinds all its rows, so rows bound
                // mid-scroll, which skipped their images, now load them.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ad.setScrolling(false);
                    ad.notifyDataSetChanged();
                } else {
                    ad.setScrolling(true);
                }
            }
        });
        holder.tv_status.setText(bean.getStatusDesc());
        // Only status 1 gets a refund action; every other status hides both the refund and the
        // print button.
        if (bean.getStauts() == 1) {
            holder.bt_td.setText("退单");
            holder.bt_td.setOnClickListener(view -> {
                Intent intent = new Intent();
                LoginModel loginModel = Hawk.get("loginInfo", null);

                // Flag 1 opens RefundOrderPwdDialog and any other value opens RefundOrderDialog.
                // Both receive the order id as "OrderNo" and start through the fragment with
                // request code 1, so the result reaches the fragment's onActivityResult.
                if (loginModel.getRefundPasswdFlag() == 1) {
                    intent.setClass(context, RefundOrderPwdDialog.class);
                    intent.putExtra("OrderNo", bean.getOrderId());
                    fragment.startActivityForResult(intent, 1);
                } else {
                    intent.setClass(context, RefundOrderDialog.class);
                    intent.putExtra("OrderNo", bean.getOrderId());
                    fragment.startActivityForResult(intent, 1);
                }
            });
        } else {
            holder.bt_td.setVisibility(View.GONE);
            holder.bt_print.setVisibility(View.GONE);
        }
        holder.bt_print.setOnClickListener(view -> {
            // Called before anything is appended to App.PrintShoppingCartList for this order.
            App.ClearPrinter();
            App.PrintAccessCode = bean.getAccessCode();
            App.PrintRemark = bean.getRemark();
            for (int i = 0; i < bean.getGoodList().size(); i++) {
                ShoppingCart shoppingCart = new ShoppingCart();
                // Total and quantity arrive as strings; parseDouble and parseInt throw
                // NumberFormatException on non-numeric text, e.g. "2" becomes 2 but "2件" fails.
                shoppingCart.setTotal(Double.parseDouble(bean.getGoodList().get(i).getTotal()));
                shoppingCart.setUnitPrice(bean.getGoodList().get(i).getPrice());
                shoppingCart.setName(bean.getGoodList().get(i).getName());
                shoppingCart.setNum(Integer.parseInt(bean.getGoodList().get(i).getNum()));
                shoppingCart.setId(bean.getGoodList().get(i).getId());
                shoppingCart.setSpecs(bean.getGoodList().get(i).getSpecsName());
                shoppingCart.setTasteList(bean.getGoodList().get(i).getTasteList());
                App.PrintShoppingCartList.add(shoppingCart);
            }
            // Codes "1" to "4" each pick a printed payment label; any other code assigns no label
            // here.
            if (bean.getPayType().equals("1")) {
                App.PrintPayType = "微信扫码付";
            }
            if (bean.getPayType().equals("2")) {
                App.PrintPayType = "支付宝扫码付";
            }
            if (bean.getPayType().equals("3")) {
                App.PrintPayType = "银联扫码付";
            }
            if (bean.getPayType().equals("4")) {
                App.PrintPayType = "现金支付";
            }
            App.PrintCountPayMoney = bean.getPay();
            App.PrintOrderNo = bean.getOrderId();
            App.PrintCountYh = bean.getDiscount();
            App.PrintOrderTime = bean.getOrderTime();
            // Opened last, after every App print field has been set, with the order type passed
            // in.
            new OrderPrintDialog(context, bean.getOrderType()).showPopupWindow();
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a recycled holder is reused only for the same
        // position.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView
                tv_orderno, tv_time, tv_yh, tv_numtxt, tv_paymoney, tv_status;
        private Button bt_print, bt_td;
        private RecyclerView recycler_order_ls;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_orderno = itemView.findViewById(R.id.tv_orderno);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_yh = itemView.findViewById(R.id.tv_yh);
            tv_numtxt = itemView.findViewById(R.id.tv_numtxt);
            tv_paymoney = itemView.findViewById(R.id.tv_paymoney);
            recycler_order_ls = itemView.findViewById(R.id.recycler_order_ls);
            bt_print = itemView.findViewById(R.id.bt_print);
            bt_td = itemView.findViewById(R.id.bt_td);
            tv_status = itemView.findViewById(R.id.tv_status);
        }
    }


}
