/*
 * Shows a full-screen splash layout, waits about two seconds on a background thread, then finishes
 * itself and starts NewsReader.
 */
package org.drarivel.xnews_es.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import org.drarivel.xnews_es.R;

public class SplashScreen extends Activity {
    /**
     * Splash duration in milliseconds.
     */
    private int _splashTime = 2000;
    private Thread splashTread;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(wmlp);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.splashscreen);
        splashTread = new Thread() {
            @Override
            public void run() {
            	int waited = 0;
                try {
                    // Sleeps in 100 ms steps until the total reaches 2000 ms.
                    while (waited < _splashTime) {
                        sleep(100);
                        waited += 100;
                    }
                } catch (InterruptedException e) {
                    // do nothing
                } finally {
                    // Runs even when the wait is interrupted; finish only asks for the activity to
                    // close, so startActivity still runs afterward.
                    SplashScreen.this.finish();
                    Intent i = new Intent();
                    i.setClass(SplashScreen.this, NewsReader.class);
                    startActivity(i);
                }
            }
        };
        splashTread.start();
    }
}
