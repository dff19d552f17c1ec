package phone.com.belvilio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Drives screens as a phone would: runs the main looper while the app's threads work, follows started activities, reads text. */
public final class Screens {
	private Screens() {
	}

	/** Runs the main looper (and its delayed posts) until the condition holds or the time is up. */
	public static boolean waitUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/**
	 * App threads that outlived an earlier test's wait: an image download of an ended test can hang for good in a
	 * SharedPreferences commit whose queued write Robolectric's reset dropped. Later waits pass them by.
	 */
	private static final java.util.Set<Thread> stale = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<Thread, Boolean>());

	/** Waits until no other thread is running the app's code (its worker threads have ended), or the time is up. */
	public static void awaitWorkerThreads(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end && !appThreads().isEmpty()) {
			Thread.sleep(20);
		}
	}

	/** At a test's start: waits for the app threads of earlier tests, then sets aside those still running. */
	public static void awaitEarlierTestsThreads() throws InterruptedException {
		awaitWorkerThreads(10000);
		stale.addAll(appThreads());
	}

	/** The other threads, not set aside, that are running the app's code. */
	private static java.util.List<Thread> appThreads() {
		java.util.List<Thread> running = new java.util.ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (runsAppCode(thread)) {
				running.add(thread);
			}
		}
		return running;
	}

	private static boolean runsAppCode(Thread thread) {
		if (thread == Thread.currentThread() || stale.contains(thread)) {
			return false;
		}
		for (StackTraceElement frame : thread.getStackTrace()) {
			if (frame.getClassName().startsWith("phone.com.belvilio.") || frame.getClassName().startsWith("com.belvilio.")) {
				return true;
			}
		}
		return false;
	}

	/** Opens the activity that {@code from} started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** The visible text of a view tree, one line per text view, list rows included. */
	public static String text(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			if (t != null && t.toString().trim().length() > 0) {
				out.append(t.toString().trim()).append('\n');
			}
		}
		if (view instanceof ViewGroup && !(view instanceof AbsListView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		} else if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			if (list.getAdapter() == null) {
				return;
			}
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (row != null) {
					collect(row, out);
				}
			}
		}
	}
}
