// Small replacement for MagicIndicator's IPagerIndicator
// (net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator), written from the app's
// calls: the mark (a View laid over the titles) that follows the pager's position.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

public interface IPagerIndicator {

    /** The pager shows the page at position, scrolled by positionOffset (0..1) towards the next one. */
    void onPageScrolled(List<View> titleViews, int position, float positionOffset);
}
