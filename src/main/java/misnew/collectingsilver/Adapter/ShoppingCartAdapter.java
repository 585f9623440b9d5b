/*
 * Shows each cart entry's name, total to one decimal, quantity, spec text and taste tags, and lets
 * the plus and minus icons change that entry's count. The clicked row's entry is used only as a
 * key. The count actually changes on the matching entry in the shared App.ShoppingCartList, found
 * by id alone for plain goods, or by id, spec id and taste ids for goods with specs. After every
 * change, spec goods get their per-id amount recomputed by calculateTotal, and PointlistActivity's
 * cart display and dialog are rebound through its static methods. Reaching zero removes the entry,
 * and an empty cart closes the window.
 */
package misnew.collectingsilver.Adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import misnew.collectingsilver.Model.ShoppingCart;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Utils.PublicClass;
import misnew.collectingsilver.activity.PointlistActivity;
import misnew.collectingsilver.app.App;

public class ShoppingCartAdapter extends RecyclerView.Adapter<ShoppingCartAdapter.ViewHolder> {

    /**
     * Activity used to inflate both the row layout and the taste tag views.
     */
    private Activity context;
    /**
     * Rows are bound from this list, while the click handlers read and write App.ShoppingCartList.
     */
    private List<ShoppingCart> data;

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_name,tvSpecs;
        private TextView tv_money;
        private TextView tv_paynum;
        private ImageView iv_reduce,iv_add;
        private TagFlowLayout flTastes;

