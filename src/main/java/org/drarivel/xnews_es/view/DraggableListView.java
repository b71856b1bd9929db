/*
 * A drag starts in onInterceptTouchEvent: a touch-down inside the grabber of a visible row, with a
 * DropListener set, records the row, its position and the start y, tints the row and takes the
 * gesture. onTouchEvent then moves the row with the finger. On up or cancel it puts the row back
 * in place with its background. Only on up does it find the row under the finger and call drop
 * with both adapter positions; reordering the data is left to the listener.
 */
package org.drarivel.xnews_es.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.drarivel.xnews_es.R;

/**
 * A list whose rows are dragged by their grabber view (the grabber attribute, a view id; without
 * it the whole row) and dropped on another row, which hands both adapter positions to the
 * DropListener.
 */
public class DraggableListView extends ListView {

	public interface DropListener {
		public void drop(int from, int to);
	}

	private DropListener dropListener;
	private int grabberId;
	private int dragndropBackground;
	// the row being dragged, null when no drag runs
	private View dragView;
	private Drawable dragViewBackground;
	private int dragFrom;
	private float dragStartY;

	public DraggableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DraggableListView);
		// 0 means no grabber attribute, so the whole row grabs.
		grabberId = a.getResourceId(R.styleable.DraggableListView_grabber, 0);
		// Tint of the dragged row, transparent by default.
		dragndropBackground = a.getColor(R.styleable.DraggableListView_dragndrop_background, Color.TRANSPARENT);
		a.recycle();
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && dropListener != null) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				// pointToPosition gives an adapter position, while getChildAt counts from the
				// first visible row: position 12 with row 10 first visible is child 2.
				View row = getChildAt(position - getFirstVisiblePosition());
				View grabber = grabberId == 0 ? row : row.findViewById(grabberId);
				if (grabber != null) {
					Rect rect = new Rect(0, 0, grabber.getWidth(), grabber.getHeight());
					// The grabber's bounds are turned into list coordinates so they can be
					// compared with the touch point.
					offsetDescendantRectToMyCoords(grabber, rect);
					if (rect.contains(x, y)) {
						dragView = row;
						dragViewBackground = row.getBackground();
						row.setBackgroundColor(dragndropBackground);
						dragFrom = position;
						dragStartY = ev.getY();
						// Returning true sends the rest of the gesture to onTouchEvent.
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragView == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// the row follows the finger
			dragView.setTranslationY(ev.getY() - dragStartY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragView.setTranslationY(0);
			dragView.setBackground(dragViewBackground);
			dragView = null;
			// Cancel ends the drag without calling drop.
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				// The row whose bottom is first below the finger; below every row, the last one.
				int to = getLastVisiblePosition();
				for (int i = 0; i < getChildCount(); i++) {
					if (ev.getY() < getChildAt(i).getBottom()) {
						to = getFirstVisiblePosition() + i;
						break;
					}
				}
				// dropListener is not null here, since a drag only starts with one set; from and
				// to may be equal.
				dropListener.drop(dragFrom, to);
			}
			break;
		}
		return true;
	}
}
