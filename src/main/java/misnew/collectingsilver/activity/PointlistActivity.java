/*
 * Order-taking screen: a left list of menu categories and a right list of the selected category's
 * items, both filled from the getPosmenu response parsed into PointListModel. The cart lives in
 * App.ShoppingCartList, and a summary bar plus an optional bottom dialog show its item count and
 * total. Submitting copies the cart into the App print fields, calls PublicClass.GetNO and posts a
 * PrintInfoEvent with PrintWorker.CREATE_ORDER on the EventBus. The main submit button then stays
 * unclickable until a print-complete bus event or a ReLoad resume. Views and the activity are kept
 * in static fields so the static refresh methods can reach them, which means onCreate must run
 * first, and showBottomDialog must run before DialogBindShoppingCard.
 */
package misnew.collectingsilver.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridania.android.network.subscribe.PublicSubscribe;
import com.pridania.android.network.utils.OnSuccessAndFaultListener;
import com.pridania.android.network.utils.OnSuccessAndFaultSub;
import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;

import java.text.DecimalFormat;

import misnew.collectingsilver.Adapter.PointListLeftAdapter;
import misnew.collectingsilver.Adapter.PointListRightAdapter;
import misnew.collectingsilver.Adapter.ShoppingCartAdapter;
import misnew.collectingsilver.Model.PointListModel;
import misnew.collectingsilver.Model.PrintInfo;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Utils.PrintWorker;
import misnew.collectingsilver.Utils.PublicClass;
import misnew.collectingsilver.app.App;
import misnew.collectingsilver.config.EventConstants;
import misnew.collectingsilver.event.BaseEvent;
import misnew.collectingsilver.event.PrintInfoEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 点单
 */

public class PointlistActivity extends BasicActivity {
    /**
     * Read in onResume: when true, the next resume re-enables submit, clears the flag and reloads
     * both the menu and the cart summary.
     */
    public static Boolean ReLoad = false;
    /**
     * Static so that bindata, BindShoppingCard and WinClose can update the screen without an
     * instance; each holds the view looked up by the last onCreate.
     */
    private static ListView lvMenu;
    public static RecyclerView recycler_supernatant;
    private static Button bt_Submit;
    private static TextView tv_countmoney;
    private static TextView tv_countNum;
    /**
     * Assigned only in showBottomDialog, so the dialog-side fields stay null until the bottom
     * dialog has been opened once.
     */
    private static TextView dialog_tv_countmoney;
    private static TextView dialog_tv_countNum;
    private TextView tv_title;
    private static ImageView iv_shopping;
    private static ImageView dialog_iv_shopping;
    private static Button dialog_bt_Submit;

