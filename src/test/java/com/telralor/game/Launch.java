package com.telralor.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.net.ApiRequest;
import com.telralor.game.ui.help.RecommendAppFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import standin.MarketServer;

/**
 * The start command (mvn -q test -Dtest=Launch): starts the stand-in server, points the app at it
 * and opens the manifest's launcher activity under Robolectric, or -Dactivity=CLASS, or
 * -Dfragment=CLASS inside CommonFragmentActivity, with -Dextras="key=value;…" (numbers go as int
 * extras), -Dset="setter=arg,arg;…" called on that screen before it shows and, with
 * -Dlogin=phone:password, a logged-in user. -Dclick="name;text:words;name=words;…" then taps,
 * step by step, the view of that id name or the first one showing those words (a list row through its
 * list, also in an open drop-down or dialog), or types the words into that field, following any
 * activity a tap starts and back with its result. It prints the visible view tree and writes the
 * screen to -Dshot (target/launch.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

	@Test
	public void launch() throws Exception {
		MarketServer server = MarketServer.start();
		ApiRequest.setServer(server.url());
		RecommendAppFragment.marketHost = server.url();
		Context app = RuntimeEnvironment.getApplication();
		String login = System.getProperty("login");
		if (login != null) {
			// The value is phone:password. The password is cut at a second colon, and a value with
			// no colon throws.
			ServerTestBase.login(login.split(":")[0], login.split(":")[1]);
		}
		Intent intent;
		if (System.getProperty("fragment") != null) {
			intent = new Intent(app, CommonFragmentActivity.class)
					.putExtra(CommonFragmentActivity.EXTRA_FRAGMENT, System.getProperty("fragment"));
		} else if (System.getProperty("activity") != null) {
			intent = new Intent().setClassName(app, System.getProperty("activity"));
		} else {
			intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		}
		String extras = System.getProperty("extras", "");
		for (String pair : extras.split(";")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				// Only whole numbers become int extras: "id=42" gives an int, "id=4.2" a string. A
				// pair with no "=" is skipped.
				if (kv[1].matches("-?\\d+")) {
					intent.putExtra(kv[0], Integer.parseInt(kv[1]));
				} else {
					intent.putExtra(kv[0], kv[1]);
				}
			}
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// Only create() runs here, so -Dset calls reach the screen before start and resume.
		org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
		Activity activity = controller.get();
		for (String call : System.getProperty("set", "").split(";")) {
			if (!call.isEmpty()) {
				set(activity, call);
			}
		}
		controller.start().postCreate(null).resume().visible().topActivityResumed(true);
		settle();
		java.util.ArrayDeque<Activity> opened = new java.util.ArrayDeque<Activity>();
		java.util.ArrayDeque<Intent> intents = new java.util.ArrayDeque<Intent>();
		for (String step : System.getProperty("click", "").split(";")) {
			if (step.isEmpty()) {
				continue;
			}
			// A "text:" step is matched by its words. Any other step is an id name, and "=words"
			// types into it. Only the first "=" splits, so the words may hold more.
			String text = step.startsWith("text:") ? step.substring(5) : null;
			String[] typed = step.split("=", 2);
			View target = text != null ? find(activity, text)
					: activity.findViewById(activity.getResources().getIdentifier(typed[0], "id", activity.getPackageName()));
			if (target == null) {
				throw new IllegalArgumentException("nothing to tap: " + step);
			}
			if (text == null && typed.length == 2) {
				((TextView) target).setText(typed[1]);
			} else {
				tap(target);
			}
			settle();
			// Robolectric records a started activity instead of opening it. It is built and set up
			// here, and the loop follows an activity that starts another at once.
			Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				while (next != null && next.getComponent() != null) {
					@SuppressWarnings("unchecked")
					Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
					// The stacks let a later finish hand its result back to the activity that
					// started it.
					opened.push(activity);
					intents.push(next);
					activity = Robolectric.buildActivity(nextClass, next).setup().get();
					next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
				}
			} else if (activity.isFinishing() && !opened.isEmpty()) {
				org.robolectric.shadows.ShadowActivity done = org.robolectric.Shadows.shadowOf(activity);
				activity = opened.pop();
				org.robolectric.Shadows.shadowOf(activity).receiveResult(intents.pop(), done.getResultCode(), done.getResultIntent());
			}
			settle();
		}
		View root = activity.getWindow().getDecorView();
		print(root, "");
		for (View popup : popups()) {
			print(popup, "");
		}
		if (org.robolectric.shadows.ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		}
		// The root needs a laid-out size, since a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String shot = System.getProperty("shot", "target/launch.png");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + shot);
	}

	/** Calls "setter=arg,arg" (an int where the setter takes one) on the activity's screen before it shows. */
	private static void set(Activity activity, String call) throws Exception {
		android.support.v4.app.FragmentManager fm = ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager();
		// Runs the pending transactions so the fragment the activity added in onCreate can be
		// found in R.id.content.
		fm.executePendingTransactions();
		Object screen = fm.findFragmentById(com.telralor.game.dd.R.id.content);
		String[] kv = call.split("=", 2);
		// Limit -1 keeps empty args: "f=a," passes two, the second empty.
		String[] args = kv.length == 2 ? kv[1].split(",", -1) : new String[0];
		for (java.lang.reflect.Method method : screen.getClass().getMethods()) {
			// The first public method with that name and number of arguments is taken. Overloads
			// with the same count are not told apart.
			if (method.getName().equals(kv[0]) && method.getParameterTypes().length == args.length) {
				Object[] values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					// Only int parameters are converted. Any other parameter gets the text, so it
					// must accept a String.
					values[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.valueOf(args[i]) : args[i];
				}
				method.invoke(screen, values);
				return;
			}
		}
		throw new IllegalArgumentException("no setter " + call);
	}

	/** Lets the requests finish for -Dwait milliseconds (3000). */
	private static void settle() throws InterruptedException {
		// Runs for the whole wait even when nothing is left, so every step costs the full wait.
		long end = System.currentTimeMillis() + Long.getLong("wait", 3000);
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** The windows open above the activity: a drop-down list's popup, then the latest dialog. */
	private static java.util.List<View> popups() {
		java.util.List<View> list = new java.util.ArrayList<View>();
		android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View root = windows.getRootView(name);
			// Activity and dialog windows have a DecorView and are left out here. A popup such as
			// a drop-down list is kept, and the dialog is added below.
			if (root != null && !(root instanceof com.android.internal.policy.DecorView)) {
				list.add(root);
			}
		}
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			list.add(dialog.getWindow().getDecorView());
		}
		return list;
	}

	/** The first visible view showing the text in the topmost open window, else in the activity. */
	private static View find(Activity activity, String text) {
		java.util.List<View> roots = popups();
		// Reversed so the latest window is searched first and the activity last.
		java.util.Collections.reverse(roots);
		roots.add(activity.getWindow().getDecorView());
		for (View root : roots) {
			View found = find(root, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first visible view showing the text. */
	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The text must match exactly, not just be contained. A hidden parent hides its whole
		// subtree from the search.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Taps the view when it listens or is clickable (a radio button), else the nearest one around it
	 * that listens; a list row without one is picked.
	 */
	private static void tap(View v) {
		for (View view = v; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
			// Only the tapped view itself may count through isClickable. An ancestor must have a
			// listener.
			if (view.hasOnClickListeners() || view == v && v.isClickable()) {
				view.performClick();
				return;
			}
			// A list row with no listener of its own is picked through its list, at its position.
			if (view.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				return;
			}
		}
	}

	/**
	 * Prints the visible views, indented by depth, with id name and text.
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		// A view without an id has -1. An id with no resource entry throws on lookup and prints
		// without a name.
		if (v.getId() > 0) {
			try {
				id = " #" + v.getResources().getResourceEntryName(v.getId());
			} catch (RuntimeException e) {
				id = "";
			}
		}
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
