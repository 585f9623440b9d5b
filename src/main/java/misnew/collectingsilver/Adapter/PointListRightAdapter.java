/*
 * Lists the dishes of one category. Each row shows name, price and image, plus how many are in the
 * app-wide App.ShoppingCartList. Add and reduce change that shared list in place and then call
 * PointlistActivity.BindShoppingCard() so the cart summary is redrawn. Dishes with a specs or
 * taste flag go through OrderInfoPopup and may hold several cart entries, one per spec and taste
 * choice. Each of those entries stores the combined count in amount and has specs set true. A
 * plain dish has one entry, and its num is the count.
 */
package misnew.collectingsilver.Adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import misnew.collectingsilver.Model.PointListModel;
import misnew.collectingsilver.Model.ShoppingCart;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Ui.dialog.OrderInfoPopup;
import misnew.collectingsilver.Utils.PublicClass;
import misnew.collectingsilver.activity.PointlistActivity;
import misnew.collectingsilver.app.App;

public class PointListRightAdapter extends RecyclerView.Adapter<PointListRightAdapter.ViewHolder> {
    private List<PointListModel.MenuListBean.ClassMenuListBean.ClassMenuBean> data;
    private Activity context;

    public PointListRightAdapter(Activity context, List<PointListModel.MenuListBean.ClassMenuListBean.ClassMenuBean> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_pointlist_right_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final PointListModel.MenuListBean.ClassMenuListBean.ClassMenuBean item = data.get(position);
        holder.tv_name.setText(item.getName());
        holder.tv_money.setText("¥ " + item.getPrice());
        holder.iv_img.setImageURI(Uri.parse(item.getImage()));
        // When a cart entry has this dish's id, the row shows amount for spec entries (the total
        // over all choices) and num otherwise, and shows the reduce button.
        for (int j = 0; j < App.ShoppingCartList.size(); j++) {
            if (App.ShoppingCartList.get(j).getId().equals(item.getId())) {
                holder.tv_paynum.setText(String.valueOf(App.ShoppingCartList.get(j).isSpecs() ? App.ShoppingCartList.get(j).getAmount() : App.ShoppingCartList.get(j).getNum()));
                holder.ll_reduce.setVisibility(View.VISIBLE);
                holder.tv_paynum.setVisibility(View.VISIBLE);
            }
        }
        // Tapping the image and tapping the add area do the same thing.
        holder.iv_img.setOnClickListener(v -> addToCart(holder, item));
        holder.ll_add.setOnClickListener(v -> {
            Log.e("这里是点击每一行item的响应事件", "" + position);
            addToCart(holder, item);
        });
        holder.ll_reduce.setOnClickListener(v -> {
            Log.e("这里是点击每一行item的响应事件", "" + position);
            int cur = 0;
            // A plain dish loses one from num and its total is worked out again as price × new
            // count: num 3 at price "12" gives cur 2 and total 24. At 0 the entry is removed.
            if (item.getSpecsFlag() == 1 || item.getTasteFlag() == 1) {
                cur = reduceSpecs(item, cur);
            } else {
                for (int j = 0; j < App.ShoppingCartList.size(); j++) {
                    if (App.ShoppingCartList.get(j).getId().equals(item.getId())) {
                        cur = App.ShoppingCartList.get(j).getNum() - 1;
                        double totals = PublicClass.DoubleMul(item.getPrice(), String.valueOf(cur));
                        if (cur == 0) {
                            App.ShoppingCartList.remove(j);
                        } else {
                            App.ShoppingCartList.get(j).setNum(cur);
                            App.ShoppingCartList.get(j).setTotal(totals);
                        }
                    }
                }
            }
            // At zero the count and reduce button are hidden; otherwise the new count is shown.
            if (cur == 0) {
                holder.tv_paynum.setText(String.valueOf(cur));
                holder.ll_reduce.setVisibility(View.GONE);
                holder.tv_paynum.setVisibility(View.GONE);
            } else {
                holder.tv_paynum.setText(String.valueOf(cur));
                holder.ll_reduce.setVisibility(View.VISIBLE);
                holder.tv_paynum.setVisibility(View.VISIBLE);
            }
            PointlistActivity.BindShoppingCard();
        });
    }

