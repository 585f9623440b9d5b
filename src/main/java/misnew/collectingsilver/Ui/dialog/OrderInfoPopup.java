/*
 * Shows a full-screen popup for picking a quantity, a specification and optional taste tags for
 * one menu item, and keeps a live price on screen. bindData fills the views once from the model
 * and seeds the unit price from the first spec, or from the item's own price string when specs are
 * off. The select listeners on the two tag layouts and the plus and minus buttons each rebuild
 * money (one unit) and orderPrice (money times count), then rewrite the price label. On confirm,
 * the choices are packed into a ShoppingCart, handed to the IOrderInfoPopup callback, and the
 * popup closes.
 */
package misnew.collectingsilver.Ui.dialog;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import misnew.collectingsilver.Model.PointListModel;
import misnew.collectingsilver.Model.ShoppingCart;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Utils.PublicClass;

import razerdp.basepopup.BasePopupWindow;

public class OrderInfoPopup extends BasePopupWindow implements View.OnClickListener {

    private LinearLayout llClose;
    private LinearLayout llProductLogo;
    private LinearLayout llReduce;
    private ImageView ivReduce;
    private TextView tvPaynum;
    private LinearLayout llAdd;
    private ImageView ivAdd;
    private LinearLayout llRemark;
    private TagFlowLayout flRemarks;
    private LinearLayout llSpecifications;
    private TagFlowLayout flSpecifications;
    private TextView tvMoney;
    private Button btTrue;
    /**
     * Quantity; starts at 1, and the reduce branch in onClick keeps it from going below 1.
     */
    private int count = 1;
    /**
     * Unit price times count, shown in tvMoney and stored as the cart total on confirm.
     */
    private double orderPrice = 0;
    Activity mActivity;
    /**
     * Price of one unit with the current spec and taste choices; recomputed in full by each change
     * handler.
     */
    double money = 0;
    PointListModel.MenuListBean.ClassMenuListBean.ClassMenuBean model;
    IOrderInfoPopup mIOrderInfoPopup;
    private SimpleDraweeView ivImg;

    public OrderInfoPopup(Activity mActivity, PointListModel.MenuListBean.ClassMenuListBean.ClassMenuBean model, IOrderInfoPopup mIOrderInfoPopup) {
        super(mActivity);
        // Full screen and no outside-touch dismiss, so the popup closes only through ll_close or
        // the confirm button.
        setPopupWindowFullScreen(true);
        setAllowDismissWhenTouchOutside(false);
        this.mActivity = mActivity;
        this.model = model;
        this.mIOrderInfoPopup = mIOrderInfoPopup;
        // assignViews must run before bindData, because bindData writes into the views found here.
        assignViews();
        bindData();
    }

    private void assignViews() {
        llClose = findViewById(R.id.ll_close);
        llProductLogo = findViewById(R.id.ll_product_logo);
        llReduce = findViewById(R.id.ll_reduce);
        ivReduce = findViewById(R.id.iv_reduce);
        tvPaynum = findViewById(R.id.tv_paynum);
        llAdd = findViewById(R.id.ll_add);
        ivAdd = findViewById(R.id.iv_add);
        llRemark = findViewById(R.id.ll_remark);
        flRemarks = findViewById(R.id.fl_remarks);
        llSpecifications = findViewById(R.id.ll_specifications);
        flSpecifications = findViewById(R.id.fl_specifications);
        tvMoney = findViewById(R.id.tv_money);
        btTrue = findViewById(R.id.bt_true);
        ivImg = findViewById(R.id.iv_img);
        // Both the wrapping layout and the icon of each stepper are registered, and onClick gives
        // each pair the same case so either tap does the same thing.
        setViewClickListener(this, llReduce);
        setViewClickListener(this, ivReduce);
        setViewClickListener(this, llAdd);
        setViewClickListener(this, ivAdd);
        setViewClickListener(this, btTrue);
        setViewClickListener(this, llClose);
    }

