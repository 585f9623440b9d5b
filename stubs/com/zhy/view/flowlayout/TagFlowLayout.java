// Small replacement for hongyang's TagFlowLayout (com.zhy.view.flowlayout.TagFlowLayout), written from the
// app's calls: a FlowLayout of tags made by a TagAdapter. Each tag view sits in a checkable container (the
// child of this layout) and takes its state (android:state_checked); a click on the container checks or
// unchecks the tag. The max_select attribute caps the checked tags: 1 moves the check to the clicked tag, a
// larger number ignores clicks past it, -1 (the default) has no cap.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import misnew.collectingsilver.R;

public class TagFlowLayout extends FlowLayout {

    private final int mSelectedMax;
    private final Set<Integer> mSelectedView = new TreeSet<>();
    private TagAdapter mTagAdapter;
    private OnSelectListener mOnSelectListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        mSelectedMax = ta.getInt(R.styleable.TagFlowLayout_max_select, -1);
        ta.recycle();
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        if (mTagAdapter != null) {
            mTagAdapter.attach(null);
        }
        mTagAdapter = adapter;
        adapter.attach(this);
        removeAllViews();
        mSelectedView.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            TagView container = new TagView(getContext());
            ViewGroup.LayoutParams lp = tagView.getLayoutParams();
            container.setLayoutParams(lp instanceof MarginLayoutParams
                    ? new MarginLayoutParams((MarginLayoutParams) lp) : generateDefaultLayoutParams());
            tagView.setDuplicateParentStateEnabled(true);
            container.addView(tagView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            final int position = i;
            container.setOnClickListener(v -> onTagClick(position));
            addView(container);
        }
        checkPreset();
    }

    /** The positions of the checked tags; empty when none is checked or there is no adapter. */
    public Set<Integer> getSelectedList() {
        return new HashSet<>(mSelectedView);
    }

    /** Makes the adapter's preset the checked tags. */
    void checkPreset() {
        mSelectedView.clear();
        for (Object pos : mTagAdapter.getPreCheckedList()) {
            int position = (Integer) pos;
            if (position >= 0 && position < getChildCount()) {
                mSelectedView.add(position);
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            ((TagView) getChildAt(i)).setChecked(mSelectedView.contains(i));
        }
    }

    private void onTagClick(int position) {
        TagView tag = (TagView) getChildAt(position);
        if (tag.isChecked()) {
            tag.setChecked(false);
            mSelectedView.remove(position);
        } else if (mSelectedMax == 1 && mSelectedView.size() == 1) {
            int previous = mSelectedView.iterator().next();
            ((TagView) getChildAt(previous)).setChecked(false);
            mSelectedView.clear();
            tag.setChecked(true);
            mSelectedView.add(position);
        } else if (mSelectedMax > 0 && mSelectedView.size() >= mSelectedMax) {
            return;
        } else {
            tag.setChecked(true);
            mSelectedView.add(position);
        }
        if (mOnSelectListener != null) {
            mOnSelectListener.onSelected(new HashSet<>(mSelectedView));
        }
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    /** The checkable container of one tag view. */
    private static class TagView extends FrameLayout implements Checkable {

        private static final int[] CHECK_STATE = {android.R.attr.state_checked};

        private boolean mChecked;

        TagView(Context context) {
            super(context);
        }

        @Override
        public void setChecked(boolean checked) {
            if (mChecked != checked) {
                mChecked = checked;
                refreshDrawableState();
            }
        }

        @Override
        public boolean isChecked() {
            return mChecked;
        }

        @Override
        public void toggle() {
            setChecked(!mChecked);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            int[] states = super.onCreateDrawableState(extraSpace + 1);
            if (mChecked) {
                mergeDrawableStates(states, CHECK_STATE);
            }
            return states;
        }
    }
}
