/*
 * Feeds a ListView with shopping-cart lines, showing quantity, unit price, name, specs and taste
 * tags for each ShoppingCart. getView reuses recycled rows through a ViewHolder stored in the
 * row's tag. As a result, findViewById runs only when a row is first inflated.
 */
package misnew.collectingsilver.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;
import java.util.Map;

import misnew.collectingsilver.Model.ShoppingCart;
import misnew.collectingsilver.R;

public class GoodsAdapter extends BaseAdapter {
    private int selectedPosition = 0;
    private LayoutInflater mInflater;
    private List<ShoppingCart> mDatas;
    private Activity activity;

    public GoodsAdapter(Activity context, List<ShoppingCart> mDatas) {
        mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
        this.activity = context;
    }

    public int getCount() {
        return mDatas.size();
    }

    public Object getItem(int position) {
        return mDatas.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list order changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        //convertView为null的时候初始化convertView。
        if (convertView == null) {
            // Inflated with attachToRoot false so the ListView itself adds the row.
            convertView = mInflater.inflate(R.layout.item_goods, parent, false);
            holder = new ViewHolder();
            holder.tv_num = convertView.findViewById(R.id.tv_num);
            holder.tv_money = convertView.findViewById(R.id.tv_money);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tvSpecs = convertView.findViewById(R.id.tv_specs);
            holder.flTastes = convertView.findViewById(R.id.fl_tastes);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set in the inflate branch.
            holder = (ViewHolder) convertView.getTag();
        }


        final ShoppingCart cart = mDatas.get(position);

        holder.tv_num.setText("x " + cart.getNum());
        // Shows the unit price rather than a line total, prefixed with "¥ ".
        holder.tv_money.setText("¥ " + cart.getUnitPrice());
        holder.tv_name.setText(cart.getName());
        holder.tvSpecs.setText(cart.getSpecs());
        if (cart.getTasteList() != null && !cart.getTasteList().isEmpty()) {
            // Copied to a final local because the anonymous TagAdapter below can only capture
            // effectively final variables.
            final ViewHolder finalHolder = holder;
            // One tag per taste map, with text from its "tasteName" key; a null or empty list
            // hides the tag row, so a recycled row never shows a previous item's tags.
            holder.flTastes.setAdapter(new TagAdapter<Map<String, String>>(cart.getTasteList()) {
                @Override
                public View getView(FlowLayout parent, int position, Map<String, String> map) {
                    TextView tv = (TextView) activity.getLayoutInflater().inflate(R.layout.item_taste, finalHolder.flTastes, false);
                    tv.setText(map.get("tasteName"));
                    return tv;
                }
            });
            holder.flTastes.setVisibility(View.VISIBLE);
        } else {
            holder.flTastes.setVisibility(View.GONE);
        }


        return convertView;
    }


    private class ViewHolder {
        TextView tv_num;
        TextView tv_money;
        TextView tv_name;
        TextView tvSpecs;
        TagFlowLayout flTastes;
    }
}
