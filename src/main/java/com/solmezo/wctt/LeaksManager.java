/*
 * A singleton debug tracker. Each monitorObject call adds a weak reference, drops the cleared ones
 * and logs the live count, so the logged count is refreshed only when another object is
 * registered.
 */
package com.solmezo.wctt;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Debug aid: logs how many monitored objects have not been garbage collected yet.
 */
public class LeaksManager {
	private static final LeaksManager THIS = new LeaksManager();
	private final List<WeakReference<Object>> refs = new ArrayList<WeakReference<Object>>();

	public static LeaksManager getThis() {
		return THIS;
	}

	public synchronized void monitorObject(Object object) {
		refs.add(new WeakReference<Object>(object));
		// Pruning runs after the add, so the object just passed in is always counted.
		for (Iterator<WeakReference<Object>> it = refs.iterator(); it.hasNext();) {
			if (it.next().get() == null) {
				it.remove();
			}
		}
		Log.d("LeaksManager", refs.size() + " monitored objects alive");
	}
}
