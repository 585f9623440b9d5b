/*
 * Builds the order-lookup screen: a ViewPager holding three OrderListFragment pages and a
 * MagicIndicator tab bar kept in step with it. onCreateView only finds the views.
 * onActivityCreated then builds the page list, hands it to both the pager adapter and the
 * navigator adapter, and binds the tab bar to the pager. The order returned by getPages therefore
 * sets both the tab titles and the fragments. The pages differ only by the request type string
 * placed in each one's arguments bundle.
 */
package misnew.collectingsilver.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import misnew.collectingsilver.R;
import misnew.collectingsilver.Utils.PublicClass;
import misnew.collectingsilver.Utils.navigation.PageInfo;
import misnew.collectingsilver.Utils.navigation.PagerTitleView;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class FindOrderFragment extends BaseFragment {

    private MagicIndicator tab;
    private TextView tv_title;
    private ViewPager baseViewPager;
    private CommonNavigator mCommonNavigator;
    /**
     * Filled in onActivityCreated and read by both adapters; index i of the array is tab i and
     * page i.
     */
    protected PageInfo[] mPageInfos;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root
        // view.
        View view = inflater.inflate(R.layout.fragment_findorder_layout, null);
        tab = view.findViewById(R.id.tab);
        baseViewPager = view.findViewById(R.id.base_viewPager);
        tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("查单");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPageInfos = getPages();
        // With the limit equal to the page count (3), every page stays alive when switching tabs
        // instead of being rebuilt.
        baseViewPager.setOffscreenPageLimit(mPageInfos.length);
        baseViewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), mPageInfos));
        mCommonNavigator = new CommonNavigator(getContext());
        // Adjust mode makes the titles share the bar's width instead of scrolling.
        mCommonNavigator.setAdjustMode(true);
        mCommonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mPageInfos.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                PagerTitleView titleView = new PagerTitleView(context);
                titleView.setText(mPageInfos[index].title);
                titleView.setNormalColor(ContextCompat.getColor(context, R.color.order_noselet));
                titleView.setSelectedColor(ContextCompat.getColor(context, R.color.point_indicator));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baseViewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                // Sizes are given in dp and converted to pixels: a 20dp line with 1dp rounded
                // ends.
                indicator.setLineWidth(PublicClass.dp2px(getContext(), 20.0F));
                indicator.setRoundRadius(PublicClass.dp2px(getContext(), 1.0F));
                indicator.setColors(ContextCompat.getColor(context, R.color.point_indicator));
                return indicator;
            }
        });
        tab.setNavigator(mCommonNavigator);
        // bind forwards the pager's scroll and selection changes to the tab bar, so the indicator
        // follows swipes as well as taps.
        ViewPagerHelper.bind(tab, baseViewPager);
        baseViewPager.setCurrentItem(0, true);

    }
    private PageInfo[] getPages(){
        // Page i gets request type i+1; for example the second title, index 1, is created with
        // "2". Reordering titles without reordering the bundles would mismatch them.
        String[] titles = new String[]{"店员开单","堂食订单","外卖订单"};
        //注意顺序要和标题对应
        return new PageInfo[]{
                new PageInfo(titles[0], OrderListFragment.class, this.getBundle("1")),
                new PageInfo(titles[1], OrderListFragment.class, this.getBundle("2")),
                new PageInfo(titles[2], OrderListFragment.class, this.getBundle("3"))
        };
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }
    /**
     * Wraps a request type under "BUNDLE_KEY_REQUEST_TYPE" in a new bundle that becomes one page
     * fragment's arguments.
     */
    private Bundle getBundle(String value){
        Bundle runtimeArgs = new Bundle();
        runtimeArgs.putString("BUNDLE_KEY_REQUEST_TYPE", value);
        return runtimeArgs;
    }

    /**
     * Creates each page fragment from its PageInfo when the pager first needs it; the fragments
     * live in the child fragment manager passed in.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        private Fragment mCurFragment;
        private PageInfo[] mInfoList;
        public ViewPagerAdapter(FragmentManager fm, PageInfo[] infoList) {
            super(fm);
            this.mInfoList = infoList;
        }
        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            super.setPrimaryItem(container, position, object);
            if (object instanceof Fragment) {
                // Records whichever fragment the pager currently treats as primary.
                mCurFragment = (Fragment) object;
            }
        }

        @Override
        public Fragment getItem(int position) {
            PageInfo info = mInfoList[position];
            // instantiate creates the fragment class by name and attaches info.args, so each page
            // receives its own bundle.
            return Fragment.instantiate(FindOrderFragment.this.getContext(),info.fragmentClass.getName(), info.args);
        }

        @Override
        public int getCount() {
            return mInfoList.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mInfoList[position].title;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE reports every item as moved when notifyDataSetChanged is called, so
            // the pager drops and re-adds its pages.
            return POSITION_NONE;
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
