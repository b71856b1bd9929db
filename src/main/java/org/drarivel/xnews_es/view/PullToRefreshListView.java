/*
 * Adds the header row in the constructor and drives it through three states with setState.
 * setState records the state and sets the header's top padding, its label, and whether the arrow
 * image or the progress shows. onInterceptTouchEvent records where each touch starts, and
 * onTouchEvent turns a downward drag from that point into header padding while the first row is
 * visible. On release, onTouchEvent either starts a refresh or closes the header. While
 * REFRESHING, touches only scroll the list until onRefreshComplete closes the header again.
 */
package org.drarivel.xnews_es.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.drarivel.xnews_es.R;

/**
 * A list whose first row is a header hidden by a negative top padding (PULL_TO_REFRESH_START_PADDING).
 * Pulling the list down from its top opens the header; once its padding reaches
 * PULL_TO_REFRESH_STOP_PADDING, releasing calls onRefresh() and the header stays open until
 * onRefreshComplete().
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private OnRefreshListener onRefreshListener;
	private View header;
	private View image;
	private View progress;
	private TextView text;
	/**
	 * Both are top paddings in pixels, read from integer resources.
	 */
	private int startPadding;
	private int stopPadding;
	private int state;
	// Where the pull is measured from: the touch-down point, or the last point before the list
	// reached its top.
	private float pullStartY;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with the list as parent for its layout params but not attached, as
		// addHeaderView attaches it.
		View row = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		header = row.findViewById(R.id.pull_to_refresh_header);
		image = row.findViewById(R.id.pull_to_refresh_image);
		progress = row.findViewById(R.id.pull_to_refresh_progress);
		text = (TextView) row.findViewById(R.id.pull_to_refresh_text);
		startPadding = getResources().getInteger(R.integer.PULL_TO_REFRESH_START_PADDING);
		stopPadding = getResources().getInteger(R.integer.PULL_TO_REFRESH_STOP_PADDING);
		// Not selectable, so a click on the header never reaches the item click listener.
		addHeaderView(row, null, false);
		setState(PULL_TO_REFRESH, startPadding);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		setState(PULL_TO_REFRESH, startPadding);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch-down passes here, also one that a row or the footer takes.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			pullStartY = ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (getFirstVisiblePosition() > 0) {
					// While the first row is out of view, the start follows the finger, so the
					// pull counts only from where the top was reached.
					pullStartY = ev.getY();
				} else {
					// Halved, so the header opens slower than the finger moves.
					int padding = Math.max(startPadding, startPadding + (int) (ev.getY() - pullStartY) / 2);
					setState(padding >= stopPadding ? RELEASE_TO_REFRESH : PULL_TO_REFRESH, padding);
				}
				break;
			case MotionEvent.ACTION_UP:
				// Only a pull that reached stopPadding starts a refresh, and the header then stays
				// at stopPadding.
				if (state == RELEASE_TO_REFRESH) {
					setState(REFRESHING, stopPadding);
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh();
					}
					break;
				}
				// a shorter pull falls back
			case MotionEvent.ACTION_CANCEL:
				setState(PULL_TO_REFRESH, startPadding);
				break;
			}
		}
		// The list still scrolls with every touch, also during a pull or a refresh.
		return super.onTouchEvent(ev);
	}

	private void setState(int state, int topPadding) {
		this.state = state;
		// Only the top padding changes; the other sides keep what the layout set.
		header.setPadding(header.getPaddingLeft(), topPadding, header.getPaddingRight(), header.getPaddingBottom());
		text.setText(state == REFRESHING ? R.string.pull_to_refresh_refreshing_label
				: state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label
				: R.string.pull_to_refresh_pull_label);
		image.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		progress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
	}
}
