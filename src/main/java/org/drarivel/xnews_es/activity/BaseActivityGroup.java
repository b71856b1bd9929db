/*
 * Keeps a stack of child ids in history; the last entry is the child on screen. startChildActivity
 * pushes an id: it moves the id to the top if it is already there, or clears the stack first when
 * the child becomes the first screen. showChild then starts or resumes the child through the
 * LocalActivityManager and sets its window as content. Back, and a finishing child, pop the top
 * child, destroy it and show the one below it again. keyEventRequested is set by requestKeyUpEvent
 * and cleared on each showChild and on unhandled back; while it is set, the current child sees key
 * events first.
 */
package org.drarivel.xnews_es.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.ArrayList;

import org.drarivel.xnews_es.application.SystemConstants;
import org.drarivel.xnews_es.application.XApplication;

/**
 * Group that shows one child window at a time as its content. The children opened over the first
 * screen are kept in order, so back or a finishing child returns to the screen under them.
 */
public class BaseActivityGroup extends ActivityGroup {

	private ArrayList<String> history = new ArrayList<String>();
	private boolean keyEventRequested = false;

	/**
	 * Starts the child, or brings it back, and shows its window.
	 * @param overCurrent true opens it over the current screen, false makes it the group's first screen
	 */
	public void startChildActivity(String id, Intent intent, boolean overCurrent) {
		if (!overCurrent) {
			history.clear();
		}
		// Removing before adding keeps each id once: reopening A over [A, B] gives [B, A].
		history.remove(id);
		history.add(id);
		showChild(id, intent);
	}

	private void showChild(String id, Intent intent) {
		// Each newly shown child starts without the key request of the child before it.
		keyEventRequested = false;
		setContentView(getLocalActivityManager().startActivity(id, intent).getDecorView());
	}

	/**
	 * Closes the current child and shows the one under it. On the first screen NewsReader is asked
	 * to quit instead, as the tabs do.
	 */
	private void back() {
		if (history.size() > 1) {
			// Destroying with finish true ends the top child's activity; the id below it is then
			// shown again from the intent it was started with.
			getLocalActivityManager().destroyActivity(history.remove(history.size() - 1), true);
			String id = history.get(history.size() - 1);
			showChild(id, getLocalActivityManager().getActivity(id).getIntent());
		} else {
			((XApplication)getApplication()).sendEmptyMessage(NewsReader.class.toString(), SystemConstants.MSG_ASKEXIT);
		}
	}

	@Override
	public void finishFromChild(Activity child) {
		// A child that finishes returns the group to the screen under it; the first screen stays.
		if (history.size() > 1) {
			back();
		}
	}

	/**
	 * Makes the current child receive the following key events, so that it can close what it
	 * shows over its own screen. It ends when the child leaves back unhandled.
	 */
	public void requestKeyUpEvent() {
		keyEventRequested = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyEventRequested && getCurrentActivity().onKeyDown(keyCode, event)) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			keyEventRequested = false;
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyEventRequested && getCurrentActivity().onKeyUp(keyCode, event)) {
			return true;
		}
		// Back was handled on key down.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			keyEventRequested = false;
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