    /**
     * Takes one piece off the first entry with this dish's id, whatever its choice. cur is that
     * entry's amount minus one. An entry whose num falls to 0 is removed; otherwise num drops and
     * total becomes unitPrice × num. The other entries then take cur as their amount. Entries A
     * (num 1) and B (num 2) with amount 3 leave only B, with amount 2. With no match, cur keeps
     * the value passed in.
     */
    private int reduceSpecs(PointListModel.MenuListBean.ClassMenuListBean.ClassMenuBean item, int cur) {
        for (Iterator<ShoppingCart> iterator = App.ShoppingCartList.iterator(); iterator.hasNext(); ) {
            ShoppingCart cart = iterator.next();
            if (cart.getId().equals(item.getId())) {
                cur = cart.getAmount() - 1;
                if ((cart.getNum() - 1) == 0) {
                    iterator.remove();
                } else {
                    cart.setNum(cart.getNum() - 1);
                    cart.setTotal(PublicClass.DoubleMul(String.valueOf(cart.getUnitPrice()), String.valueOf(cart.getNum())));
                }
                // Only one entry is changed per tap; the break also ends use of the iterator after
                // a removal.
                break;
            }
        }
        // At 0 there is no entry with this id left to update.
        if (cur > 0) {
            for (ShoppingCart cart : App.ShoppingCartList) {
                if (cart.getId().equals(item.getId())) {
                    cart.setAmount(cur);
                }
            }
        }
        return cur;
    }

    private void addToCart(@NonNull final ViewHolder holder, PointListModel.MenuListBean.ClassMenuListBean.ClassMenuBean item) {
        if (item.getSpecsFlag() == 1 || item.getTasteFlag() == 1) {
            // The popup gives back a configured cart entry; it is merged or added, and the row
            // then shows the dish's count over all choices.
            OrderInfoPopup orderInfoPopup = new OrderInfoPopup(context, item, cart -> {
                addToCartList(item, cart);
                int total = calculateTotal(item);
                holder.tv_paynum.setText(String.valueOf(total));
                holder.ll_reduce.setVisibility(View.VISIBLE);
                holder.tv_paynum.setVisibility(View.VISIBLE);
                PointlistActivity.BindShoppingCard();
            });
            orderInfoPopup.showPopupWindow();
        } else {
            boolean found = false;
            // current starts at 1, so a new entry gets num 1, and an existing entry gets num + 1
            // with total price × current.
            int current = 1;
            for (int j = 0; j < App.ShoppingCartList.size(); j++) {
                if (App.ShoppingCartList.get(j).getId().equals(item.getId())) {
                    found = true;
                    current = App.ShoppingCartList.get(j).getNum() + 1;
                    double totals = PublicClass.DoubleMul(item.getPrice(), String.valueOf(current));
                    App.ShoppingCartList.get(j).setNum(current);
                    App.ShoppingCartList.get(j).setTotal(totals);
                }
            }
            if (!found) {
                ShoppingCart cart = new ShoppingCart();
                cart.setId(item.getId());
                cart.setNum(current);
                cart.setName(item.getName());
                cart.setImage(item.getImage());
                // The price string is parsed; a non-numeric price throws NumberFormatException.
                cart.setUnitPrice(Double.parseDouble(item.getPrice()));
                cart.setTotal(Double.parseDouble(item.getPrice()));
                App.ShoppingCartList.add(cart);
            }
            holder.tv_paynum.setText(String.valueOf(current));
            holder.ll_reduce.setVisibility(View.VISIBLE);
            holder.tv_paynum.setVisibility(View.VISIBLE);
            PointlistActivity.BindShoppingCard();
        }
    }

