/*
 * Lists saved orders read from and written back to Hawk under the key "HangUpOrder", one card per
 * order with its goods shown in a nested list. Each bind turns the order's shopping cart entries
 * into the goods beans used by FindOrderItemAdapter and sums their piece counts. The settle button
 * moves the order's cart into the app-wide App.ShoppingCartList, drops the order from the list and
 * the stored copy, and opens SettlementActivity with the order's amounts. The delete button only
 * drops and re-stores. Both buttons change the very list passed in, so the caller's list and the
 * stored one stay the same.
 */
package misnew.collectingsilver.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

import misnew.collectingsilver.Model.FindOrderModel;
import misnew.collectingsilver.Model.HangUpModel;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Utils.PublicClass;
import misnew.collectingsilver.activity.HangUpOrder;
import misnew.collectingsilver.activity.SettlementActivity;
import misnew.collectingsilver.app.App;

public class HangUpOrderAdapter extends RecyclerView.Adapter<HangUpOrderAdapter.ViewHolder> {
    /**
     * Shared with the caller, not copied; the buttons remove from it directly.
     */
    private List<HangUpModel> data;
    private Context context;

    public HangUpOrderAdapter(Context context, List<HangUpModel> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Only swaps the reference and does not redraw, so the caller has to call notifyDataSetChanged
     * afterwards.
     */
    public void ChangeData(List<HangUpModel> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_findorder_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        final HangUpModel hangup = data.get(position);
        holder.tv_orderno.setText(hangup.getOrderId());
        holder.tv_time.setText("下单时间:" + hangup.getOrderTime());
        // CheapenMoney and Discount are combined through PublicClass.DoubleAdd and shown with one
        // decimal, so a result of 3.456 shows as "优惠 ¥3.5".
        holder.tv_yh.setText("优惠 ¥" + String.format("%.1f", PublicClass.DoubleAdd(hangup.getCheapenMoney(), hangup.getDiscount())));

        // num adds up the piece counts of every cart entry; entries with num 2 and 3 give "共5件".
        List<FindOrderModel.OrderListBean.GoodListBean> goodList = new ArrayList<>();
        int num = 0;
        for (int j = 0; j < hangup.getShoppingCart().size(); j++) {
            FindOrderModel.OrderListBean.GoodListBean good = new FindOrderModel.OrderListBean.GoodListBean();
            good.setImage(hangup.getShoppingCart().get(j).getImage());
            good.setTotal(String.valueOf(hangup.getShoppingCart().get(j).getTotal()));
            good.setNum(String.valueOf(hangup.getShoppingCart().get(j).getNum()));
            good.setName(String.valueOf(hangup.getShoppingCart().get(j).getName()));
            good.setId(String.valueOf(hangup.getShoppingCart().get(j).getId()));
            good.setSpecsId(hangup.getShoppingCart().get(j).getSpecsId());
            good.setSpecsName(hangup.getShoppingCart().get(j).getSpecs());
            good.setTasteList(hangup.getShoppingCart().get(j).getTasteList());
            good.setSpecsCount(hangup.getShoppingCart().get(j).getAmount());
            good.setPrice(hangup.getShoppingCart().get(j).getUnitPrice());
            num += hangup.getShoppingCart().get(j).getNum();
            goodList.add(good);
        }
        holder.tv_numtxt.setText("共" + num + "件 实付：");
        holder.tv_paymoney.setText("¥" + hangup.getPayAmount());
        // Every bind makes a new child adapter and layout manager; a one-column grid acts as a
        // vertical list, and auto-measure lets the nested list take the height of its content.
        final FindOrderItemAdapter adapter = new FindOrderItemAdapter(context, goodList);
        final RecyclerView.LayoutManager layout = new GridLayoutManager(holder.itemView.getContext(), 1);
        layout.setAutoMeasureEnabled(true);
        holder.recycler_order_ls.setLayoutManager(layout);
        holder.recycler_order_ls.setAdapter(adapter);
        // Held rows are reused, so old listeners, still tied to earlier child adapters, are
        // removed before the new one is added.
        holder.recycler_order_ls.clearOnScrollListeners();
        holder.recycler_order_ls.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The scrolling flag goes to the child adapter, and when scrolling stops its rows
                // are redrawn.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //静止，没有滚动
                    adapter.setScrolling(false);
                    adapter.notifyDataSetChanged();
                } else {
                    //不是静止状态
                    adapter.setScrolling(true);
                }
            }
        });
        holder.bt_td.setText("结算");
        // Sets the print type to 3 and the print order code, then puts this order's entries in
        // place of the global cart's contents.
        holder.bt_td.setOnClickListener(v -> {
            App.PrinterOrderType = 3;
            App.PrintUpOrderCode = hangup.getOrderId();
            App.ShoppingCartList.clear();
            App.ShoppingCartList.addAll(hangup.getShoppingCart());
            // Removes the entry at the position captured when this row was bound, then replaces
            // the stored list with what is left.
            data.remove(position);
            Hawk.delete("HangUpOrder");
            Hawk.put("HangUpOrder", data);
            Intent it = new Intent();
            // The settlement screen gets the pay amount, cheapen money, ticket model and discount
            // of this order.
            it.putExtra("PayAmount", hangup.getPayAmount());
            it.putExtra("CheapenMoney", hangup.getCheapenMoney());
            it.putExtra("TicketModel", hangup.getTicketModel());
            it.putExtra("YhMoney", hangup.getDiscount());
            it.setClass(context, SettlementActivity.class);
            context.startActivity(it);
            // The host is finished only when it is the HangUpOrder screen, since the adapter may
            // be given another Context.
            if (HangUpOrder.class.isInstance(context)) {
                ((HangUpOrder) context).finish();
            }
        });
        holder.bt_print.setText("删除");
        // A full notifyDataSetChanged rebinds every row, so each listener captures its row's new
        // position again.
        holder.bt_print.setOnClickListener(v -> {
            data.remove(position);
            Hawk.delete("HangUpOrder");
            Hawk.put("HangUpOrder", data);
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_orderno;
        private TextView tv_time;
        private TextView tv_yh;
        private TextView tv_numtxt;
        private TextView tv_paymoney;
        private RecyclerView recycler_order_ls;
        private Button bt_print;
        private Button bt_td;
        private TextView tv_status;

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