    /**
     * The latest instance, used as the Context for adapters, toasts and the login redirect inside
     * static code.
     */
    private static Activity ct;
    //记录点击的前面位置
    private static int position = 0;
    /**
     * Right-side item adapter; a new instance replaces it on every category tap and every reload.
     */
    private static PointListRightAdapter adapter;
    private static Dialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //状态栏透明
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_pointlist);
        // Must run before bindata and BindShoppingCard, because both write into the views that
        // initLayout looks up.
        initLayout();
        // Assigned before bindata so that its request, adapters and toasts use this instance.
        ct = this;
        //判断是否登录，未登录就跳转登陆页
        if (!App.IsLogin()) {
            // When not logged in, LoginActivity is started and this activity finishes, but
            // onCreate still goes on to bindata and BindShoppingCard below.
            Intent i = new Intent();
            i.setClass(this, LoginActivity.class);
            startActivity(i);
            finish();
        }
        bindata();//绑定数据
        BindShoppingCard();//购物车绑定
    }

    private void initLayout() {
        //结算按钮点击
        bt_Submit = (Button) findViewById(R.id.bt_Submit);
        // Only a non-empty cart is submitted; the button is locked at once and is re-enabled by
        // CREATE_ORDER_PRINT_COMPLETE in busEvent or by a ReLoad resume.
        bt_Submit.setOnClickListener(v -> {
            if (App.ShoppingCartList.size() > 0) {
                //点击之后就，置为不可点击
                bt_Submit.setClickable(false);
                //获取订单号，并保存
                try {
                    // The counter is stored as text, parsed, incremented and saved with at least
                    // four digits: "0007" becomes "0008", and "9999" becomes "10000". If the
                    // stored text is not a number, parseInt throws, the empty catch swallows it
                    // and the counter stays as it was.
                    String orderid = Hawk.get("OrderId", "0");
                    Hawk.put("OrderId", new DecimalFormat("0000").format(Integer.parseInt(orderid) + 1));
                } catch (Exception exception) {
                }
                //清空打印信息数据
                App.ClearPrinter();
                // The cart lines are appended to the print list, which the PrintInfo built below
                // carries.
                App.PrintShoppingCartList.addAll(App.ShoppingCartList); //打印购物车数据
                App.PrintUpOrderCode = "";
                // GetNO is called before the PrintInfo is built from the App print fields it
                // reads.
                PublicClass.GetNO(); //生成订单号
                App.PrinterOrderType = 1;//成单类型
                //EventBus
                EventBus.getDefault().post(new PrintInfoEvent(new PrintInfo(App.PrintShoppingCartList, App.PrintOrderNo, App.PrintOrderTime
                        , "", "", "", App.PrintCountPayMoney, App.PrintPayType, App.PrintRemark, App.PrinterOrderType, "", App.PrintAccessCode, App.PrintCountYh, App.PrintUpOrderCode), PrintWorker.CREATE_ORDER));
            } else PublicClass.MyToast(ct, "购物车为空");
        });

        lvMenu = (ListView) findViewById(R.id.lv_menu);
        recycler_supernatant = (RecyclerView) findViewById(R.id.recycler_supernatant);
        //购物车控件绑定
        tv_countmoney = (TextView) findViewById(R.id.tv_countmoney);
        tv_countNum = (TextView) findViewById(R.id.tv_countNum);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("点单");

        iv_shopping = (ImageView) findViewById(R.id.iv_shopping);
        // Opens the bottom dialog only when the cart has at least one item; on an empty cart the
        // tap does nothing.
        iv_shopping.setOnClickListener(v -> {
            if (App.ShoppingCartList.size() > 0)
                showBottomDialog();
        });
    }

    /**
     * 绑数据
     */
    private static void bindata() {
        // The response arrives in this listener; onSuccess rebuilds both lists from scratch each
        // time bindata runs.
        OnSuccessAndFaultListener onSuccessAndFaultListener = new OnSuccessAndFaultListener() {

            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                // Its class list feeds the left adapter, and the selected class's item list feeds
                // the right one.
                PointListModel menuModel = gson.fromJson(result, PointListModel.class);
                PointListLeftAdapter adapterLeft = new PointListLeftAdapter(ct, menuModel.getMenuList().getClassMenuList());
                // The lambda's position parameter is the tapped row, which shadows the static
                // field; the tap highlights that row and replaces the right adapter with that
                // category's items.
                lvMenu.setOnItemClickListener((parent, view, position, id) -> {
                    adapterLeft.setSelectedPosition(position);
                    adapterLeft.notifyDataSetChanged();
                    adapter = new PointListRightAdapter(ct, menuModel.getMenuList().getClassMenuList().get(position).getClassMenu());
                    recycler_supernatant.setLayoutManager(new LinearLayoutManager(ct));
                    // Set before setAdapter, because RecyclerView refuses a change to stable ids
                    // once the adapter has observers.
                    adapter.setHasStableIds(true);
                    recycler_supernatant.setAdapter(adapter);
                });

                lvMenu.setAdapter(adapterLeft);
                // The static position is never reassigned, so every load and reload shows the
                // items of category 0, when the menu has one.
                if (menuModel.getMenuList().getClassMenuList().isEmpty()) return;
                adapter = new PointListRightAdapter(ct, menuModel.getMenuList().getClassMenuList().get(position).getClassMenu());
                recycler_supernatant.setLayoutManager(new LinearLayoutManager(ct));
                adapter.setHasStableIds(true);
                recycler_supernatant.setAdapter(adapter);
            }

            @Override
            public void onFault(int errorCode, String errorMessage, String errBody) {
                // Code 555 opens LoginActivity with the extra IsFirst set to 2; any other failure
                // shows the server message as a toast.
                if (errorCode == 555) {
                    Intent i = new Intent();
                    i.putExtra("IsFirst", 2);
                    i.setClass(ct, LoginActivity.class);
                    ct.startActivity(i);
                } else
                    PublicClass.MyToast(ct, errorMessage);
            }
        };
        try {
            // The ids and token come from loginInfo; an exception while building the request, such
            // as missing store or user info, ends in a load-failure toast.
            PublicSubscribe.getPosmenu(new OnSuccessAndFaultSub<>(onSuccessAndFaultListener, ct), loginInfo.getStoreInfo().getStoreId(),
                    loginInfo.getUserInfo().getUserId(), loginInfo.getToken());
        } catch (Exception ex) {
            PublicClass.MyToast(ct, "加载失败");
        }
    }

    /**
     * 购物车绑定
     */
    public static void BindShoppingCard() {
        // Sums counts and line totals over the whole cart. Items with num 2 and total 10.0 plus
        // num 1 and total 5.5 give "3" and "¥ 15.5"; totals are added with PublicClass.DoubleAdd
        // and shown rounded to one decimal.
        if (App.ShoppingCartList.size() > 0) {
            double countmoney = 0;
            int countshoppingCart = 0;
            for (int i = 0; i < App.ShoppingCartList.size(); i++) {
                countshoppingCart += App.ShoppingCartList.get(i).getNum();
                countmoney = PublicClass.DoubleAdd(countmoney, App.ShoppingCartList.get(i).getTotal());
            }
            tv_countNum.setText(String.valueOf(countshoppingCart));
            tv_countmoney.setText("¥ " + String.format("%.1f", countmoney));
            tv_countmoney.setTextColor(Color.parseColor("#ffffff"));
            tv_countmoney.setTextSize(18);
            iv_shopping.setImageResource(R.mipmap.pointlist_shoppingcard_y);
            tv_countNum.setVisibility(View.VISIBLE);
            bt_Submit.setVisibility(View.VISIBLE);
        } else {
            // An empty cart hides submit and the count badge and shows grey placeholder text; the
            // text size is not reset, so it keeps the last size set.
            bt_Submit.setVisibility(View.GONE);
            tv_countNum.setVisibility(View.GONE);
            tv_countmoney.setText("当前购物车为空");
            tv_countmoney.setTextColor(Color.parseColor("#666666"));
            iv_shopping.setImageResource(R.mipmap.pointlist_shoppingcard_n);
        }
    }

    /**
     * Dialog购物车绑定
     */
    public static void DialogBindShoppingCard() {
        // Same computation as BindShoppingCard, written into the dialog's views, which exist only
        // after showBottomDialog has assigned them.
        if (App.ShoppingCartList.size() > 0) {
            double countmoney = 0;
            int countshoppingCart = 0;
            for (int i = 0; i < App.ShoppingCartList.size(); i++) {
                countshoppingCart += App.ShoppingCartList.get(i).getNum();
                countmoney = PublicClass.DoubleAdd(countmoney, App.ShoppingCartList.get(i).getTotal());
            }
            dialog_tv_countNum.setText(String.valueOf(countshoppingCart));
            dialog_tv_countmoney.setText("¥ " + String.format("%.1f", countmoney));
            dialog_tv_countmoney.setTextColor(Color.parseColor("#ffffff"));
            dialog_tv_countmoney.setTextSize(18);
            dialog_iv_shopping.setImageResource(R.mipmap.pointlist_shoppingcard_y);
            dialog_tv_countNum.setVisibility(View.VISIBLE);
            dialog_bt_Submit.setVisibility(View.VISIBLE);
        } else {
            dialog_bt_Submit.setVisibility(View.GONE);
            dialog_tv_countNum.setVisibility(View.GONE);
            dialog_tv_countmoney.setText("当前购物车为空");
            dialog_tv_countmoney.setTextColor(Color.parseColor("#666666"));
            dialog_iv_shopping.setImageResource(R.mipmap.pointlist_shoppingcard_n);
        }
    }


    /**
     * dialog购物车
     */
    private void showBottomDialog() {
        //1、使用Dialog、设置style
        dialog = new Dialog(this, R.style.MyDialogStyleBottom);
        //2、设置布局
        View view = View.inflate(this, R.layout.activity_pointlist_bottom_menu, null);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        //设置弹出位置
        window.setGravity(Gravity.BOTTOM);
        //设置弹出动画
        window.setWindowAnimations(R.style.AnimBottom);
        //设置对话框大小
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setAttributes(attributes);
        // The dialog is shown first, and all the lookups below go through dialog.findViewById on
        // its inflated layout.
        dialog.show();

        RecyclerView recycler_shoppingcart = (RecyclerView) dialog.findViewById(R.id.recycler_shoppingcart);
        dialog_tv_countmoney = (TextView) dialog.findViewById(R.id.tv_countmoney);
        dialog_tv_countNum = (TextView) dialog.findViewById(R.id.tv_countNum);
        dialog_iv_shopping = (ImageView) dialog.findViewById(R.id.iv_shopping);

        dialog_bt_Submit = (Button) dialog.findViewById(R.id.bt_Submit);

        // Same print preparation as the main button, but the event is posted only when
        // App.printIsRun is false. Otherwise a retry-later toast appears and this button can be
        // tapped again.
        dialog_bt_Submit.setOnClickListener(v -> {
            if (App.ShoppingCartList.size() > 0) {
                //点击之后就，置为不可点击
                dialog_bt_Submit.setClickable(false);
                App.ClearPrinter();
                App.PrintShoppingCartList.addAll(App.ShoppingCartList); //打印购物车数据
                App.PrintUpOrderCode = "";
                App.PrinterOrderType = 1;//成单类型
                PublicClass.GetNO(); //生成订单号
                if (!App.printIsRun) {
                    EventBus.getDefault().post(new PrintInfoEvent(new PrintInfo(App.PrintShoppingCartList, App.PrintOrderNo, App.PrintOrderTime
                            , "", "", "", App.PrintCountPayMoney, App.PrintPayType, App.PrintRemark, App.PrinterOrderType, "", App.PrintAccessCode, App.PrintCountYh, App.PrintUpOrderCode), PrintWorker.CREATE_ORDER));
                    // After a successful post, WinClose dismisses the dialog and refreshes the
                    // menu and the summary.
                    WinClose();
                } else {
                    dialog_bt_Submit.setClickable(true);
                    PublicClass.MyToast(this, "操作太频，请稍后提交");
                }

            } else PublicClass.MyToast(ct, "购物车为空");
        });
        // Run only after the dialog fields above are assigned; earlier it would reach null views.
        DialogBindShoppingCard();

        // The adapter is given App.ShoppingCartList itself, not a copy.
        ShoppingCartAdapter adapter = new ShoppingCartAdapter(this, App.ShoppingCartList);
        recycler_shoppingcart.setLayoutManager(new LinearLayoutManager(this));
        recycler_shoppingcart.setAdapter(adapter);
        dialog.findViewById(R.id.tv_close).setOnClickListener(v -> WinClose());

        dialog.findViewById(R.id.tv_clear_shoppingcart).setOnClickListener(v -> {
            // Empties the shared cart; WinClose then redraws the summary in its empty state.
            App.ShoppingCartList.clear();
            WinClose();
        });
    }

    /**
     * Dismisses the bottom dialog if one was ever created, then refetches the menu and redraws the
     * cart summary. It relies on ct and the static views set in onCreate.
     */
    public static void WinClose() {
        if (dialog != null) {
            dialog.dismiss();
        }

        //刷新左右侧列表
        bindata();
        BindShoppingCard();
    }

    /**
     * 每次页面跳转操作后，都会调用，常用于刷新页面
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after ReLoad has been set; an ordinary resume leaves the button lock and the
        // lists as they are.
        if (ReLoad) {
            bt_Submit.setClickable(true);
            ReLoad = false;
            bindata();
            BindShoppingCard();
        }
    }


    @Override
    protected void busEvent(BaseEvent event) {
        // CHANGE_STORE refreshes the login info through getLoginInfo; print completion re-enables
        // the main submit button that was locked on click.
        if (event.getParams() == EventConstants.CHANGE_STORE.ordinal()) {
            getLoginInfo();
        } else if (event.getParams() == EventConstants.CREATE_ORDER_PRINT_COMPLETE.ordinal()) {
            bt_Submit.setClickable(true);
        }
    }
}
