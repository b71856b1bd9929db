/*
 * Shadows for a tab host's embedded activities; Children keeps each child's controller by id.
 */
package org.drarivel.xnews_es.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the host's part that Robolectric leaves out: its own TabHost, TabSpec, TabActivity
 * and ActivityGroup shadows start no child from an intent, and the real
 * LocalActivityManager.startActivity fails at SDK 35. The pass-through shadows implement nothing,
 * so the real framework code runs; the LocalActivityManager shadow starts each child as a phone
 * would, with the group as its parent, pauses the child it leaves and resumes one shown again, and
 * a child's finish() reaches its group. Registered in src/test/resources/robolectric.properties.
 */
public class HostShadows {

	@Implements(TabHost.class)
	public static class PassTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class PassTabSpec {
	}

	/** A child's finish() is handed to its group, as Activity.finish() does on a phone. */
	@Implements(Activity.class)
	public static class ChildActivity extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		@Override
		protected void finish() {
			super.finish();
			if (activity.getParent() != null) {
				activity.getParent().finishFromChild(activity);
			}
		}
	}

	@Implements(ActivityGroup.class)
	public static class PassActivityGroup extends ChildActivity {
	}

	@Implements(TabActivity.class)
	public static class PassTabActivity extends PassActivityGroup {
	}

	@Implements(LocalActivityManager.class)
	public static class Children {
		@RealObject
		private LocalActivityManager real;
		private final HashMap<String, ActivityController<? extends Activity>> children = new HashMap<>();
		private ActivityController<? extends Activity> current;

		/** Like a phone's: pauses the child it leaves, and resumes an existing child shown again. */
		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// An existing id reuses its child whatever the intent, while Android's
			// LocalActivityManager usually replaces the child when a different intent is given for
			// that id.
			ActivityController<? extends Activity> child = children.get(id);
			if (current != null && current != child) {
				current.pause();
			}
			if (child == null) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				child = Robolectric.buildActivity(cls, intent);
				shadowOf(child.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
				child.create().start().postCreate(null).resume();
				children.put(id, child);
			} else if (child != current) {
				child.resume();
			}
			current = child;
			return current.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> child = children.get(id);
			return child == null ? null : child.get();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}

		@Implementation
		protected Window destroyActivity(String id, boolean finish) {
			// The child is removed even when finish is false, while Android's LocalActivityManager
			// keeps its record unless finish is true.
			ActivityController<? extends Activity> child = children.remove(id);
			if (child == null) {
				return null;
			}
			Window window = child.get().getWindow();
			child.pause().stop().destroy();
			if (current == child) {
				current = null;
			}
			return window;
		}
	}
}
