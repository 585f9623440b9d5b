// Small replacement for MagicIndicator's LinePagerIndicator
// (net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator), written from the
// app's calls: a rounded line along the bottom, under the current title, that slides as the pager scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.Arrays;
import java.util.List;

/**
 * Mode 1 draws the same full-title-width line as any mode other than 2 here, unlike the library,
 * where mode 1 fits the line to the width of the title's content.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    /** Mode 2: the line has the width given by setLineWidth; any other mode: the width of the title. */
    private static final int MODE_EXACTLY = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mLineHeight;
    private int mMode;
    private float mLineWidth;
    private float mRoundRadius;
    private List<Integer> mColors;
    private List<View> mTitleViews;
    private int mPosition;
    private float mPositionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
    }

    /** One colour per page, repeated when there are fewer colours than pages. */
    public void setColors(Integer... colors) {
        mColors = Arrays.asList(colors);
    }

    @Override
    public void onPageScrolled(List<View> titleViews, int position, float positionOffset) {
        mTitleViews = titleViews;
        mPosition = position;
        mPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTitleViews == null || mTitleViews.isEmpty() || mColors == null || mColors.isEmpty()) {
            return;
        }
        int current = Math.min(Math.max(mPosition, 0), mTitleViews.size() - 1);
        int next = Math.min(current + 1, mTitleViews.size() - 1);
        float left = lerp(lineLeft(mTitleViews.get(current)), lineLeft(mTitleViews.get(next)));
        float right = lerp(lineRight(mTitleViews.get(current)), lineRight(mTitleViews.get(next)));
        // The line takes the current page's colour alone, with no blending toward the next page's
        // colour as the pager scrolls, which the library's LinePagerIndicator does.
        mPaint.setColor(mColors.get(current % mColors.size()));
        mRect.set(left, getHeight() - mLineHeight, right, getHeight());
        canvas.drawRoundRect(mRect, mRoundRadius, mRoundRadius, mPaint);
    }

    private float lerp(float from, float to) {
        return from + (to - from) * mPositionOffset;
    }

    private float lineLeft(View title) {
        if (mMode == MODE_EXACTLY) {
            return (title.getLeft() + title.getRight()) / 2f - mLineWidth / 2f;
        }
        return title.getLeft();
    }

    private float lineRight(View title) {
        if (mMode == MODE_EXACTLY) {
            return (title.getLeft() + title.getRight()) / 2f + mLineWidth / 2f;
        }
        return title.getRight();
    }
}
