// Small replacement for MagicIndicator's IPagerTitleView
// (net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView), written from the app's
// calls: a tab title (a View) that hears the pager's selection and scrolling.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** leavePercent 0 = still fully selected, 1 = fully left. */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /** enterPercent 0 = not entered at all, 1 = fully selected. */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
