/*
 * Passes on every scroll position change, after HorizontalScrollView has handled it, with the new
 * and old offsets. Setting a listener replaces the previous one, and null stops the calls.
 */
package org.drarivel.xnews_es.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

// A horizontal scroll view that reports each scroll to its OnHSVScrollListener
public class CustomHSV extends HorizontalScrollView {

	private OnHSVScrollListener onScrollListener;

	public CustomHSV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnHSVScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