    private void bindData() {
        ivImg.setImageURI(Uri.parse(model.getImage()));
        if (model.getSpecsFlag() == 1) {
            llSpecifications.setVisibility(View.VISIBLE);
            MyTagAdapter<PointListModel.MenuListBean.ClassMenuListBean.ClassMenuBean.SpecsListBean> adapter = new MyTagAdapter<>(model.getSpecsList());
            flSpecifications.setAdapter(adapter);
            // Preselecting index 0 keeps one spec chosen from the start; the next line also needs
            // the specs list to hold at least one entry.
            adapter.setSelectedList(0);
            PointListModel.MenuListBean.ClassMenuListBean.ClassMenuBean.SpecsListBean item = model.getSpecsList().get(0);
            orderPrice = item.getPrice();
            money = item.getPrice();
            // Formats to one decimal place, e.g. a price of 12.0 shows as "¥12.0" and 8.5 as
            // "¥8.5".
            tvMoney.setText("¥" + String.format("%.1f", orderPrice));
            flSpecifications.setOnSelectListener(selectPosSet -> {
                Log.d("OrderInfoPopup", selectPosSet.toString());
                // Deselecting the only chosen spec yields an empty set; index 0 is reselected and
                // the price rebuilt from the layout's restored selection rather than from the
                // empty set.
                if (selectPosSet.isEmpty()) {
                    PublicClass.MyToast(mActivity, "请至少选择一种规格咯");
                    adapter.setSelectedList(0);
                    onChangeSpecs(flSpecifications.getSelectedList());
                } else {
                    onChangeSpecs(selectPosSet);
                }
            });
        } else {
            // Items without specs take their price from the model's price string; at bind time
            // count is 1, so money and orderPrice start equal.
            orderPrice = Double.parseDouble(model.getPrice());
            money = Double.parseDouble(model.getPrice());
            tvMoney.setText("¥" + String.format("%.1f", orderPrice));
        }
        // Taste tags start with nothing selected, so the initial price holds no taste surcharge.
        if (model.getTasteFlag() == 1) {
            llRemark.setVisibility(View.VISIBLE);
            MyTagAdapter<PointListModel.MenuListBean.ClassMenuListBean.ClassMenuBean.TasteListBean> adapter = new MyTagAdapter<>(model.getTasteList());
            flRemarks.setAdapter(adapter);
            flRemarks.setOnSelectListener(selectPosSet -> {
                onChangeRemark(selectPosSet);
            });
        }
    }

    /**
     * Rebuilds money from zero: the selected taste prices, plus the selected spec prices when
     * specs are on or the parsed item price when they are off, then times count. Example: tastes
     * 2.0 and 1.0, spec 10.0, count 2 gives money 13.0 and a label of "¥26.0".
     */
    private void onChangeRemark(Set<Integer> selectPosSet) {
        money = 0;
        for (Integer integer : selectPosSet) {
            PointListModel.MenuListBean.ClassMenuListBean.ClassMenuBean.TasteListBean taste = model.getTasteList().get(integer);
            money += taste.getPrice();
        }
        if (model.getSpecsFlag() == 1) {
            Set<Integer> selectedList = flSpecifications.getSelectedList();
            if (null != selectedList && !selectedList.isEmpty()) {
                for (Integer integer : selectedList) {
                    PointListModel.MenuListBean.ClassMenuListBean.ClassMenuBean.SpecsListBean specs = model.getSpecsList().get(integer);
                    money += specs.getPrice();
                }
            }
        } else {
            money += Double.parseDouble(model.getPrice());
        }
        orderPrice = money * count;
        tvMoney.setText("¥" + String.format("%.1f", orderPrice));
    }

    /**
     * Spec prices are assigned, not added, so if several indices were selected the last one
     * iterated sets the base; the selected taste prices are then added and the sum multiplied by
     * count. Example: spec 12.0, one taste 3.0, count 3 gives orderPrice 45.0.
     */
    private void onChangeSpecs(Set<Integer> selectPosSet) {
        money = 0;
        for (Integer integer : selectPosSet) {
            PointListModel.MenuListBean.ClassMenuListBean.ClassMenuBean.SpecsListBean specs = model.getSpecsList().get(integer);
            money = specs.getPrice();
        }
        // A null or empty taste selection adds nothing, so the spec price alone becomes the unit
        // price.
        Set<Integer> selectedList = flRemarks.getSelectedList();
        if (null != selectedList && !selectedList.isEmpty()) {
            for (Integer integer : selectedList) {
                PointListModel.MenuListBean.ClassMenuListBean.ClassMenuBean.TasteListBean taste = model.getTasteList().get(integer);
                money += taste.getPrice();
            }
        }
        orderPrice = money * count;
        tvMoney.setText("¥" + String.format("%.1f", orderPrice));
    }

    /**
     * One adapter class serves both tag layouts; getView chooses the label text from the runtime
     * type of each item.
     */
    class MyTagAdapter<T> extends TagAdapter {

