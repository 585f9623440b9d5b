/*
 * Base of the tab fragments, the counterpart of BasicActivity: registered with the default
 * EventBus from onCreate to onDestroy (hidden tabs keep receiving events), with the stored login
 * record in loginInfo. Events arrive on the main thread and are passed to busEvent.
 */
package misnew.collectingsilver.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.orhanobut.hawk.Hawk;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import misnew.collectingsilver.Model.LoginModel;
import misnew.collectingsilver.event.BaseEvent;

public abstract class BaseFragment extends Fragment {

    protected LoginModel loginInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        getLoginInfo();
    }

    protected void getLoginInfo() {
        // Null when nothing is stored under "loginInfo".
        loginInfo = Hawk.get("loginInfo", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEvent event) {
        busEvent(event);
    }

    /**
     * Does nothing by default; override it to react to events.
     */
    protected void busEvent(BaseEvent event) { }
}
