package com.solmezo.wctt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

/*
 * Host driver: stands in for what the Robolectric host lacks (activity manager, service manager,
 * GL thread, file picker, system chooser, ending a process in the background). It launches WCTT as
 * the launcher does, creates the activities and services that the app starts or binds, brings a
 * running activity to the front for REORDER_TO_FRONT, calls the renderer as the GL thread would (a
 * do-nothing GL10 stands in for the GPU) and takes the user's actions, printing the front screen
 * after each.
 */
public class Host {
	static final int FRAME_MS = 20;
	final Application app = RuntimeEnvironment.getApplication();
	final ShadowApplication shadowApp = shadowOf(app);
	/** The back stack, front last. */
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	final Map<String, ServiceController<?>> services = new HashMap<>();
	/** The last intent that opened or reordered one of the app's activities. */
	public Intent lastIntent;
	/** The system's chooser activity. */
	static final ComponentName CHOOSER = new ComponentName("android", "host.Chooser");
	/** Intents the app sent to other apps. */
	public final List<Intent> outside = new ArrayList<>();
	final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> null);
	boolean frontResumed;
	GLSurfaceView surface;
	GLSurfaceView.Renderer renderer;
	boolean surfaceLive;
	/** Set when the app ended its process, with the status it gave. */
	public Integer exitStatus;
	/** Prints each screen and saves it under target/screens when set (needs native graphics). */
	public boolean shots;
	int step;

	/** Thrown instead of ending the JVM when the app calls System.exit. */
	static class ExitTrap extends SecurityException {
		final int status;

		ExitTrap(int status) {
			this.status = status;
		}
	}

	/** A fresh process: the app's static state as the class loader first sets it. */
	static void freshProcess() {
		try {
			setStatic(WCTT.class, "mState", WCTT.TAppStates.None);
			setStatic(WCTT.class, "instance", null);
			setStatic(MainActivity.class, "ladders", null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		Stats.statsScore = 0;
		Stats.lastArcadeScore = 0;
		ShadowWcttcoreLib.reset();
		stubs.GameNetwork.reset();
		stubs.Analytics.reset();
	}

	static void setStatic(Class<?> c, String name, Object value) throws ReflectiveOperationException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	public Host launch() {
		freshProcess();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// frames come as time passes, so animations take their time
		ShadowChoreographer.setPaused(true);
		shadowApp.checkActivities(true);
		// as on a device, unbinding does not report a lost connection
		shadowApp.setUnbindServiceCallsOnServiceDisconnected(false);
		// the host's file picker answers audio requests; the system chooser lists the mail apps
		IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
		try {
			filter.addDataType("audio/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new RuntimeException(e);
		}
		hostActivity(new ComponentName("host", "host.FilePicker"), filter);
		hostActivity(CHOOSER, new IntentFilter(Intent.ACTION_CHOOSER));
		online(true);
		guard(() -> open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WCTT.class)));
		passTime(12000);
		report("launch");
		return this;
	}

	/** Gives the host an activity that answers the filter's action in the DEFAULT category. */
	void hostActivity(ComponentName activity, IntentFilter filter) {
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
	}

	/** Takes one user action (see README) and prints the front screen after it. */
	public String act(String action) {
		String[] w = action.trim().split("\\s+", 3);
		guard(() -> {
			switch (w[0]) {
			case "tap": {
				if (dialog() != null) {
					break; // a dialog takes the touches
				}
				String what = action.trim().substring(4).trim();
				View v = app.getResources().getIdentifier(what, "id", app.getPackageName()) != 0 ? view(what)
						: find(top().getWindow().getDecorView(), t -> t instanceof TextView && what.contentEquals(((TextView) t).getText()));
				if (v != null && v.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) v.getParent();
					int position = list.getPositionForView(v);
					list.performItemClick(v, position, list.getItemIdAtPosition(position));
				} else if (v != null && v.isShown() && v.isEnabled() && v.isClickable()) {
					v.performClick();
				}
				break;
			}
			case "type":
				((EditText) view(w[1])).setText(w.length > 2 ? w[2] : "");
				break;
			case "back":
				if (!frontResumed) {
					uncover();
					break;
				}
				for (int a : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
					front().get().dispatchKeyEvent(new KeyEvent(a, KeyEvent.KEYCODE_BACK));
				}
				break;
			case "yes":
			case "no":
				dialog().getButton(w[0].equals("yes") ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick();
				break;
			case "link": {
				WebView web = (WebView) find(top().getWindow().getDecorView(), t -> t instanceof WebView);
				ShadowWebView shadow = shadowOf(web);
				shadow.getWebViewClient().shouldOverrideUrlLoading(web, w[1]);
				break;
			}
			case "pick":
				for (Intent i : outside) {
					if (Intent.ACTION_GET_CONTENT.equals(i.getAction())) {
						shadowOf(front().get()).receiveResult(i, Activity.RESULT_OK, new Intent().setData(Uri.parse(w[1])));
					}
				}
				uncover();
				break;
			case "touch":
				touch(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
				break;
			case "score":
				ShadowWcttcoreLib.myScore = Integer.parseInt(w[1]);
				ShadowWcttcoreLib.hisScore = Integer.parseInt(w[2]);
				break;
			case "end":
				ShadowWcttcoreLib.endMatch();
				break;
			case "offline":
			case "online":
				online(w[0].equals("online"));
				break;
			case "kill":
				kill();
				break;
			case "wait":
				passTime((long) (Double.parseDouble(w[1]) * 1000));
				break;
			default:
				throw new IllegalArgumentException("unknown action: " + action);
			}
		});
		passTime(1000);
		return report(action);
	}

	/** Takes the actions in turn and gives the last screen. */
	public String play(String... actions) {
		String screen = null;
		for (String action : actions) {
			screen = act(action);
		}
		return screen;
	}

	/** The other app closes and the app's front activity comes back. */
	void uncover() {
		if (!frontResumed) {
			front().restart().resume();
			frontResumed = true;
		}
	}

	void touch(float x, float y) {
		long t = SystemClock.uptimeMillis();
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(t, t, a, x, y, 0);
			surface.dispatchTouchEvent(event);
			// as on a device, the event goes back to the pool once dispatched
			event.recycle();
		}
		// single-player input goes to the GL thread's queue
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	public View view(String idName) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		View v = front().get().findViewById(id);
		if (v == null) {
			throw new IllegalArgumentException("no view " + idName + " on " + front().get().getClass().getSimpleName());
		}
		return v;
	}

	/** The open dialog, or null. */
	public AlertDialog dialog() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	public Activity top() {
		return front() == null ? null : front().get();
	}

	ActivityController<? extends Activity> front() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/** Lets time pass on the main looper, drawing frames while the game renders continuously. */
	public void passTime(long ms) {
		guard(() -> {
			for (long t = 0; t < ms && exitStatus == null; t += FRAME_MS) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
				settle();
				if (surfaceLive && frontResumed && surface.getRenderMode() == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
					renderer.onDrawFrame(gl);
				}
			}
			settle();
		});
	}

	void settle() {
		for (int i = 0; i < 100 && exitStatus == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!(services() | activities() | surface())) {
				return;
			}
		}
	}

	/** Stops the services that the app stopped, then creates the ones it started, in that order. */
	boolean services() {
		boolean changed = false;
		for (Intent i; (i = shadowApp.getNextStoppedService()) != null; changed = true) {
			ServiceController<?> c = services.remove(i.getComponent().getClassName());
			if (c != null) {
				c.destroy();
			}
		}
		for (Intent i; (i = shadowApp.getNextStartedService()) != null; changed = true) {
			String name = i.getComponent().getClassName();
			if (!services.containsKey(name)) {
				ServiceController<?> c = Robolectric.buildService(load(name).asSubclass(android.app.Service.class), i).create();
				services.put(name, c);
				unbindable().remove(i.getComponent());
				// bindService (flags 0) connects only while the service runs
				shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(i.getComponent()),
						i.getComponent(), c.get().onBind(i));
			}
			services.get(name).startCommand(0, 0);
		}
		return changed;
	}

	/** Opens the activities the app starts, records intents to other apps, closes finished ones. */
	boolean activities() {
		boolean changed = false;
		for (Intent i; (i = shadowApp.getNextStartedActivity()) != null; changed = true) {
			if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) {
				open(i);
			} else {
				// another app (the host's picker or chooser) now covers the app
				outside.add(i);
				Intent sent = i.getParcelableExtra(Intent.EXTRA_INTENT);
				System.out.println("intent out: " + i + (i.getExtras() != null ? " " + i.getExtras() : "")
						+ (sent == null ? "" : " sends " + sent.getAction() + " subject: " + sent.getCharSequenceExtra(Intent.EXTRA_SUBJECT)
								+ " text: " + sent.getCharSequenceExtra(Intent.EXTRA_TEXT)));
				pause(front());
				front().stop();
			}
		}
		ActivityController<? extends Activity> f = front();
		if (f != null && f.get().isFinishing()) {
			pause(f);
			stack.remove(f);
			if (front() != null) {
				front().restart().resume();
				frontResumed = true;
			}
			f.stop().destroy();
			changed = true;
		}
		return changed;
	}

	/**
	 * The system ends the app's process in the background, keeping the front activity's saved
	 * state, and the user comes back: that activity is created again from the state in a fresh
	 * process (the ones behind it are not). No service runs, so bindings find none until one is
	 * started.
	 */
	void kill() {
		ActivityController<? extends Activity> f = front();
		Bundle saved = new Bundle();
		pause(f);
		f.stop().saveInstanceState(saved);
		stack.clear();
		for (String name : services.keySet()) {
			shadowApp.declareComponentUnbindable(new ComponentName(app, name));
		}
		services.clear();
		freshProcess();
		open(f.get().getIntent(), saved);
	}

	/** The components whose bindings find no running service. */
	@SuppressWarnings("unchecked")
	static List<ComponentName> unbindable() {
		try {
			Method m = ShadowInstrumentation.class.getDeclaredMethod("getUnbindableComponents");
			m.setAccessible(true);
			return (List<ComponentName>) m.invoke(Shadow.extract(ShadowInstrumentation.getInstrumentation()));
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	void pause(ActivityController<? extends Activity> c) {
		if (frontResumed) {
			c.pause();
			frontResumed = false;
			surfaceLive = false;
		}
	}

	void open(Intent intent) {
		open(intent, null);
	}

	/** Opens the intent's activity; a new one is created from saved when that is given. */
	void open(Intent intent, Bundle saved) {
		lastIntent = intent;
		Class<? extends Activity> cls = load(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> behind = front(), target = null;
		for (ActivityController<? extends Activity> c : stack) {
			if (c.get().getClass() == cls) {
				target = c;
			}
		}
		if (behind != null) {
			pause(behind);
		}
		if (target != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
			stack.remove(target);
			stack.add(target);
			if (target != behind) {
				target.restart();
			}
			target.newIntent(intent);
		} else {
			target = Robolectric.buildActivity(cls, intent);
			stack.add(target);
			target.create(saved);
			services();
			target.start();
			if (saved != null) {
				target.restoreInstanceState(saved);
			}
			target.postCreate(saved);
		}
		target.resume().visible();
		frontResumed = true;
		services();
		if (behind != null && behind != target) {
			behind.stop();
		}
	}

	/** Plays the GL thread: a surface for WCTT's GLSurfaceView whenever WCTT resumes with one. */
	boolean surface() {
		if (!frontResumed || !(top() instanceof WCTT) || surfaceLive) {
			return false;
		}
		FrameLayout frame = top().findViewById(R.id.glFrame);
		if (frame.getChildCount() == 0) {
			return false;
		}
		surface = (GLSurfaceView) frame.getChildAt(0);
		try {
			Field f = surface.getClass().getDeclaredField("mRenderer");
			f.setAccessible(true);
			renderer = (GLSurfaceView.Renderer) f.get(surface);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		surfaceLive = true;
		View decor = top().getWindow().getDecorView();
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, decor.getWidth(), decor.getHeight());
		renderer.onDrawFrame(gl);
		return true;
	}

	/** Runs app code, turning the app's System.exit into exitStatus. */
	void guard(Runnable r) {
		if (exitStatus != null) {
			return;
		}
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitTrap(status);
			}
		});
		try {
			r.run();
		} catch (RuntimeException e) {
			Throwable t = e;
			while (t != null && !(t instanceof ExitTrap)) {
				t = t.getCause();
			}
			if (t == null) {
				throw e;
			}
			exitStatus = ((ExitTrap) t).status;
			System.out.println("process exited: status " + exitStatus);
		} finally {
			System.setSecurityManager(old);
		}
	}

	static Class<?> load(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The first shown view that matches, or null. */
	static View find(View v, Predicate<View> match) {
		if (v.isShown() && match.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View t = find(((ViewGroup) v).getChildAt(i), match);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The front screen as text: activity, shown texts, tappable ids, the stats page, a dialog. */
	public String screen() {
		if (exitStatus != null) {
			return "(process exited)";
		}
		StringBuilder sb = new StringBuilder("[" + top().getClass().getSimpleName() + "]");
		List<String> taps = new ArrayList<>();
		collect(top().getWindow().getDecorView(), sb, taps);
		sb.append("\n  tap: ").append(String.join(" ", taps));
		AlertDialog d = dialog();
		if (d != null) {
			sb.append("\n  dialog: ").append(shadowOf(d).getMessage());
			for (int b : new int[] { Dialog.BUTTON_POSITIVE, Dialog.BUTTON_NEGATIVE }) {
				if (d.getButton(b) != null && d.getButton(b).isShown()) {
					sb.append(b == Dialog.BUTTON_POSITIVE ? " [yes: " : " [no: ").append(d.getButton(b).getText()).append("]");
				}
			}
		}
		return sb.toString();
	}

	void collect(View v, StringBuilder sb, List<String> taps) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append("\n  ").append(((TextView) v).getText());
		}
		if (v instanceof WebView) {
			ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) v).getLastLoadDataWithBaseURL();
			if (page != null) {
				sb.append("\n  page: ").append(page.data.replaceAll("<a href=\"([^\"]*)\">", "[$1] ")
						.replaceAll("<(tr|br|h\\d|p)[^>]*>", "\n    ").replaceAll("<[^>]*>", " ").replaceAll("[ \\t]+", " "));
			}
		}
		if (v.isClickable() && v.getId() > 0 && v.getId() >>> 24 == 0x7f) {
			taps.add(app.getResources().getResourceEntryName(v.getId()));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb, taps);
			}
		}
	}

	String report(String action) {
		String s = screen();
		if (shots) {
			System.out.println("> " + action + "\n" + s);
		}
		if (shots && exitStatus == null) {
			shot(String.format("%02d-%s", step++, action.replaceAll("[^A-Za-z0-9]+", "_")));
		}
		return s;
	}

	/** Saves the front screen, with an open dialog over it, under target/screens. */
	void shot(String name) {
		View root = top().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		root.draw(c);
		AlertDialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			c.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
			dv.draw(c);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		for (File old : step == 1 ? dir.listFiles() : new File[0]) {
			old.delete();
		}
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}
}
