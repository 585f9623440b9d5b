/*
 * Shows a full-screen popup for switching the current store. The constructor reads the saved login
 * from Hawk, finds the views, wires the two buttons and fills a list with the login's stores,
 * preselecting the current one. Tapping a row only changes the local selection. Confirming sends
 * it through PublicSubscribe.posDefaultStore, and only a successful reply writes the new store
 * into the saved login, posts a CHANGE_STORE BaseEvent and closes the popup.
 */
package misnew.collectingsilver.Ui.dialog;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.pridania.android.network.subscribe.PublicSubscribe;
import com.pridania.android.network.utils.OnSuccessAndFaultListener;
import com.pridania.android.network.utils.OnSuccessAndFaultSub;
import com.orhanobut.hawk.Hawk;

import misnew.collectingsilver.Adapter.StoreAdapter;
import misnew.collectingsilver.Model.LoginModel;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Ui.divider.DividerItemDecoration;
import misnew.collectingsilver.Utils.PublicClass;
import misnew.collectingsilver.config.EventConstants;
import misnew.collectingsilver.event.BaseEvent;

import org.greenrobot.eventbus.EventBus;

import razerdp.basepopup.BasePopupWindow;

public class ChangeStorePopup extends BasePopupWindow implements View.OnClickListener {

    private TextView tvCancel;
    private TextView tvOk;
    private RecyclerView recyclerView;
    StoreAdapter storeAdapter;
    LoginModel.StoreInfoBean storeInfoBean;
    /**
     * Login snapshot taken at construction; postInfo reads the token and user id from it.
     */
    LoginModel loginInfo = null;

    Activity mActivity;
    public ChangeStorePopup(Activity activity) {
        super(activity);
        setPopupWindowFullScreen(true);
        setAllowDismissWhenTouchOutside(true);
        mActivity = activity;
        loginInfo = Hawk.get("loginInfo", null);
        // Views must be assigned first, since bindEvent and bindData use them.
        assignViews();
        bindEvent();
        bindData();
    }

    private void assignViews() {
        tvCancel = findViewById(R.id.tv_cancel);
        tvOk = findViewById(R.id.tv_ok);
        recyclerView = findViewById(R.id.recyclerView);
    }

    private void bindEvent() {
        setViewClickListener(this, tvCancel);
        setViewClickListener(this, tvOk);
    }


    private void bindData() {
        recyclerView.setLayoutManager(getLayoutManager());
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL,
                ContextCompat.getDrawable(getContext(), R.drawable.divider_common)));
        // This local copy shadows the field; the click lambda captures it to map a row position
        // back to its store.
        LoginModel loginInfo = Hawk.get("loginInfo", null);
        if (loginInfo != null && loginInfo.getStoreList() != null && !loginInfo.getStoreList().isEmpty()) {
            storeInfoBean = loginInfo.getStoreInfo();
            storeAdapter = new StoreAdapter(storeInfoBean, loginInfo.getStoreList());
            recyclerView.setAdapter(storeAdapter);
            storeAdapter.setOnItemClickListener((adapter, view, position) -> {

                storeInfoBean = loginInfo.getStoreList().get(position);
                // Only the adapter's checked mark and storeInfoBean change here; nothing is sent
                // until OK is pressed.
                storeAdapter.setChecked(storeInfoBean);
            });
        } else {
            // With no saved login or an empty store list, a toast says there is only one store and
            // the popup closes at once.
            PublicClass.MyToast(mActivity, "只有一个门店，不需要切换");
            dismiss();
        }
    }

    private void postInfo() {


        OnSuccessAndFaultListener listener = new OnSuccessAndFaultListener() {
            @Override
            public void onSuccess(String result) {
                // The login is re-read from Hawk so that only its store info is replaced before it
                // is saved again.
                LoginModel storedLoginInfo = Hawk.get("loginInfo", null);
                if (storedLoginInfo != null) {
                    storedLoginInfo.setStoreInfo(storeInfoBean);
                    Hawk.put("loginInfo", storedLoginInfo);
                    EventBus.getDefault().post(new BaseEvent(EventConstants.CHANGE_STORE.ordinal()));
                }
                dismiss();
            }

            @Override
            public void onFault(int code, String msg, String responseBody) {
                // Falls back to a generic submit-failed toast when no message comes back; the
                // popup stays open.
                if (msg.isEmpty()) {
                    PublicClass.MyToast(mActivity, "提交失败");
                } else {
                    PublicClass.MyToast(mActivity, msg);
                }
            }
        };


        // Any exception while building the request, such as from a null login, is only logged, so
        // the popup neither closes nor shows a toast.
        try {
            PublicSubscribe.posDefaultStore(new OnSuccessAndFaultSub(listener), loginInfo.getToken(), storeInfoBean.getStoreId(), loginInfo.getUserInfo().getUserId());
        } catch (Exception e) {
            Log.d("ChangeStorePopup", e.toString());
        }

    }


    private LinearLayoutManager getLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setAutoMeasureEnabled(true);
        return layoutManager;
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.dialog_change_store);
    }


    @Override
    protected Animation onCreateShowAnimation() {
        // Slides the popup vertically from offset 1 to 0 over 500 ms; dismissal runs the reverse.
        return getTranslateVerticalAnimation(1, 0, 500);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return getTranslateVerticalAnimation(0, 1, 500);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            // postInfo dismisses only on success, whereas cancel closes without any request.
            case R.id.tv_ok:
                postInfo();
                break;
            default:
                break;
        }
    }
}
