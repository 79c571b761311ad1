/*
 * Replaces LocalActivityManager under Robolectric so a tab host can embed real tab activities.
 * Each tab id gets one ActivityController, built on its first startActivity and kept in start
 * order. Switching tabs pauses the tab in front and resumes the one asked for, and currentId alone
 * records which tab is in front. The dispatch methods pass the host's lifecycle on: resume and
 * pause go to the current tab, and stop and destroy go to every tab built.
 */
package de.almelor.project.android.CompanyInfo.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of embedding tab activities: builds each tab's activity with Robolectric as the
 * phone's activity thread would, with the tab host's activity as its parent.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManagerHost {

	@RealObject
	private LocalActivityManager realObject;

	private final Map<String, ActivityController<? extends Activity>> controllers = new LinkedHashMap<>();
	private String currentId;

	@Implementation
	@SuppressWarnings("unchecked")
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> controller = controllers.get(id);
		// The tab in front is paused before another tab is built or resumed, so at most one tab
		// stays resumed. Asking again for the current id skips the pause.
		if (currentId != null && !currentId.equals(id) && controllers.get(currentId) != null)
			controllers.get(currentId).pause();
		if (controller == null) {
			// The intent must name a component. An unknown class name throws
			// ClassNotFoundException out of startActivity.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			controller = Robolectric.buildActivity(type, intent);
			// This is the manager's private mParent, read by reflection; each tab activity gets it
			// as its parent.
			Activity parent = ReflectionHelpers.getField(realObject, "mParent");
			((ShadowActivity) Shadow.extract(controller.get())).setParent(parent);
			// This runs only on the first request for an id, and no saved state is passed. Later
			// requests reuse the controller and ignore their intent.
			controller.create().start().postCreate(null);
			controllers.put(id, controller);
		}
		controller.resume();
		currentId = id;
		return controller.get().getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> controller = controllers.get(id);
		return controller != null ? controller.get() : null;
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId != null ? getActivity(currentId) : null;
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected void dispatchResume() {
		if (getCurrentActivity() != null)
			controllers.get(currentId).resume();
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (getCurrentActivity() != null)
			controllers.get(currentId).pause();
	}

	@Implementation
	protected void dispatchStop() {
		// This reaches every tab ever built, whether paused or not. After dispatchDestroy the map
		// is empty, so the next startActivity builds anew.
		for (ActivityController<? extends Activity> controller : controllers.values())
			controller.stop();
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> controller : controllers.values())
			controller.destroy();
		controllers.clear();
		currentId = null;
	}
}
