// Stand-in for the outside analytics service, not rebuilt: it keeps the events it is sent in this
// process and prints each one.
package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Analytics {

	/** Events as "NAME {params}", oldest first. */
	private static final List<String> events = new ArrayList<String>();

	public static void logEvent(String name, Map<String, String> params) {
		String event = name + " " + params;
		events.add(event);
		System.out.println("[analytics] " + event);
	}

	public static List<String> events() {
		return events;
	}

	public static void reset() {
		events.clear();
	}
}