    /**
     * Merges into an entry with the same id, the same specsId (equal, or both null) and the same
     * set of taste ids by adding nums; otherwise the new entry is appended. Both taste lists must
     * be non-null.
     */
    private void addToCartList(PointListModel.MenuListBean.ClassMenuListBean.ClassMenuBean item, ShoppingCart cart) {
        boolean merged = false;
        for (Iterator<ShoppingCart> iterator = App.ShoppingCartList.iterator(); iterator.hasNext(); ) {
            ShoppingCart entry = iterator.next();
            if ((entry.getId().equals(item.getId()))
                    && ((entry.getSpecsId() != null
                    && entry.getSpecsId().equals(cart.getSpecsId()))
                    || (entry.getSpecsId() == null
                    && cart.getSpecsId() == null))
                    && entry.getTasteList().size() == cart.getTasteList().size())
            {
                if (compareTasteList(entry.getTasteList(), cart.getTasteList())) {
                    merged = true;
                    int current = entry.getNum() + cart.getNum();
                    // The total uses the new entry's unit price: num 2 plus 1 at 8.0 gives num 3
                    // and total 24.
                    double totals = PublicClass.DoubleMul(cart.getUnitPrice().toString(), String.valueOf(current));
                    entry.setNum(current);
                    entry.setTotal(totals);
                }
            }
        }
        if (!merged) {
            App.ShoppingCartList.add(cart);
        }
    }

    /**
     * Adds up num over every entry with this id and writes that sum into each entry's amount with
     * specs true, so the row and reduceSpecs read the same count. Entries with nums 2 and 1 get
     * amount 3.
     */
    private int calculateTotal(PointListModel.MenuListBean.ClassMenuListBean.ClassMenuBean item) {
        int total = 0;
        for (ShoppingCart cart : App.ShoppingCartList) {
            if (cart.getId().equals(item.getId())) {
                total += cart.getNum();
            }
        }
        for (ShoppingCart cart : App.ShoppingCartList) {
            if (cart.getId().equals(item.getId())) {
                cart.setAmount(total);
                cart.setSpecs(true);
            }
        }
        return total;
    }

    /**
     * Compares the "tasteId" values of the two lists as sorted lists, so order does not count but
     * duplicates do: [b, a] matches [a, b], but [a, a] does not match [a, b].
     */
    boolean compareTasteList(ArrayList<Map<String, String>> list1, ArrayList<Map<String, String>> list2) {
        Iterator<Map<String, String>> iterator = list1.iterator();
        List<String> stringList1 = new ArrayList<>();
        while (iterator.hasNext()) {
            Map<String, String> map1 = iterator.next();
            stringList1.add(map1.get("tasteId"));
        }
        iterator = list2.iterator();
        List<String> stringList2 = new ArrayList<>();
        while (iterator.hasNext()) {
            Map<String, String> map1 = iterator.next();
            stringList2.add(map1.get("tasteId"));
        }
        if (stringList1.size() != stringList2.size()) {
            return false;
        }
        ArrayList<String> stringArrayList1 = new ArrayList<>(stringList1);
        ArrayList<String> stringArrayList2 = new ArrayList<>(stringList2);
        Collections.sort(stringArrayList1);
        Collections.sort(stringArrayList2);
        return stringArrayList1.equals(stringArrayList2);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a holder is bound only to the dish at that
        // position.
        return position;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private TextView tv_money;
        private SimpleDraweeView iv_img;
        private TextView tv_paynum;
        private ImageView iv_reduce;
        private ImageView iv_add;
        private LinearLayout ll_add;
        private LinearLayout ll_reduce;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_money = itemView.findViewById(R.id.tv_money);
            iv_img = itemView.findViewById(R.id.iv_img);
            tv_paynum = itemView.findViewById(R.id.tv_paynum);
            iv_reduce = itemView.findViewById(R.id.iv_reduce);
            iv_add = itemView.findViewById(R.id.iv_add);
            ll_add = itemView.findViewById(R.id.ll_add);
            ll_reduce = itemView.findViewById(R.id.ll_reduce);
        }
    }
}
