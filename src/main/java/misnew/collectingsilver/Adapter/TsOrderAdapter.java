/*
 * Binds a list of orders, each row showing order number, time, discount, amount paid and item
 * count, with a nested list of its goods. Orders of type "2" in status 0 get a 处理 button. Its
 * click copies the order's print fields and goods into App's static print state, then opens a
 * TsOrderDialog with the paid amount, discount and order id. The print button is always hidden,
 * and so is the 处理 button for other order types.
 */
package misnew.collectingsilver.Adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import misnew.collectingsilver.Model.FindOrderModel;
import misnew.collectingsilver.Model.ShoppingCart;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Ui.dialog.TsOrderDialog;
import misnew.collectingsilver.activity.TsOrderActivity;
import misnew.collectingsilver.app.App;

public class TsOrderAdapter extends RecyclerView.Adapter<TsOrderAdapter.ViewHolder> {

    private Activity context;
    private TsOrderActivity activity;
    private List<FindOrderModel.OrderListBean> data;

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_orderno,tv_time,tv_yh,tv_numtxt,tv_paymoney,tv_status;
        private Button bt_print,bt_td;
        private RecyclerView recycler_order_ls;

        public ViewHolder(View v) {
            super(v);

            tv_orderno=v.findViewById(R.id.tv_orderno);
            tv_time=v.findViewById(R.id.tv_time);
            tv_yh=v.findViewById(R.id.tv_yh);
            tv_numtxt=v.findViewById(R.id.tv_numtxt);
            tv_paymoney=v.findViewById(R.id.tv_paymoney);
            recycler_order_ls=v.findViewById(R.id.recycler_order_ls);
            bt_print=v.findViewById(R.id.bt_print);
            bt_td=v.findViewById(R.id.bt_td);
            tv_status=v.findViewById(R.id.tv_status);
        }
    }



    public TsOrderAdapter(Activity context, TsOrderActivity activity, List<FindOrderModel.OrderListBean> data){
        this.context = context;
        this.data = data;
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {

        // Each position gets its own view type, so holders are only reused for the same position.
        return position;

    }

    //更新数据
    public void ChangeData(List<FindOrderModel.OrderListBean> results){

        // Only the list reference is replaced and no notify call is made here, so the caller must
        // refresh the adapter for the new orders to show.
        this.data=results;

    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.activity_findorder_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        FindOrderModel.OrderListBean mOrderListBean=data.get(position);

        holder.tv_orderno.setText(mOrderListBean.getOrderId());
        holder.tv_time.setText("下单时间:"+mOrderListBean.getOrderTime());
        holder.tv_yh.setText("优惠 ¥"+mOrderListBean.getDiscount());
        holder.tv_paymoney.setText("¥"+mOrderListBean.getPay());
        // Example: a goods count of 3 gives "共3件 实付：".
        holder.tv_numtxt.setText("共"+mOrderListBean.getGoodCount()+"件 实付：");


        // A new FindOrderItemAdapter over this order's goods is built on every bind and laid out
        // in a one-column grid.
        FindOrderItemAdapter ad=new FindOrderItemAdapter(context,mOrderListBean.getGoodList());
        GridLayoutManager gm=new GridLayoutManager(holder.itemView.getContext(), 1);
        // Auto-measure lets the nested list size itself to its content inside the outer row.
        gm.setAutoMeasureEnabled(true);

        holder.recycler_order_ls.setLayoutManager(gm);
        holder.recycler_order_ls.setAdapter(ad);//绑定adapter

        // The inner adapter's scrolling flag follows the nested list. Once scrolling goes idle the
        // flag is cleared and the inner list is fully rebound.
        holder.recycler_order_ls.clearOnScrollListeners();
        holder.recycler_order_ls.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { //recycleview滑动停止
                    ad.setScrolling(false);
                    ad.notifyDataSetChanged();
                } else { //滑动状态
                    ad.setScrolling(true);
                }
            }
        });


        // The order type is compared as the string "2", so getOrderType must not be null. Only
        // status 0 sets the button text and click handler.
        if(mOrderListBean.getOrderType().equals("2")){
            holder.bt_td.setVisibility(View.VISIBLE);
            if(mOrderListBean.getStauts()==0){
                holder.bt_td.setText("处理");

                //添加处理事件
                holder.bt_td.setOnClickListener(v -> {
                    // App.ClearPrinter runs first, then the order type 2, access code, order time
                    // and remark are set on App's static print fields.
                    App.ClearPrinter();
                    App.PrinterOrderType=2;
                    App.PrintAccessCode=mOrderListBean.getAccessCode();
                    App.PrintOrderTime=mOrderListBean.getOrderTime();
                    App.PrintRemark=mOrderListBean.getRemark();

                    //-------------获取下面所有的商品数据并转成shopcart商品数据对应的数据
                    for(int i=0;i<mOrderListBean.getGoodList().size();i++) {

                        // Each good becomes a ShoppingCart. Total and num are parsed from strings,
                        // so a non-numeric value throws NumberFormatException. Spec name, spec id,
                        // taste list, spec count (as amount) and price (as unit price) are copied
                        // across.
                        ShoppingCart mShoppingCart = new ShoppingCart();

                        mShoppingCart.setTotal(Double.parseDouble(mOrderListBean.getGoodList().get(i).getTotal()));
                        mShoppingCart.setName(mOrderListBean.getGoodList().get(i).getName());
                        mShoppingCart.setNum(Integer.parseInt(mOrderListBean.getGoodList().get(i).getNum()));
                        mShoppingCart.setId(mOrderListBean.getGoodList().get(i).getId());
                        mShoppingCart.setSpecs(mOrderListBean.getGoodList().get(i).getSpecsName());
                        mShoppingCart.setSpecsId(mOrderListBean.getGoodList().get(i).getSpecsId());
                        mShoppingCart.setTasteList(mOrderListBean.getGoodList().get(i).getTasteList());
                        mShoppingCart.setAmount(mOrderListBean.getGoodList().get(i).getSpecsCount());//设置规格总数
                        mShoppingCart.setUnitPrice(mOrderListBean.getGoodList().get(i).getPrice());

                        // Goods are appended to App.PrintShoppingCartList in the order's goods
                        // order.
                        App.PrintShoppingCartList.add(mShoppingCart);

                    }
                    //弹出订单处理对话框
                    TsOrderDialog mFullOrderDialog=new TsOrderDialog(context,
                            Double.parseDouble(mOrderListBean.getPay()),
                            Double.parseDouble(mOrderListBean.getDiscount()),
                            mOrderListBean.getOrderId());
                    // The dialog is built from pay and discount parsed as doubles plus the order
                    // id, then shown as a popup.
                    mFullOrderDialog.showPopupWindow();
                });
            }
        }else{
            // For any order type other than "2" the 处理 button is hidden.
            holder.bt_td.setVisibility(View.GONE);
        }
        holder.bt_print.setVisibility(View.GONE);
    }



    @Override
    public int getItemCount() { //代表RecyclerView的长度
        return data.size();
    }


}
