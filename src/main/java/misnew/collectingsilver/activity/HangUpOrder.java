/*
 * Lists held orders saved locally under the Hawk key "HangUpOrder". BindData reads that list each
 * time and either fills the RecyclerView or shows the empty placeholder. It runs on create, on
 * pull-to-refresh and when the placeholder image is tapped. No network call is made.
 */
package misnew.collectingsilver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import java.util.List;

import misnew.collectingsilver.Adapter.HangUpOrderAdapter;
import misnew.collectingsilver.R;
import misnew.collectingsilver.app.App;

public class HangUpOrder extends Activity {
    private RecyclerView recycler_order;
    private SwipeRefreshLayout swipe_refresh_layout;
    private HangUpOrderAdapter adapter;

    private LinearLayout ll_nothing;
    private ImageView iv_nothing;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_hanguporder);


        // finish() does not end onCreate, so init and BindData still run after the login screen is
        // started.
        if(!App.IsLogin()){
            Intent intent=new Intent();
            intent.setClass(HangUpOrder.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }

        init();
        BindData();
    }

    private void init(){
        TextView tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setText("挂单");
        recycler_order=(RecyclerView)findViewById(R.id.recycler_order);

        swipe_refresh_layout=(SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // BindData reads local storage synchronously, so the spinner can be cleared
                // straight after it.
                BindData();
                swipe_refresh_layout.setRefreshing(false);
            }
        });
        ll_nothing=(LinearLayout)findViewById(R.id.ll_nothing);
        iv_nothing=(ImageView)findViewById(R.id.iv_nothing);
        // While the list is empty the refresh layout is hidden, so tapping this image is the only
        // way to reload.
        iv_nothing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BindData();
            }
        });

    }

    private void BindData(){
        // A missing key, a null list and an empty list all show the placeholder and hide the list.
        if(Hawk.contains("HangUpOrder")){
            // The stored value is taken as a raw List, with no check on its element type.
            List list=Hawk.get("HangUpOrder");
            if(list!=null&&list.size()>0){
                ll_nothing.setVisibility(View.GONE);
                swipe_refresh_layout.setVisibility(View.VISIBLE);
                // The first load creates the adapter and layout manager. Later loads hand the new
                // list to the existing adapter and redraw it.
                if(adapter==null){
                    adapter=new HangUpOrderAdapter(this,list);
                    recycler_order.setLayoutManager(new LinearLayoutManager(this));
                    recycler_order.setAdapter(adapter);
                }else{
                    adapter.ChangeData(list);
                    adapter.notifyDataSetChanged();
                }
            }else{
                ll_nothing.setVisibility(View.VISIBLE);
                swipe_refresh_layout.setVisibility(View.GONE);
            }
        }else{
            ll_nothing.setVisibility(View.VISIBLE);
            swipe_refresh_layout.setVisibility(View.GONE);
        }

    }
}