        public ViewHolder(View v) {
            super(v);

            tv_name=v.findViewById(R.id.tv_name);
            tv_money=v.findViewById(R.id.tv_money);
            tv_paynum=v.findViewById(R.id.tv_paynum);
            iv_reduce=v.findViewById(R.id.iv_reduce);
            iv_add=v.findViewById(R.id.iv_add);
            tvSpecs=v.findViewById(R.id.tv_specs);
            flTastes=v.findViewById(R.id.fl_tastes);
        }
    }



    public ShoppingCartAdapter(Activity context, List<ShoppingCart> data){
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemViewType(int position) {

        // Each position gets its own view type, so a holder is only ever reused for the same
        // position.
        return position;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.shoppingcart_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ShoppingCart mShoppingCart=data.get(position);

        holder.tv_name.setText(mShoppingCart.getName());
        // The total is formatted to one decimal, so a total of 7 shows as "¥ 7.0".
        holder. tv_money.setText("¥ "+(String.format("%.1f", mShoppingCart.getTotal())));
        holder. tv_paynum.setText(String.valueOf(mShoppingCart.getNum()));
        holder.tvSpecs.setText(mShoppingCart.getSpecs());

        // Taste tags are shown only when the list is non-null and non-empty; otherwise the flow
        // layout is hidden.
        if (mShoppingCart.getTasteList() != null && !mShoppingCart.getTasteList().isEmpty()) {
            //有口味数据的处理
            TagAdapter mAdapter = new TagAdapter<Map<String, String>>(mShoppingCart.getTasteList()) {
                @Override
                public View getView(FlowLayout parent, int position, Map<String, String> tasteData) {
                    // Each tag is a TextView inflated from item_taste and labelled with the map's
                    // "tasteName" value.
                    TextView tv = (TextView) context.getLayoutInflater().inflate(R.layout.item_taste, holder.flTastes, false);
                    tv.setText(tasteData.get("tasteName"));
                    return tv;
                }
            };
            holder.flTastes.setAdapter(mAdapter);
            holder.flTastes.setVisibility(View.VISIBLE);
        } else {
            holder.flTastes.setVisibility(View.GONE);
            //没有口味数据的处理
        }


        holder.iv_add.setOnClickListener(v->{

            // The logged position is the one captured when this row was bound.
            Log.e("这里是点击每一行item的响应事件",""+position);

            // Spec goods must match on id, on spec id (equal, or both null) and on the same set of
            // taste ids. Entries of one product with different tastes therefore change separately,
            // and the loop stops at the first match.
            if (mShoppingCart.isSpecs()) {

                //--------------有规格的购物车数量调整
                for(ShoppingCart entry:App.ShoppingCartList){

                    //商品id一致，如果是标准规格的话（同一id的specsid也是统一的），然后在比较口味是否切wid一致

                    if (entry.getId().equals(mShoppingCart.getId()) &&
                            ((mShoppingCart.getSpecsId()!=null&&mShoppingCart.getSpecsId().equals(entry.getSpecsId()))||(mShoppingCart.getSpecsId()==null&&entry.getSpecsId()==null))&&
                            compareTasteList(entry.getTasteList(), mShoppingCart.getTasteList())) {

                        // Example: a count of 2 becomes 3. The unit price and 3 are passed to
                        // PublicClass.DoubleMul as strings, and the result is shown and stored as
                        // the new total.
                        int num = entry.getNum() + 1;

                        holder.tv_paynum.setText(String.valueOf(num));
                        double total = PublicClass.DoubleMul(String.valueOf(mShoppingCart.getUnitPrice()), String.valueOf(num));
                        holder.tv_money.setText("¥ " + (String.format("%.1f", total)));

                        entry.setNum(num);
                        entry.setTotal(total);
                        break;

                    }
                }

            }else{

                // Plain goods match on id alone and the loop does not break, so every entry with
                // that id gets its count plus one and a new total.
                for (int i=0;i<App.ShoppingCartList.size();i++){

                    if (App.ShoppingCartList.get(i).getId().equals(mShoppingCart.getId())){

                        int num=App.ShoppingCartList.get(i).getNum()+1;

                        holder.tv_paynum.setText(String.valueOf(num));
                        double total= PublicClass.DoubleMul(String.valueOf(mShoppingCart.getUnitPrice()),String.valueOf(num));
                        holder.tv_money.setText("¥ "+(String.format("%.1f", total)));

                        App.ShoppingCartList.get(i).setNum(num);
                        App.ShoppingCartList.get(i).setTotal(total);

                    }
                }

            }

            // Only spec goods need the per-id amount refreshed, since several entries can share
            // one id.
            if (mShoppingCart.isSpecs()){
                //总商品数据变动
                calculateTotal(mShoppingCart);
            }



            // Runs after the list is updated, so the activity's cart summary and then its dialog
            // read the new counts.
            PointlistActivity.BindShoppingCard();

            //修改dialog相关数据
            PointlistActivity.DialogBindShoppingCard();

        });

        // Mirrors the plus handler but subtracts one, and removes the entry when its count reaches
        // zero.
        holder.iv_reduce.setOnClickListener(v->{

            Log.e("这里是点击每一行item的响应事件",""+position);

            if (mShoppingCart.isSpecs()) {
                //有规格的减货
                for(Iterator<ShoppingCart> iterator = App.ShoppingCartList.iterator(); iterator.hasNext();){
                    ShoppingCart entry=iterator.next();

                    //商品id一致，如果是标准规格的话（同一id的specsid也是统一的），然后在比较口味是否切wid一致
                    if (entry.getId().equals(mShoppingCart.getId()) &&
                            ((mShoppingCart.getSpecsId()!=null&&mShoppingCart.getSpecsId().equals(entry.getSpecsId()))||(mShoppingCart.getSpecsId()==null&&entry.getSpecsId()==null))&&
                            compareTasteList(entry.getTasteList(), mShoppingCart.getTasteList())) {

                        int num = entry.getNum() - 1;

                        holder.tv_paynum.setText(String.valueOf(num));
                        double total = PublicClass.DoubleMul(String.valueOf(mShoppingCart.getUnitPrice()), String.valueOf(num));
                        holder.tv_money.setText("¥ " + (String.format("%.1f", total)));

                        // At zero the entry is removed through the iterator, which keeps the
                        // iteration valid, and the break below ends the loop. The rows are then
                        // redrawn, and if no entries remain PointlistActivity.WinClose is called.
                        if (num == 0) {

                            iterator.remove();
                            notifyDataSetChanged();

                            if (App.ShoppingCartList.size() == 0) {
                                PointlistActivity.WinClose();
                            }

                        } else {
                            // Above zero, the new count and total are written back; the row
                            // already shows them.
                            entry.setNum(num);
                            entry.setTotal(total);
                        }

                        break;

                    }

                }


            }else{


                // Plain goods are matched by id with an index loop. At zero the entry is removed
                // by index and the rows are redrawn, and an empty cart closes the window.
                for (int i=0;i<App.ShoppingCartList.size();i++){

                    if (App.ShoppingCartList.get(i).getId().equals(mShoppingCart.getId())){

                        int num=App.ShoppingCartList.get(i).getNum()-1;

                        holder.tv_paynum.setText(String.valueOf(num));
                        double total= PublicClass.DoubleMul(String.valueOf(mShoppingCart.getUnitPrice()),String.valueOf(num));
                        holder.tv_money.setText("¥ "+(String.format("%.1f", total)));

                        if (num==0){
                            App.ShoppingCartList.remove(i);
                            notifyDataSetChanged();
                            if (App.ShoppingCartList.size()==0) {
                                //---------------------------关闭对话框的方法
                                PointlistActivity.WinClose();

                            }


                        }else{
                            App.ShoppingCartList.get(i).setNum(num);
                            App.ShoppingCartList.get(i).setTotal(total);
                        }


                    }
                }


            }


            if (mShoppingCart.isSpecs()){
                //总商品数据变动
                calculateTotal(mShoppingCart);
            }

            PointlistActivity.BindShoppingCard();

            //修改dialog相关数据
            PointlistActivity.DialogBindShoppingCard();
        });


    }

    /**
     * Compares two taste lists by their "tasteId" values only, ignoring order: the ids are
     * collected, the sizes are checked, then sorted copies are compared. Example: [b, a] and [a,
     * b] both sort to [a, b] and match, while [a] and [a, a] fail on size. Both lists must be
     * non-null, since each is iterated directly.
     */
    boolean compareTasteList(ArrayList<Map<String, String>> tasteList1, ArrayList<Map<String, String>> tasteList2) {
        Iterator<Map<String, String>> it = tasteList1.iterator();
        List<String> taste1Ids = new ArrayList<>();
        while (it.hasNext()) {
            taste1Ids.add(it.next().get("tasteId"));
        }
        Iterator<Map<String, String>> iter2 = tasteList2.iterator();
        List<String> taste2Ids = new ArrayList<>();
        while (iter2.hasNext()) {
            taste2Ids.add(iter2.next().get("tasteId"));
        }
        // Different counts return early, before any sorting.
        if (taste1Ids.size() != taste2Ids.size()) {
            return false;
        }
        List<String> tempTaste1Ids=new ArrayList<String>(taste1Ids);//避免当前id集合数据改变，copy
        ArrayList<String> tempTaste2Ids=new ArrayList<String>(taste2Ids);

        Collections.sort(tempTaste1Ids);
        Collections.sort(tempTaste2Ids);

        return tempTaste1Ids.equals(tempTaste2Ids);
    }

    /**
     * Sums the counts of all entries sharing this product id, writes that sum as the amount on
     * each of them, and flags them as spec goods. Example: two entries of one id with counts 2 and
     * 3 each get amount 5, and 5 is returned.
     */
    private int calculateTotal(ShoppingCart shoppingCart) {
        int total = 0;
        for (ShoppingCart item : App.ShoppingCartList) {
            if (item.getId().equals(shoppingCart.getId())) {
                total += item.getNum();
            }
        }
        //根据id重新赋值总规格数
        for (ShoppingCart item2 : App.ShoppingCartList) {
            if (item2.getId().equals(shoppingCart.getId())) {
                //设置规格总数
                item2.setAmount(total);
                item2.setSpecs(true);
            }
        }

        return total;
    }

    @Override
    public int getItemCount() { //代表RecyclerView的长度
        // The row count follows data, not App.ShoppingCartList.
        return data.size();
    }


}
