/*
 * Lists stores and marks the one whose storeId equals the current store's with a check icon and a
 * red-orange name; other rows get dark text and a hidden icon.
 */
package misnew.collectingsilver.Adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import misnew.collectingsilver.Model.LoginModel;
import misnew.collectingsilver.R;

public class StoreAdapter extends BaseQuickAdapter<LoginModel.StoreInfoBean, BaseViewHolder> {

    LoginModel.StoreInfoBean current;

    public StoreAdapter(LoginModel.StoreInfoBean cur, @Nullable List<LoginModel.StoreInfoBean> data) {
        super(R.layout.item_store, data);

        current = cur;
    }

    @Override
    protected void convert(BaseViewHolder helper, LoginModel.StoreInfoBean item) {
        helper.setText(R.id.tv_name, item.getStoreName());
        TextView tv_name = helper.getView(R.id.tv_name);
        // The match is by storeId rather than object identity, and current must be non-null.
        if (current.getStoreId().equals(item.getStoreId())) {
            helper.setVisible(R.id.img_checked, true);
            tv_name.setTextColor(Color.parseColor("#FF4B2B"));
        } else {
            tv_name.setTextColor(Color.parseColor("#222222"));
            helper.setVisible(R.id.img_checked, false);
        }
    }

    /**
     * Every row is rebound because both the old and the new selection change appearance.
     */
    public void setChecked(LoginModel.StoreInfoBean item) {
        this.current = item;
        notifyDataSetChanged();
    }
}
