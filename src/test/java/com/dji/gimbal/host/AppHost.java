/*
 * Plays the Android host for the app under Robolectric and lets tests act on it as a person would.
 * The constructor resets statics an earlier test left behind, then sets up the bound service and
 * the provider. After that, every action ends in pump, whose 10 ms steps run the registered
 * callbacks, advance the main looper and call dispatch. dispatch turns queued service and activity
 * requests and finishing activities into lifecycle calls. The view lookups search the shown window
 * roots top-most first. After the app kills its process, relaunch builds a fresh host that keeps
 * the gimbal, the cloud and the outside intents.
 */
package com.dji.gimbal.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import assistant.core.util.BluetoothLeService;
import assistant.core.util.DeviceType;

import com.dji.gimbal.AssistantProvider;
import com.dji.gimbal.ui.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;

import net.simonvt.numberpicker.NumberPicker;
import standin.CloudServer;
import standin.StandInGimbal;

/**
 * Plays the host's part for the app under Robolectric, and no more: it creates the provider as
 * Android does at process start, creates and destroys the services the app starts and stops,
 * creates the activities the app starts and drops the ones that finish, and runs the main looper
 * while the app's own threads work. The steps a person takes (click, type, back) go to the views
 * on the screen, found by their id names.
 */
public class AppHost {
	public final Application app;
	/**
	 * The back stack, bottom first; its last entry is the top activity that windows and actions
	 * treat as in front.
	 */
	public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	/**
	 * Running services keyed by class name, so a repeated start creates nothing and a stop finds
	 * the one to destroy.
	 */
	public final Map<String, ServiceController<?>> services = new HashMap<>();
	/** Called on every pump step, e.g. by a stand-in device. */
	public final List<Runnable> pumps = new ArrayList<>();
	/**
	 * Set by dispatch once the process was killed; from then on dispatch does nothing and relaunch
	 * is allowed.
	 */
	public boolean exited;

	/** The stand-in servers and gimbal, when started. */
	public CloudServer cloud;
	public StandInGimbal gimbal;

