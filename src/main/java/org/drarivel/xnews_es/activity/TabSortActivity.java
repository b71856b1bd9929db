/*
 * Lets the user reorder the tabs by dragging rows in a list, then reports the new order. onCreate
 * reads a comma-separated tab sequence from preferences and uses the builder parser's default when
 * the key is absent or the value is judged invalid. It splits the sequence into tablist and binds
 * it through TabsAdapter to the DraggableListView. Because the adapter works on that same list,
 * drops reorder tablist directly. The go-back button or back key joins tablist into a string and
 * sends it, with any "returntab" extra, to the handler registered under NewsReader, then finishes.
 */
package org.drarivel.xnews_es.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.drarivel.xnews_es.R;
import org.drarivel.xnews_es.application.SystemConstants;
import org.drarivel.xnews_es.view.DraggableListView;

public class TabSortActivity extends BaseActivity{

	private ImageButton imageButton_goback_tabsort;
	private DraggableListView draggableListView;
	private TabsAdapter adapter;
	private ArrayList<String> tablist;

	/**
	 * Moves by value: the first entry equal to item is removed, then item is inserted at to. For
	 * example, [a,b,c] dragged from 0 to 2 becomes [b,c] and then [b,c,a], and tablist follows
	 * because the adapter is built on it.
	 */
	private DraggableListView.DropListener onDrop = new DraggableListView.DropListener() {
		public void drop(int from, int to) {
			String item = adapter.getItem(from);

			adapter.remove(item);
			adapter.insert(item, to);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabsort);

		imageButton_goback_tabsort = (ImageButton)findViewById(R.id.imageButton_goback_tabsort);
		draggableListView = (DraggableListView)findViewById(R.id.listView_tabsort);

		// Get tabSeq
		String tabSeq;
		if (sp.contains("tabSeq")) {
			tabSeq = sp.getString("tabSeq", "");
			// String.split drops trailing empty strings, so the length is zero only for a string
			// made of nothing but commas; an empty string still yields one empty element.
			if (tabSeq.split(",").length <= 0 || !getXApplication().getBuilderParser().isTabSeqValid(tabSeq)) {
				tabSeq = getXApplication().getBuilderParser().getDefaultTabSeq();
			}
		} else {
			tabSeq = getXApplication().getBuilderParser().getDefaultTabSeq();
		}

		// finish() does not end this method, so the code below still builds the list from tabSeq.
		if (tabSeq.split(",").length <= 0) {
			finish();
		}

		tablist = new ArrayList<String>(Arrays.asList(tabSeq.split(",")));
		adapter = new TabsAdapter(tablist);
		draggableListView.setAdapter(adapter);
		draggableListView.setDropListener(onDrop);

		setListeners();
	}

	private void setListeners() {
		// 返回
		imageButton_goback_tabsort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = SystemConstants.MSG_NOTIFY_TABSEQCHANGE;
				Bundle bundle = new Bundle();
				if(getIntent().getStringExtra("returntab") != null) {
					bundle.putString("returntab", getIntent().getStringExtra("returntab"));
				}
				bundle.putString("tabSeq", getTabSeqString());
				msg.setData(bundle);
				getXApplication().sendMessage(NewsReader.class.toString(), msg);
				finish();
			}
		});

	}

	/**
	 * Joins tablist in its current order, with commas between entries and none at the end: [b,c,a]
	 * gives "b,c,a", and an empty list gives an empty string.
	 */
	private String getTabSeqString() {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < tablist.size(); i++) {
			sb.append(tablist.get(i));
			if (i < tablist.size() - 1) sb.append(",");
		}
		return sb.toString();
	}

	/**
	 * Keeps a reference to the same list the activity reorders, so each row is drawn from the
	 * current order after a drop.
	 */
	class TabsAdapter extends ArrayAdapter<String> {
		private ArrayList<String> tablist;
		public TabsAdapter(ArrayList<String> tablist) {
			super(TabSortActivity.this, R.layout.tabsort_list_item, tablist);
			this.tablist = tablist;
		}

		/**
		 * Reuses the holder stored in a recycled row's tag, and inflates and tags a new row only
		 * when convertView is null. The label is the string resource named after the tab, and the
		 * icon is the drawable named by the tab's "othersIcon" attribute.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TabSortViewHolder tabSortViewHolder = new TabSortViewHolder();
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.tabsort_list_item, parent, false);
				tabSortViewHolder.textView = (TextView) convertView.findViewById(R.id.textView_tabsort);
				tabSortViewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView_tabsort);
				convertView.setTag(tabSortViewHolder);
			} else {
				tabSortViewHolder = (TabSortViewHolder) convertView.getTag();
			}

			// Get the string according to its id.
			tabSortViewHolder.textView.setText(getResources().getIdentifier(tablist.get(position), "string",  getPackageName()));
			// Get the icon of the tab
			tabSortViewHolder.imageView.setImageResource(
					getResources().getIdentifier(
							getXApplication().getBuilderParser().getAttribute(
									tablist.get(position), 
									"othersIcon"),
										"drawable", getPackageName()));

			return (convertView);
		}
	}

	class TabSortViewHolder {
		ImageView imageView;
		TextView textView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the go-back button's handler, so the new order is sent before the activity
		// closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			imageButton_goback_tabsort.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key's release is also consumed here instead of being passed to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
