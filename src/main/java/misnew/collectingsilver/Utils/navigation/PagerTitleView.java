/*
 * Pager tab title that keeps its text at size 14 whether it is selected or deselected, so
 * selecting a tab never changes its size.
 */
package misnew.collectingsilver.Utils.navigation;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class PagerTitleView extends ColorTransitionPagerTitleView implements IPagerTitleView{
    public PagerTitleView(Context context) {
        super(context);
    }

    /**
     * Both overrides replace the parent handlers without calling super.
     */
    @Override
    public void onSelected(int index, int totalCount) {
        setTextSize(14);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextSize(14);
    }
}