	/**
	 * The order matters here. Loader threads are joined before the statics they fill are cleared,
	 * and the bound service is registered before any activity can bind to it.
	 */
	public AppHost() {
		app = RuntimeEnvironment.getApplication();
		// a new process: no thread of the last one still loads layouts into the shared statics
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement e : t.getValue())
				if (e.getClassName().equals(AssistantProvider.class.getName() + "$UILoader"))
					try {
						// Waits up to 30 s for each such thread; a thread still running after that
						// is left as it is.
						t.getKey().join(30000);
					} catch (InterruptedException interrupted) {
						Thread.currentThread().interrupt();
					}
		// a new process: Robolectric keeps the app's statics from one test to the next, Android does not
		AssistantProvider.mLayoutLoaded = false;
		// Cleared together with the flag, so nothing of the earlier layout cache survives.
		AssistantProvider.viewMap.clear();
		try {
			Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
			bus.setAccessible(true);
			// Nulls EventBus's static default instance, so the next getDefault builds a new bus
			// and subscribers from earlier tests get no events.
			bus.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		// a person allows what the app asks for
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Android creates a bound service when the app binds to it; Robolectric only answers a bind
		// with a binder given beforehand, so the app's bound service is created here
		Intent le = new Intent(app, BluetoothLeService.class);
		ServiceController<BluetoothLeService> leService = Robolectric.buildService(BluetoothLeService.class, le).create();
		services.put(BluetoothLeService.class.getName(), leService);
		// From here on Robolectric answers the app's bindService for this intent with the binder
		// the created service returned.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(le, new ComponentName(app, BluetoothLeService.class),
				leService.get().onBind(le));
		// Created last, once the statics are reset and the service can be bound; the string is the
		// authority it is registered under.
		Robolectric.buildContentProvider(AssistantProvider.class).create("assistant.ui.provider");
	}

	/** Starts the stand-in account and version server and points the app's settings at it. */
	public AppHost withCloud() {
		cloud = CloudServer.start();
		cloud.pointAppHere();
		return this;
	}

	/** Switches on a stand-in gimbal: a new one (name null) or one known by name and password. */
	public AppHost withGimbal(String name, String password) {
		return withGimbal(DeviceType.Gimbal, name, password);
	}

	/** The same, of a given model: DeviceType.Gimbal, RoninM or RoninMX. */
	public AppHost withGimbal(DeviceType type, String name, String password) {
		gimbal = new StandInGimbal(app, type, "1a2b3c4d", name, password);
		gimbal.powerOn();
		// Registering its pump makes the gimbal run once in every 10 ms step of pump, before the
		// looper advances.
		pumps.add(gimbal::pump);
		return this;
	}

	/**
	 * Starts the app with a known stand-in gimbal (Cam1, password 123456) of the given model and
	 * signs in to it as a person does: Home's list, the password, the welcome page.
	 */
	public static AppHost signedIn(DeviceType type) {
		AppHost host = new AppHost().withGimbal(type, "Cam1", "123456").launch();
		// Each await pumps for up to 90 s and otherwise fails with the visible texts, so a stuck
		// sign-in shows the screen it stopped on.
		host.await(() -> host.activity() instanceof HomeActivity, "Home");
		host.await(() -> host.shown("bluetooth_list"), "the device list");
		host.item("bluetooth_list", 0);
		host.await(() -> host.shown("bluetooth_signin_password"), "the sign-in page");
		host.type("bluetooth_signin_password", "123456").click("bluetooth_signin_go");
		host.await(() -> host.shown("bluetooth_welcome_ok"), "the welcome page");
		return host.click("bluetooth_welcome_ok");
	}

	/**
	 * Pumps until the condition holds, else fails with the screen's texts. It waits as long as a
	 * person would for a link whose commands are being retried (90 s at most).
	 */
	public void await(java.util.function.BooleanSupplier condition, String what) {
		// pumpUntil checks one last time after its final pump, so a condition that comes true at
		// the very end still passes.
		if (!pumpUntil(90000, condition))
			throw new AssertionError("no " + what + " on " + texts());
	}

	/** Whether a view with that id name is shown. */
	public boolean shown(String idName) {
		// view throws when nothing with that id is shown, and that is the false case here; an
		// unknown id name still throws IllegalArgumentException.
		try {
			return view(idName) != null;
		} catch (IllegalStateException notShown) {
			return false;
		}
	}

	/** Stops the stand-in servers. */
	public void close() {
		if (cloud != null)
			cloud.stop();
	}

	/** Launches the app's launcher activity, as a person's tap on its icon does. */
	public AppHost launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		startActivity(launcher);
		return this;
	}

	/**
	 * A person taps the app's icon again after its process ended (double Back on Home ends it):
	 * Android starts a new process, with the app's files (gimbal.db) kept. What died with the old
	 * process goes: its windows, its receivers and its statics that a new process starts without (the layout
	 * cache). The new process gets its provider anew; the stand-ins keep running.
	 */
	public AppHost relaunch() {
		if (!exited)
			throw new IllegalStateException("the app's process has not ended");
		// The ended process's receivers are dropped, so later broadcasts do not reach its objects.
		shadowOf(app).clearRegisteredReceivers();
		// The old windows are removed, so windows and texts see only what the new process opens.
		for (View root : windows())
			((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(root);
		// its last service requests (the core service's stop) were for it, not for the new process
		while (shadowOf(app).getNextStartedService() != null || shadowOf(app).getNextStoppedService() != null)
			;
		// The new process has the same pid, so without this the new host's first dispatch would
		// find it killed and end at once.
		ShadowProcess.clearKilledProcesses();
		AssistantProvider.mLayoutLoaded = false;
		AssistantProvider.viewMap.clear();
		AppHost next = new AppHost();
		next.cloud = cloud;
		next.gimbal = gimbal;
		// Carries the gimbal's pump callback and the outside list over, so the gimbal keeps
		// running and Start's count of printed intents stays valid.
		next.pumps.addAll(pumps);
		next.outside.addAll(outside);
		return next.launch();
	}

	/**
	 * Mimics launch modes, searching the stack from the top down. A matching singleTask activity
	 * clears everything above it, and a matching top activity that is singleTop, by manifest or
	 * intent flag, only receives the intent. Otherwise the top activity stops and a new one is set
	 * up. For example, with stack [Home, A, B] and A singleTask, B is destroyed, then A gets the
	 * new intent and is restarted and resumed.
	 */
	@SuppressWarnings("unchecked")
	private void startActivity(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			int launchMode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
			boolean singleTop = launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
			for (int i = activities.size() - 1; i >= 0; i--) {
				// an activity that is to be single gets the intent itself; a single task drops those above it
				boolean isTop = i == activities.size() - 1;
				if (activities.get(i).get().getClass() == cls && (launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || isTop && singleTop)) {
					while (activities.size() > i + 1)
						destroy(activities.remove(activities.size() - 1));
					activities.get(i).newIntent(intent);
					// A top activity was never stopped, so it only takes the intent; a lower one
					// was stopped and must come back through restart and resume.
					if (!isTop)
						activities.get(i).restart().resume();
					return;
				}
			}
			if (!activities.isEmpty())
				top().pause().stop();
			// setup runs create, start, postCreate, resume and visible, so the new activity's
			// window is attached at once.
			activities.add(Robolectric.buildActivity(cls, intent).setup());
		} catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public Activity activity() {
		return activities.isEmpty() ? null : top().get();
	}

	private ActivityController<? extends Activity> top() {
		return activities.get(activities.size() - 1);
	}

	/** Hands on what the app asked of the system since the last step. */
	private void dispatch() {
		// Checking for the kill first keeps every later step from touching the dead process's
		// objects; once set, exited stays true.
		if (exited || ShadowProcess.wasKilled(android.os.Process.myPid())) {
			// the app killed its own process: nothing of it runs any more
			exited = true;
			activities.clear();
			services.clear();
			return;
		}
		ShadowApplication sa = shadowOf(app);
		Intent intent;
		// Starts are handled before stops, so a start and a stop queued in the same step leave no
		// service behind.
		while ((intent = sa.getNextStartedService()) != null) {
			ComponentName cn = resolveService(intent);
			// A service that is already running, or that cannot be resolved, is not created again,
			// just as Android calls onCreate only once.
			if (cn != null && !services.containsKey(cn.getClassName()))
				services.put(cn.getClassName(), buildService(cn).create());
		}
		while ((intent = sa.getNextStoppedService()) != null) {
			ComponentName cn = resolveService(intent);
			// A stop for a service that is not running, or that cannot be resolved, is dropped.
			ServiceController<?> sc = cn == null ? null : services.remove(cn.getClassName());
			if (sc != null)
				sc.destroy();
		}
		while ((intent = sa.getNextStartedActivity()) != null) {
			// Only this package's activities are started; any other intent, such as one for a
			// browser or mail, is kept in outside for inspection.
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName()))
				startActivity(intent);
			else
				outside.add(intent);
		}
		// Scanning from the top down means removing index i does not shift entries still to be
		// checked.
		for (int i = activities.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> ac = activities.get(i);
			if (ac.get().isFinishing()) {
				boolean wasTop = i == activities.size() - 1;
				activities.remove(i);
				destroy(ac);
				// The activity below comes back to the front only when the top one finished;
				// removing a lower activity leaves the top as it is.
				if (wasTop && !activities.isEmpty())
					top().restart().resume();
			}
		}
	}

	/** Ends an activity; as Android does, the windows it left open (its dialogs) go with it. */
	private void destroy(ActivityController<? extends Activity> ac) {
		// The activity's own decor view is skipped, while its other windows, those whose context
		// unwraps to it such as its dialogs, are removed.
		Activity a = ac.get();
		ac.pause().stop().destroy();
		for (View root : windows()) {
			Context c = root.getContext();
			// Unwraps ContextWrapper layers, such as a dialog's theme wrapper, until it reaches
			// the activity or the innermost base context.
			while (c instanceof ContextWrapper && c != a)
				c = ((ContextWrapper) c).getBaseContext();
			if (c == a && root != a.getWindow().getDecorView())
				a.getWindowManager().removeViewImmediate(root);
		}
	}

	/** Intents the app sent to other apps (browser, mail, store). */
	public final List<Intent> outside = new ArrayList<>();

	private ComponentName resolveService(Intent intent) {
		// An explicit component is used as it is; an implicit intent goes through the package
		// manager, giving null when nothing matches.
		if (intent.getComponent() != null)
			return intent.getComponent();
		ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
		return ri == null ? null : new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
	}

	@SuppressWarnings("unchecked")
	private ServiceController<?> buildService(ComponentName cn) {
		try {
			return Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(cn.getClassName()));
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets ms of the app's time pass, in steps of 10 ms, with its own threads working in real time. */
	public AppHost pump(long ms) {
		long start = System.nanoTime();
		// The t == 0 case makes even pump(0) run one step; pump(100) runs ten steps, at t = 0, 10,
		// and so on up to 90.
		for (long t = 0; t < ms || t == 0; t += 10) {
			// Pump callbacks run first, so their effects are in the looper's queue for this same
			// step.
			for (Runnable r : pumps)
				r.run();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			// Dispatch comes after the looper, so start and finish requests the app made in this
			// step are handled before the next step.
			dispatch();
			// the app's clock runs no faster than the real one that its own threads work by
			long ahead = t + 10 - (System.nanoTime() - start) / 1000000;
			try {
				Thread.sleep(Math.max(1, ahead));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return this;
	}

	/** Pumps until the condition holds, at most ms; returns whether it held. */
	public boolean pumpUntil(long ms, java.util.function.BooleanSupplier condition) {
		// Checks every 50 ms of app time and once more after the loop, so pumpUntil(15000, c)
		// makes up to 301 checks.
		for (long t = 0; t < ms; t += 50) {
			if (condition.getAsBoolean())
				return true;
			pump(50);
		}
		return condition.getAsBoolean();
	}

	/** The root views of the open windows, the top-most last. */
	@SuppressWarnings("unchecked")
	public List<View> windows() {
		try {
			// WindowManagerGlobal is hidden API, so its singleton and its mViews list of root
			// views are reached through reflection.
			Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
			Object global = wmg.getMethod("getInstance").invoke(null);
			Field f = wmg.getDeclaredField("mViews");
			f.setAccessible(true);
			List<View> out = new ArrayList<>();
			// Iterates over a copy of the live list, keeping only windows that are visible,
			// attached and not owned by an activity below the top one.
			for (View v : new ArrayList<>((List<View>) f.get(global)))
				if (v.getVisibility() == View.VISIBLE && v.isAttachedToWindow() && !underTop(v))
					out.add(v);
			return out;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Whether the window belongs to an activity under the top one: Android hides a stopped activity's windows. */
	private boolean underTop(View root) {
		// The loop stops before the last entry, so the top activity's windows always count as
		// shown.
		for (int i = 0; i < activities.size() - 1; i++) {
			Activity a = activities.get(i).get();
			// peekDecorView does not create a decor view for an activity that has none yet.
			if (root == a.getWindow().peekDecorView())
				return true;
			Context c = root.getContext();
			while (c instanceof ContextWrapper && c != a)
				c = ((ContextWrapper) c).getBaseContext();
			if (c == a)
				return true;
		}
		return false;
	}

	public int id(String name) {
		// getIdentifier returns 0 for an unknown name; throwing turns a mistyped id into a clear
		// failure instead of a search for id 0.
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		if (id == 0)
			throw new IllegalArgumentException("no view id " + name);
		return id;
	}

	/** The shown view with that id name, in the top-most window that has one. */
	public View view(String idName) {
		int id = id(idName);
		List<View> roots = windows();
		// Searching the top-most window first lets a dialog's view win over a view with the same
		// id in the activity beneath it.
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = find(roots.get(i), id);
			if (v != null)
				return v;
		}
		throw new IllegalStateException("no shown view " + idName);
	}

	private static View find(View v, int id) {
		// isShown is false when this view or any ancestor is not visible, so a hidden subtree is
		// never searched.
		if (!v.isShown())
			return null;
		if (v.getId() == id)
			return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View r = find(g.getChildAt(i), id);
				if (r != null)
					return r;
			}
		}
		return null;
	}

	/** Taps the view, as a person does: the tap goes to the view or the nearest clickable one around it. */
	public AppHost click(String idName) {
		return press(view(idName));
	}

	private AppHost press(View v) {
		// Climbs to the nearest clickable ancestor, the way a touch on a plain label inside a
		// clickable row reaches the row; if nothing is clickable, the outermost view is clicked.
		while (!v.isClickable() && v.getParent() instanceof View)
			v = (View) v.getParent();
		v.performClick();
		return pump(100);
	}

	/** Taps the shown text, as a person taps a label, a tab or a dialog's button. */
	public AppHost tap(String text) {
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = findText(roots.get(i), text);
			if (v != null)
				return press(v);
		}
		throw new IllegalStateException("no shown text " + text);
	}

	private static View findText(View v, String text) {
		if (!v.isShown())
			return null;
		// Matches the whole trimmed text, so "Gimbal" does not match a label reading "Gimbal
		// settings".
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim()))
			return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Children are tried last first, and those are the ones drawn on top, so an
			// overlapping view a person would hit wins.
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View r = findText(g.getChildAt(i), text);
				if (r != null)
					return r;
			}
		}
		return null;
	}

	/** Picks row n of a list (AdapterView) as a person's tap does. */
	public AppHost item(String idName, int n) {
		AdapterView<?> list = (AdapterView<?>) view(idName);
		// An AdapterView's children start at its first visible position, so row n is child n minus
		// that position. A row scrolled off screen is built from the adapter, so the listener
		// still gets a view.
		View row = list.getChildAt(n - list.getFirstVisiblePosition());
		if (row == null)
			row = list.getAdapter().getView(n, null, list);
		list.performItemClick(row, n, list.getAdapter().getItemId(n));
		return pump(100);
	}

	/** Turns a number picker to value, as a person's scroll does: the picker tells its listeners. */
	public AppHost pick(String idName, int value) {
		NumberPicker picker = (NumberPicker) view(idName);
		try {
			Method scroll = NumberPicker.class.getDeclaredMethod("onScrollStateChange", int.class);
			Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
			Method shown = NumberPicker.class.getDeclaredMethod("formatNumber", int.class);
			scroll.setAccessible(true);
			set.setAccessible(true);
			shown.setAccessible(true);
			// the place on the wheel that shows value (a picker may show its places shifted)
			int place = value;
			for (int v = picker.getMinValue(); v <= picker.getMaxValue(); v++)
				if (String.valueOf(value).equals(shown.invoke(picker, v)))
					place = v;
			// Wrapping the change in touch-scroll and idle lets scroll listeners see a whole
			// scroll, and setValueInternal with true tells the value-change listener.
			scroll.invoke(picker, NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			set.invoke(picker, place, true);
			scroll.invoke(picker, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return pump(100);
	}

	/** Types into the field that has the focus in the top window (or its first field), as a person does. */
	public AppHost enter(String text) {
		List<View> roots = windows();
		View root = roots.get(roots.size() - 1);
		// Uses the focused view of the top window's root when it is an EditText; otherwise it
		// takes the first shown EditText in tree order.
		View field = root.findFocus() instanceof EditText ? root.findFocus() : firstField(root);
		((EditText) field).setText(text);
		return pump(10);
	}

	private static View firstField(View v) {
		if (v instanceof EditText && v.isShown())
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = firstField(((ViewGroup) v).getChildAt(i));
				if (f != null)
					return f;
			}
		return null;
	}

	/**
	 * Sets the text directly, so no key events or input-method calls happen; only the field's text
	 * listeners see the change.
	 */
	public AppHost type(String idName, String text) {
		((TextView) view(idName)).setText(text);
		return pump(10);
	}

	/** Back, to the top-most window, as the device's key does. */
	public AppHost back() {
		List<View> roots = windows();
		// With no window shown, Back does nothing, but time still passes.
		if (roots.isEmpty())
			return pump(100);
		View top = roots.get(roots.size() - 1);
		// Both a down and an up event are sent, because activities and dialogs act on Back when
		// the key comes up.
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return pump(100);
	}

	/** The texts a person sees, window by window, the top-most last. */
	public List<String> texts() {
		List<String> out = new ArrayList<>();
		for (View root : windows())
			collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown())
			return;
		if (v instanceof TextView) {
			// Blank texts are skipped and the rest are trimmed, so printed screens and failure
			// messages hold only visible words.
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0)
				out.add(t.toString().trim());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				collect(g.getChildAt(i), out);
		}
	}

	/**
	 * A view removed while it animates stays drawn by its former parent until its animation ends;
	 * Robolectric ends the animation on its own clock without telling that parent, so the parent is
	 * told here, as Android's next frame would do.
	 */
	@SuppressWarnings("unchecked")
	private static void dropEndedExits(View v) throws ReflectiveOperationException {
		if (!(v instanceof ViewGroup))
			return;
		ViewGroup g = (ViewGroup) v;
		Field f = ViewGroup.class.getDeclaredField("mDisappearingChildren");
		f.setAccessible(true);
		// mDisappearingChildren holds views removed while animating. Calling finishAnimatingView
		// on a child with no animation left drops that child from its parent's drawing.
		List<View> leaving = (List<View>) f.get(g);
		if (leaving != null) {
			Method finish = ViewGroup.class.getDeclaredMethod("finishAnimatingView", View.class, android.view.animation.Animation.class);
			finish.setAccessible(true);
			for (View child : new ArrayList<>(leaving))
				if (child.getAnimation() == null)
					finish.invoke(g, child, null);
		}
		for (int i = 0; i < g.getChildCount(); i++)
			dropEndedExits(g.getChildAt(i));
	}

	/** Draws the open windows, the top-most over the rest, into a PNG file. */
	public void shot(File file) throws Exception {
		List<View> roots = windows();
		// The top activity's decor view sets the picture's size, at least 1 by 1 pixel, and it is
		// drawn first.
		View base = activity().getWindow().getDecorView();
		// the activity's own window lies under its dialogs and pop-ups, whichever came first
		roots.remove(base);
		roots.add(0, base);
		int w = Math.max(1, base.getWidth()), h = Math.max(1, base.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		for (View root : roots) {
			dropEndedExits(root);
			if (root.getWidth() == 0 || root.getHeight() == 0) {
				// a window the looper has not laid out yet: lay it out as the window manager would
				root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
				root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
			}
			int gravity = root.getLayoutParams() instanceof WindowManager.LayoutParams
					? ((WindowManager.LayoutParams) root.getLayoutParams()).gravity : 0;
			// Other windows are centred horizontally. Vertically they go to the bottom when their
			// gravity is bottom and are centred otherwise, so a 200 px dialog over a 640 px base
			// gets y = 220.
			float x = root == base ? 0 : (w - root.getWidth()) / 2f;
			float y = root == base ? 0 : (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM
					? h - root.getHeight() : (h - root.getHeight()) / 2f;
			// Each window drawn over the base first dims everything already drawn with translucent
			// black.
			if (root != base)
				canvas.drawColor(0x66000000);
			canvas.save();
			canvas.translate(x, y);
			root.draw(canvas);
			canvas.restore();
		}
		// Creates target/screens, or whatever parent directory the file has, before writing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
