/*
 * Drives an AudioPlayer, set as the content view of a BaseActivity, by clicking its buttons under
 * Robolectric. ShadowMediaPlayer is told each media path is 60 s long, and the main looper is
 * idled so work posted by clicks runs, with its clock moving playback on. The tests check which
 * buttons are enabled in each state, A–B looping, the skip buttons, the state-change sequence and
 * the end of the progress thread. They also check recording and its file, and the full-screen
 * video viewer with its keep-screen-on flag.
 */
package bluemoon.framework.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
	private BaseActivity activity;
	private AudioPlayer player;
	/**
	 * Each state change is recorded as "old>new" in the order it arrives.
	 */
	private final List<String> states = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		player = new AudioPlayer(activity);
		player.setActivity(activity);
		activity.setContentView(player);
		player.setPlayerStateListener(new AudioPlayer.IPlayerStateListener() {
			public void onStateChange(AudioPlayer p, int oldState, int newState) {
				states.add(oldState + ">" + newState);
			}
		});
	}

	private String media(String name) {
		String path = new File(activity.getFilesDir(), name).getPath();
		// Registers the path with a 60 000 ms duration and no preparation delay, so the shadow
		// player can open it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
		return path;
	}

	private void click(int id) {
		player.findViewById(id).performClick();
		// Runs the work the click posted to the main looper before the test checks state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean enabled(int id) {
		return player.findViewById(id).isEnabled();
	}

	/** How many threads poll an AudioPlayer's progress. */
	private static long pollingThreads() {
		// Counts live threads with AudioPlayer's run method on their stack. The test compares
		// against the count taken before playing, so threads from elsewhere don't matter.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(
				frame -> frame.getClassName().equals(AudioPlayer.class.getName()) && frame.getMethodName().equals("run")))
				.count();
	}

	private void playFor(int ms) {
		// Moves the main looper's clock on by ms, which advances the shadow player's position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void playsPausesLoopsBetweenMarksAndStops() throws Exception {
		long polling = pollingThreads();
		player.setAudioFile(media("song.mp3"));
		assertTrue(enabled(AudioPlayer.BT_PLAY));
		assertFalse(enabled(AudioPlayer.BT_STOP));

		click(AudioPlayer.BT_PLAY);
		assertEquals(AudioPlayer.PLAYER_PLAYING, player.getCurrentState());
		assertFalse(enabled(AudioPlayer.BT_PLAY));
		assertTrue(enabled(AudioPlayer.BT_PAUSE));
		assertFalse(enabled(AudioPlayer.BT_MARK_B));

		playFor(5000);
		// Mark A is set at 5000 ms; that alone makes the player repeatable and enables the loop
		// button, while B is set 3000 ms later at 8000.
		click(AudioPlayer.BT_MARK_A);
		assertTrue(player.getRepeatable());
		assertTrue(enabled(AudioPlayer.BT_LOOP));
		playFor(3000);
		click(AudioPlayer.BT_MARK_B);
		click(AudioPlayer.BT_LOOP);
		assertEquals(AudioPlayer.PLAYER_LOOP, player.getCurrentState());
		// Starting the loop seeks back to A.
		assertEquals(5000, player.getCurrentPosition());
		// The clock moves on past B in one step; the progress thread, polling every 500 ms, seeks back
		// to A through the main looper.
		ShadowSystemClock.advanceBy(Duration.ofMillis(4000));
		// Waits at most 40 × 50 ms = 2 s for the progress thread's seek to land, idling the looper
		// each round so the posted seek runs.
		for (int i = 0; i < 40 && player.getCurrentPosition() > 8000; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(5000, player.getCurrentPosition());

		click(AudioPlayer.BT_PAUSE);
		assertTrue(enabled(AudioPlayer.BT_PLAY));
		click(AudioPlayer.BT_PLAY);
		assertEquals(AudioPlayer.PLAYER_PLAYING, player.getCurrentState());
		click(AudioPlayer.BT_FORWARD);
		// From 5000, forward adds 2000 to give 7000, and backward then takes 3000 off to give
		// 4000.
		assertEquals(7000, player.getCurrentPosition());
		click(AudioPlayer.BT_BACKWARD);
		assertEquals(4000, player.getCurrentPosition());

		click(AudioPlayer.BT_STOP);
		assertFalse(player.getRepeatable());
		// The list starts with the change setAudioFile causes and ends with stop's; a state can be
		// reported as changing to itself.
		assertEquals(List.of("5>0", "0>0", "0>1", "1>1", "1>1", "1>1", "1>3", "3>2", "2>1", "1>0"), states);
		// The stopped player's progress thread ends.
		for (int i = 0; i < 40 && pollingThreads() > polling; i++)
			Thread.sleep(50);
		assertEquals(polling, pollingThreads());
	}

	@Test
	public void recordsPlaysSavesAndDiscardsTheRecording() throws Exception {
		String song = media("song.mp3");
		player.setAudioFile(song);
		click(AudioPlayer.BT_RECORD);
		assertEquals(AudioPlayer.PLAYER_RECORDING, player.getCurrentState());
		assertTrue(enabled(AudioPlayer.BT_STOP));
		assertFalse(enabled(AudioPlayer.BT_PLAY));
		click(AudioPlayer.BT_STOP);
		assertEquals(AudioPlayer.PLAYER_READY, player.getCurrentState());
		// After recording stops, the recording can be played back.
		assertTrue(player.getRecordedPlaybackable());

		// What the microphone gave: Robolectric's recorder writes no file of its own.
		String recorded = media("~recordedFile.au");
		// Three known bytes written as the recording's content, which saveRecordAs must copy
		// exactly.
		Files.write(new File(recorded).toPath(), new byte[] { 1, 2, 3 });
		player.playRecorded();
		shadowOf(Looper.getMainLooper()).idle();
		// Playing the recording switches the player's audio file to it.
		assertEquals(recorded, player.getAudioFile());
		assertEquals(AudioPlayer.PLAYER_PLAYING, player.getCurrentState());

		File saved = new File(activity.getFilesDir(), "saved.au");
		player.saveRecordAs(saved.getPath());
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(saved.toPath()));
		player.discardRecorded();
		assertFalse(new File(recorded).exists());
		assertFalse(player.getRecordedPlaybackable());
		// Play goes back to the file that the recording stood in for.
		assertEquals(song, player.getAudioFile());
	}

	@Test
	public void showsAVideoFullScreenAndHidesIt() throws Exception {
		// Every MediaPlayer created from here on reports a 200×400 portrait video; the fields are
		// set by reflection on the shadow.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 200);
			ReflectionHelpers.setField(shadow, "videoHeight", 400);
		});
		player.setAudioFile(media("clip.mp4"));
		click(AudioPlayer.BT_PLAY);
		assertTrue(enabled(AudioPlayer.BT_SHOW_VIDEO));

		click(AudioPlayer.BT_SHOW_VIDEO);
		// Showing the video replaces the activity's content view with the viewer.
		assertSame(player.getVideoViewer(), activity.getContentView());
		// The portrait video, taller than the landscape screen, fits its height.
		ViewGroup.LayoutParams size = player.getVideoViewer().findViewById(AudioPlayer.BT_HIDE_VIDEO).getLayoutParams();
		DisplayMetrics display = activity.getResources().getDisplayMetrics();
		assertEquals(Math.min(display.widthPixels, display.heightPixels), size.height);
		// The width follows the video's 200:400 ratio, half the height.
		assertEquals(size.height / 2, size.width);
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// Back closes the viewer: the player returns as content view and the keep-screen-on flag
		// is cleared.
		activity.onBackPressed();
		assertSame(player, activity.getContentView());
		assertEquals(0, activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		click(AudioPlayer.BT_SHOW_VIDEO);
		// After 350 ms, a first click on the hide control leaves the viewer up, and only a second
		// click hides it.
		Thread.sleep(350);
		player.getVideoViewer().findViewById(AudioPlayer.BT_HIDE_VIDEO).performClick();
		assertSame(player.getVideoViewer(), activity.getContentView());
		player.getVideoViewer().findViewById(AudioPlayer.BT_HIDE_VIDEO).performClick();
		assertSame(player, activity.getContentView());
	}
}