        public MyTagAdapter(List<T> datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout parent, int position, Object item) {
            // flSpecifications is passed as the parent only for layout parameters; with
            // attachToRoot false the label is not added to it, so this also works for the taste
            // layout.
            TextView tv = (TextView) mActivity.getLayoutInflater()
                    .inflate(R.layout.item_label, flSpecifications, false);
            // Any item that is not a SpecsListBean is cast as a TasteListBean, so only those two
            // item types may be given to this adapter.
            if (item instanceof PointListModel.MenuListBean.ClassMenuListBean.ClassMenuBean.SpecsListBean) {
                tv.setText(((PointListModel.MenuListBean.ClassMenuListBean.ClassMenuBean.SpecsListBean) item).getSpecesName());
            } else {
                tv.setText(((PointListModel.MenuListBean.ClassMenuListBean.ClassMenuBean.TasteListBean) item).getTasteName());
            }
            return tv;
        }
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return getDefaultScaleAnimation();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return getDefaultScaleAnimation(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_close:
                dismiss();
                break;
            case R.id.ll_reduce:
            case R.id.iv_reduce:
                // At a count of 1 the tap only shows a toast and returns, leaving count and both
                // labels unchanged.
                if (count == 1) {
                    PublicClass.MyToast(mActivity, "请至少选择一个");
                    return;
                }
                count--;
                // Unlike the tag handlers, this path also refreshes the quantity label tvPaynum.
                calculatedFinalPrice(count);
                break;
            case R.id.ll_add:
            case R.id.iv_add:
                count++;
                calculatedFinalPrice(count);
                break;
            case R.id.bt_true:
                ShoppingCart shoppingCart = new ShoppingCart();
                shoppingCart.setId(model.getId());
                shoppingCart.setImage(model.getImage());
                shoppingCart.setName(model.getName());
                shoppingCart.setNum(count);
                // Total and unit price are copied from the latest recompute, so they match what
                // the price label currently shows.
                shoppingCart.setTotal(orderPrice);
                shoppingCart.setUnitPrice(money);
                // When several spec indices are selected, each one overwrites the last, so the
                // cart keeps the id and name of the last index iterated.
                Set<Integer> selectedList = flSpecifications.getSelectedList();
                if (null != selectedList && !selectedList.isEmpty()) {
                    for (Integer integer : selectedList) {
                        PointListModel.MenuListBean.ClassMenuListBean.ClassMenuBean.SpecsListBean specs = model.getSpecsList().get(integer);
                        shoppingCart.setSpecsId(specs.getSpecesId());
                        shoppingCart.setSpecs(model.getSpecsList().get(integer).getSpecesName());
                    }
                }
                ArrayList<Map<String, String>> arrayList = new ArrayList<>();
                Set<Integer> remarkList = flRemarks.getSelectedList();
                if (null != remarkList && !remarkList.isEmpty()) {
                    // Each chosen taste becomes a map of tasteId, a fixed num of "1", and
                    // tasteName; with no tastes chosen the cart gets an empty list.
                    for (Integer integer : remarkList) {
                        PointListModel.MenuListBean.ClassMenuListBean.ClassMenuBean.TasteListBean taste = model.getTasteList().get(integer);
                        Map<String, String> map = new HashMap<>();
                        map.put("tasteId", taste.getTasteId());
                        map.put("num", String.valueOf(1));
                        map.put("tasteName", taste.getTasteName());
                        arrayList.add(map);
                    }
                }
                shoppingCart.setTasteList(arrayList);
                // The callback is optional; the popup dismisses after confirm whether or not one
                // was given.
                if (mIOrderInfoPopup != null) {
                    mIOrderInfoPopup.callback(shoppingCart);
                }
                dismiss();
                break;
        }
    }

    /**
     * Starts from the parsed item price, replaces it with the selected spec price if there is one,
     * adds the selected taste prices, and multiplies by the given count. Example: price "10", no
     * spec, one taste 1.5, count 2 gives money 11.5 and orderPrice 23.0.
     */
    private void calculatedFinalPrice(int count) {
        money = Double.parseDouble(model.getPrice());
        Set<Integer> selectedList = flSpecifications.getSelectedList();
        if (null != selectedList && !selectedList.isEmpty()) {
            for (Integer integer : selectedList) {
                PointListModel.MenuListBean.ClassMenuListBean.ClassMenuBean.SpecsListBean specs = model.getSpecsList().get(integer);
                money = specs.getPrice();
            }
        }
        Set<Integer> remarkList = flRemarks.getSelectedList();
        if (null != remarkList && !remarkList.isEmpty()) {
            for (Integer integer : remarkList) {
                PointListModel.MenuListBean.ClassMenuListBean.ClassMenuBean.TasteListBean taste = model.getTasteList().get(integer);
                money += taste.getPrice();
            }
        }
        orderPrice = money * count;
        tvMoney.setText("¥" + String.format("%.1f", orderPrice));
        tvPaynum.setText(String.valueOf(count));
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.dialog_order_info);
    }


    /**
     * Called once per confirm with the filled cart, just before the popup dismisses.
     */
    public interface IOrderInfoPopup {
        void callback(ShoppingCart shoppingCart);
    }
}
