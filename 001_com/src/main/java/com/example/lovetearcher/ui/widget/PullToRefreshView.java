/*
 * A vertical LinearLayout whose first child must be a ScrollView; a footer is inflated and added
 * after that child. onInterceptTouchEvent takes the gesture only for an upward move while the
 * ScrollView can't scroll further down. onTouchEvent then shows the footer, switches its text once
 * the pull passes 60dp, and on release either calls the listener and stays refreshing or hides the
 * footer. While refreshing, no gesture is taken until onFooterRefreshComplete clears the flag and
 * hides the footer.
 */
package com.example.lovetearcher.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garbevan.date.R;

/**
 * Holds a ScrollView. Pulling up past its end shows the footer; let go far enough, the footer
 * stays and tells the listener to load more, until onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {
	private ScrollView mScrollView;
	private View mFooterView;
	private TextView mFooterText;
	private boolean mEnableRefresh;
	private boolean mRefreshing;
	private float mStartY;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read after inflation, so the ScrollView must be declared as the first child in the
		// layout.
		mScrollView = (ScrollView) getChildAt(0);
		// The footer is added last, so it always sits below the ScrollView as the final child.
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterView.setVisibility(GONE);
		addView(mFooterView);
	}

	public void setEnableRefresh(boolean enable) {
		mEnableRefresh = enable;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public void onFooterRefreshComplete() {
		mRefreshing = false;
		mFooterView.setVisibility(GONE);
	}

	private int pullDistance() {
		// 60dp in pixels. At density 2.0 the pull must pass 120 pixels.
		return (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The down point is kept because every pull distance is measured from it, both here
			// and in onTouchEvent.
			mStartY = event.getY();
		}
		// Only upward moves, where y is below the start, made while the ScrollView is at its end
		// are taken. With refresh off or already running, every event stays with the child.
		return mEnableRefresh && !mRefreshing && event.getAction() == MotionEvent.ACTION_MOVE && event.getY() < mStartY
				&& !mScrollView.canScrollVertically(1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEnableRefresh || mRefreshing) {
			// Returning false refuses the gesture, so no further events of it come to this view.
			return false;
		}
		// The distance is the start y minus the current y. A pull from 400 up to 100 is 300
		// pixels, which counts as far at any density up to 5.
		boolean far = mStartY - event.getY() > pullDistance();
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			mFooterView.setVisibility(VISIBLE);
			mFooterText.setText(far ? R.string.pull_to_refresh_footer_release_label : R.string.pull_to_refresh_footer_pull_label);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Without a listener, a far release hides the footer just like a short one.
			if (far && mOnFooterRefreshListener != null) {
				mRefreshing = true;
				mFooterText.setText(R.string.pull_to_refresh_footer_refreshing_label);
				mOnFooterRefreshListener.onFooterRefresh(this);
			} else {
				mFooterView.setVisibility(GONE);
			}
		}
		return true;
	}
}
