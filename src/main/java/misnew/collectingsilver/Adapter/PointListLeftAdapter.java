/*
 * Adapter for the category column: each row shows a class name, and the row at selectedPosition
 * gets the point_selected background and a visible v_x marker while every other row gets
 * point_noselected and a hidden marker. selectedPosition starts at 0, so the first row is marked
 * until the caller picks another one.
 */
package misnew.collectingsilver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import misnew.collectingsilver.Model.PointListModel;
import misnew.collectingsilver.R;

public class PointListLeftAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private List<PointListModel.MenuListBean.ClassMenuListBean> mDatas;
    //当前选中的项的位置
    private int selectedPosition = 0;

    public PointListLeftAdapter(Context context, List<PointListModel.MenuListBean.ClassMenuListBean> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }


    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position.
        return position;
    }


    /**
     * Only stores the index; the caller must call notifyDataSetChanged for the marker to move.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated and its children found once; a reused view gets them back from its
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.activity_pointlist_left_item, parent, false);

            holder.tv_typename = convertView
                    .findViewById(R.id.tv_typename);
            holder.v_x = convertView
                    .findViewById(R.id.v_x);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PointListModel.MenuListBean.ClassMenuListBean item = mDatas.get(position);
        holder.tv_typename.setText(item.getClassName());
        // Both branches set the background and the marker, because a reused view still carries the
        // state of the row it last showed.
        if (selectedPosition == position) {
            holder.tv_typename.setBackgroundResource(R.color.point_selected);
            holder.v_x.setVisibility(View.VISIBLE);
        } else {
            holder.tv_typename.setBackgroundResource(R.color.point_noselected);
            holder.v_x.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tv_typename;
        View v_x;
    }
}
