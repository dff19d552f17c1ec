/*
 * Tests SingleInstanceMediaPlayer, the one shared player, and three dialogs. ShadowMediaPlayer is
 * given media info for a path so preparing it succeeds with a set duration, or an exception so
 * preparing it fails. The main looper is advanced by hand so playback can end and delayed dialog
 * hides can run. The player is a singleton, so the After hook stops it and drops its callback
 * after every test. The dialog tests check WaitingDialog's delayed hide and how a new message
 * resets it, and whether dismissing UpdateDialog or UpdateProgressDialog finishes the activity
 * that owns it.
 */
package com.belvilio.mmutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belvilio.mmutils.dialog.UpdateDialog;
import com.belvilio.mmutils.dialog.UpdateProgressDialog;
import com.belvilio.mmutils.dialog.WaitingDialog;
import com.belvilio.mmutils.interfaces.UpdateInterface;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import utils.com.mediapad.R;

/** The single audio player and the waiting and update dialogs of the library. The constants and SDK checks give
 *  no input with a result: their checks are plain comparisons of the API level. */
@RunWith(RobolectricTestRunner.class)
public class MediaAndDialogsTest {

	/**
	 * Stops and clears the shared player so no playback or callback from one test reaches the
	 * next.
	 */
	@After
	public void releasePlayer() {
		SingleInstanceMediaPlayer.getInstance().stop();
		SingleInstanceMediaPlayer.getInstance().setCallback(null);
	}

	// ---- SingleInstanceMediaPlayer

	@Test
	public void aSoundPlaysAndStopReleasesThePlayer() {
		// Registering a 1000 ms duration for this path lets the shadow player prepare and start
		// it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/ding.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		SingleInstanceMediaPlayer player = SingleInstanceMediaPlayer.getInstance();
		player.start("/sdcard/ding.mp3");
		MediaPlayer playing = player.getMediaplayer();
		assertTrue(playing.isPlaying());
		player.stop();
		// stop releases the player, which leaves the shadow in END, and clears the player field.
		assertNull(player.getMediaplayer());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
	}

	@Test
	public void aNewSoundReleasesTheOldOneAndTheEndReportsTheLatestFile() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/a.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/b.mp3"), new ShadowMediaPlayer.MediaInfo(300, 0));
		// Reading this path throws, which sets up the broken-file case at the end of the test.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/broken.mp3"), new IOException("unreadable"));
		final List<String> ended = new ArrayList<String>();
		SingleInstanceMediaPlayer player = SingleInstanceMediaPlayer.getInstance();
		player.setCallback(new SingleInstanceMediaPlayer.Callback() {
			@Override
			public void OnCompletion(String audioFileName) {
				ended.add(audioFileName);
			}
		});
		assertTrue("one instance", player == SingleInstanceMediaPlayer.getInstance());
		player.start("/sdcard/a.mp3");
		MediaPlayer first = player.getMediaplayer();
		player.start("/sdcard/b.mp3");
		// Starting b released a, so a can no longer report a completion.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(player.getMediaplayer().isPlaying());
		// 1500 ms is past b's 300 ms length, but a's 1000 ms never runs out because it was
		// released, so there is one completion, for b.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("only the playing sound ends", 1, ended.size());
		assertEquals("/sdcard/b.mp3", ended.get(0));

		player.start("/sdcard/broken.mp3");
		assertNotNull("a file that cannot be read leaves a player that does not play", player.getMediaplayer());
		assertFalse(player.getMediaplayer().isPlaying());
		// audioFileName is static and still names the broken file, even though that file did not
		// play.
		assertEquals("/sdcard/broken.mp3", SingleInstanceMediaPlayer.audioFileName);
	}

	// ---- mmutils.dialog

	@Test
	public void theWaitingDialogShowsItsMessageAndHidesAfterTheDelay() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		WaitingDialog dialog = new WaitingDialog(act);
		// The three-argument form hides the dialog after a default delay; idling just past 1000 ms
		// is enough for it to hide.
		dialog.setDisplay(new Handler(), "正在加载", true);
		assertTrue(dialog.isShowing());
		assertEquals("正在加载", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aNewMessageKeepsTheDialogUpAndWorkDoneHidesIt() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		Handler handler = new Handler();
		WaitingDialog dialog = new WaitingDialog(act);
		dialog.setDisplay(handler, "第一", true, 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Posting again at 600 ms drops the first hide, due at 1000 ms, and schedules a new one at
		// 1600 ms; the checks at 1200 ms and 1700 ms show both effects.
		dialog.setDisplay(handler, "", true, 1000);
		assertEquals("an empty message keeps the default text", "请稍候...", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue("the first message's hide is dropped", dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(dialog.isShowing());

		// false schedules no hide, so the dialog is still up five seconds later.
		dialog.setDisplay(handler, "保存中", false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue("not to be hidden", dialog.isShowing());
		// onWorkDone hides the progress bar, shows the given text and then hides the dialog within
		// 500 ms.
		dialog.onWorkDone(handler, "完成");
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.progressbar).getVisibility());
		assertEquals("完成", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void closingAnUpdateDialogUnansweredEndsTheScreen() {
		Activity refused = Robolectric.buildActivity(Activity.class).setup().get();
		UpdateDialog dialog = new UpdateDialog(refused);
		dialog.show();
		// Idling lets the show complete before dismiss, so the dismiss handling runs on a dialog
		// that is really showing.
		shadowOf(Looper.getMainLooper()).idle();
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(refused.isFinishing());

		Activity accepted = Robolectric.buildActivity(Activity.class).setup().get();
		dialog = new UpdateDialog(accepted);
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		// isClickYes is what the dismiss handling checks, so with it set this activity is not
		// finished.
		dialog.isClickYes = true;
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(accepted.isFinishing());
	}

	@Test
	public void closingTheProgressStopsTheDownloadAndAForcedUnfinishedOneEndsTheScreen() {
		// An array so the anonymous UpdateInterface can change the count.
		final int[] stops = {0};
		UpdateInterface download = new UpdateInterface() {
			@Override
			public void stopDownload() {
				stops[0]++;
			}
		};
		Activity optional = Robolectric.buildActivity(Activity.class).setup().get();
		UpdateProgressDialog progress = new UpdateProgressDialog(optional, download);
		progress.show();
		shadowOf(Looper.getMainLooper()).idle();
		progress.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// Every dismiss calls stopDownload whatever isMust and hasDownload hold, so after the
		// third case the count reaches 3.
		assertEquals(1, stops[0]);
		assertFalse(optional.isFinishing());

		Activity forcedDone = Robolectric.buildActivity(Activity.class).setup().get();
		progress = new UpdateProgressDialog(forcedDone, download);
		progress.isMust = true;
		// isMust together with hasDownload counts as a finished forced update, so the activity
		// stays open.
		progress.hasDownload = true;
		progress.show();
		shadowOf(Looper.getMainLooper()).idle();
		progress.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(forcedDone.isFinishing());

		Activity forced = Robolectric.buildActivity(Activity.class).setup().get();
		progress = new UpdateProgressDialog(forced, download);
		progress.isMust = true;
		progress.show();
		shadowOf(Looper.getMainLooper()).idle();
		progress.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, stops[0]);
		// isMust without a finished download finishes the activity.
		assertTrue(forced.isFinishing());
	}
}
