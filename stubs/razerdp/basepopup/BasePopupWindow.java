// Small replacement for razerdp BasePopup 2.x (razerdp.basepopup.BasePopupWindow), written from the app's calls:
// a full-screen android.widget.PopupWindow with a dimmed background, shown over the activity's decor view. The
// content view comes from onCreateContentView() in the constructor and sits in the middle, or where the root
// of its layout asks with android:layout_gravity; it plays the subclass's show and dismiss animations.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {

    private static final int DIM_COLOR = 0x80000000;
    private static final int DEFAULT_ANIMATION_MILLIS = 300;

    private final Context mContext;
    private final FrameLayout mContainer;
    private final View mContentView;
    private final PopupWindow mPopupWindow;
    private final Animation mShowAnimation;
    private final Animation mDismissAnimation;
    private boolean mAllowDismissWhenTouchOutside = true;
    private boolean mDismissing;

    public BasePopupWindow(Context context) {
        mContext = context;
        mContainer = new FrameLayout(context);
        mContainer.setBackgroundColor(DIM_COLOR);
        mContainer.setOnClickListener(v -> {
            if (mAllowDismissWhenTouchOutside) {
                dismiss();
            }
        });
        mContentView = onCreateContentView();
        if (mContentView != null) {
            // A click on the content must not reach the dimmed background behind it.
            mContentView.setClickable(true);
            ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
            FrameLayout.LayoutParams params = lp instanceof FrameLayout.LayoutParams
                    ? (FrameLayout.LayoutParams) lp
                    : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (params.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
                params.gravity = Gravity.CENTER;
            }
            mContainer.addView(mContentView, params);
        }
        mShowAnimation = onCreateShowAnimation();
        mDismissAnimation = onCreateDismissAnimation();
        mPopupWindow = new PopupWindow(mContainer, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
    }

    public abstract View onCreateContentView();

    protected abstract Animation onCreateShowAnimation();

    protected abstract Animation onCreateDismissAnimation();

    public View createPopupById(int layoutRes) {
        return LayoutInflater.from(mContext).inflate(layoutRes, mContainer, false);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return mContentView == null ? null : (T) mContentView.findViewById(id);
    }

    protected void setViewClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /** Full screen: the popup may also cover the status bar. */
    public BasePopupWindow setPopupWindowFullScreen(boolean fullScreen) {
        mPopupWindow.setClippingEnabled(!fullScreen);
        return this;
    }

    /** Whether a touch on the dimmed area around the content closes the popup. */
    public BasePopupWindow setAllowDismissWhenTouchOutside(boolean allow) {
        mAllowDismissWhenTouchOutside = allow;
        return this;
    }

    /** Whether the back key closes the popup: a focusable PopupWindow takes the back key and closes. */
    public BasePopupWindow setBackPressEnable(boolean enable) {
        mPopupWindow.setFocusable(enable);
        return this;
    }

    public Context getContext() {
        return mContext;
    }

    public void showPopupWindow() {
        if (mPopupWindow.isShowing()) {
            return;
        }
        mDismissing = false;
        View decor = ((Activity) mContext).getWindow().getDecorView();
        mPopupWindow.showAtLocation(decor, Gravity.NO_GRAVITY, 0, 0);
        if (mShowAnimation != null && mContentView != null) {
            mContentView.startAnimation(mShowAnimation);
        }
    }

    /**
     * Closes the popup after its dismiss animation (at once when it has none); does nothing when the popup is
     * not shown, for instance when called before showPopupWindow().
     */
    public void dismiss() {
        if (!mPopupWindow.isShowing() || mDismissing) {
            return;
        }
        if (mDismissAnimation == null || mContentView == null) {
            mPopupWindow.dismiss();
            return;
        }
        mDismissing = true;
        mDismissAnimation.setFillAfter(true);
        mContentView.startAnimation(mDismissAnimation);
        mContainer.postDelayed(() -> {
            mDismissing = false;
            mContentView.clearAnimation();
            mPopupWindow.dismiss();
        }, mDismissAnimation.getStartOffset() + mDismissAnimation.getDuration());
    }

    /** Slides vertically from start to end, both in heights of the content (1 = one height below its place). */
    protected Animation getTranslateVerticalAnimation(int start, int end, int durationMillis) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, start, Animation.RELATIVE_TO_SELF, end);
        animation.setDuration(durationMillis);
        return animation;
    }

    /** Grows from nothing to full size about the content's centre. */
    protected Animation getDefaultScaleAnimation() {
        return getDefaultScaleAnimation(true);
    }

    /** Grows about the content's centre when in, shrinks to nothing when out. */
    protected Animation getDefaultScaleAnimation(boolean in) {
        float from = in ? 0f : 1f;
        float to = in ? 1f : 0f;
        Animation animation = new ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(DEFAULT_ANIMATION_MILLIS);
        return animation;
    }
}
