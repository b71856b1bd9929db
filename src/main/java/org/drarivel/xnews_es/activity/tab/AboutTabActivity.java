/*
 * Shows an about page in a WebView, loaded from a URL kept as a string resource. The go-back
 * button appears and closes the activity only when it is hosted as a sub-activity. The handler it
 * registers with the application ignores every message.
 */
package org.drarivel.xnews_es.activity.tab;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import org.drarivel.xnews_es.R;

public class AboutTabActivity extends XTabActivity {

	private WebView webView_about;
	private ImageButton imageButton_goback_about;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mHandler is a field initializer, so it is already set when it is registered here.
		getXApplication().registerHandler(getRegID(AboutTabActivity.class), mHandler);
		
		setContentView(R.layout.tab_about);
		imageButton_goback_about = (ImageButton)findViewById(R.id.imageButton_goback_about);
		webView_about = (WebView)findViewById(R.id.webView_about);

		if(isSub()) {
			onSubChange();
		}

		setListeners();

		webView_about.loadUrl(getString(R.string.HTML_SHOWABOUT));

	}

	private void setListeners() {
		imageButton_goback_about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the activity is not hosted, the button does nothing.
				if (isSub()) {
					finish();
				}
			}
		});
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			default:
				break;
			}
		}
		
	};

	@Override
	protected void onSubChange() {
		if (isSub()) {
			imageButton_goback_about.setVisibility(View.VISIBLE);
		} else {
			imageButton_goback_about.setVisibility(View.GONE);
		}
	}
}
