/*
 * A RelativeLayout that asks a photo tab activity to refresh its photos each time an animation on
 * the layout ends; until that activity is set, animations end with no refresh.
 */
package org.drarivel.xnews_es.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import org.drarivel.xnews_es.activity.tab.PhotoTabActivity;

public class FlipperRL extends RelativeLayout {
	
	/**
	 * Stays null until setPhotoTabActivity is called; it can be reset to null later.
	 */
	private PhotoTabActivity photoTabActivity;

	public FlipperRL(Context context) {
		super(context);
	}

	public FlipperRL(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FlipperRL(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPhotoTabActivity(PhotoTabActivity photoTabActivity) {
		this.photoTabActivity = photoTabActivity;
	}

	// Once this view's animation ends, the photo tab starts its refresh task
	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		if (photoTabActivity != null) {
			photoTabActivity.fireRefreshPhotoTask();
		}
	}
	
}
