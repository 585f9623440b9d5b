/*
 * Lists the goods of one order inside that order's card, with image, name, quantity, total, specs
 * and taste tags. The parent adapter toggles isScrolling from the nested list's scroll state.
 * While it is true, binding skips the image, and the parent's full refresh on idle binds the
 * images afterwards.
 */
package misnew.collectingsilver.Adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;
import java.util.Map;

import misnew.collectingsilver.Model.FindOrderModel;
import misnew.collectingsilver.R;

public class FindOrderItemAdapter extends RecyclerView.Adapter<FindOrderItemAdapter.ViewHolder> {
    private Context context;
    private List<FindOrderModel.OrderListBean.GoodListBean> data;
    /**
     * Set by FindOrderAdapter's scroll listener; it starts false so the first bind loads images.
     */
    protected boolean isScrolling = false;

    public FindOrderItemAdapter(Context context, List<FindOrderModel.OrderListBean.GoodListBean> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Only records the flag; the caller triggers the rebind that uses it.
     */
    public void setScrolling(boolean scrolling) {
        isScrolling = scrolling;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_findorder_item_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FindOrderModel.OrderListBean.GoodListBean bean = data.get(position);
        // Skipped while scrolling or when the image string is null or empty; in those cases the
        // view keeps whatever image it already had.
        if (!this.isScrolling && bean.getImage() != null && !bean.getImage().isEmpty()) {
            Uri uri = Uri.parse(bean.getImage());
            holder.iv_good.setImageURI(uri);
        }
        holder.tv_goodname.setText(bean.getName());
        holder.tvgoodnum.setText("x" + bean.getNum());
        holder.tv_goodmoney.setText("¥" + bean.getTotal());
        holder.tvSpecs.setText(bean.getSpecsName());
        if (bean.getTasteList() != null && !bean.getTasteList().isEmpty()) {
            // One tag per taste map, showing its "tasteName" entry; a null or empty list hides the
            // tag row instead.
            holder.flTastes.setAdapter(new TagAdapter<Map<String, String>>(bean.getTasteList()) {
                @Override
                public View getView(FlowLayout parent, int position, Map<String, String> map) {
                    // Casts the context to Activity, so this adapter must be built with an
                    // Activity, as FindOrderAdapter does.
                    TextView tv = (TextView) ((Activity) context).getLayoutInflater().inflate(R.layout.item_taste, holder.flTastes, false);
                    tv.setText(map.get("tasteName"));
                    return tv;
                }
            });
            holder.flTastes.setVisibility(View.VISIBLE);
        } else {
            holder.flTastes.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Per-position view types keep each holder tied to a single position.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView
                tv_goodname, tv_goodmoney, tvgoodnum, tvSpecs;

        private SimpleDraweeView iv_good;
        private TagFlowLayout flTastes;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_good = itemView.findViewById(R.id.iv_good);
            tv_goodname = itemView.findViewById(R.id.tv_goodname);
            tv_goodmoney = itemView.findViewById(R.id.tv_goodmoney);
            tvgoodnum = itemView.findViewById(R.id.tvgoodnum);
            tvSpecs = itemView.findViewById(R.id.tv_specs);
            flTastes = itemView.findViewById(R.id.fl_tastes);
        }
    }


}
