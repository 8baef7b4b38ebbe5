/*
 * Robolectric tests for FileListView browsing a temporary folder tree built in setUp. The listener
 * writes each callback into events, while shown() reads the item texts and tap() clicks a row of
 * the inner platform list found through ListViewTest.box. The tests check the order and filtering
 * of entries for the ";mp3;" list, moving into and back out of folders, and keeping the folder
 * across an activity recreation. They also check deleting after confirmation, a multi-selection
 * reported on OK, and the static getFiles helper.
 */
package bluemoon.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileListViewTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ActivityController<BaseActivity> controller;
	private BaseActivity activity;
	private File base;
	private final List<String> events = new ArrayList<String>();
	/**
	 * Records single taps by file name and OK selections as names with their folder flags, so
	 * tests can assert both kinds in one list.
	 */
	private final FileListView.IOnFileSelected listener = new FileListView.IOnFileSelected() {
		public void onFileSelected(FileListView sender, String filePath, String fileName) {
			events.add("file " + fileName);
		}
		public void onFilesSelected(FileListView sender, boolean[] isFolders, String[] filePaths, String[] fileNames) {
			events.add("files " + Arrays.toString(fileNames) + " " + Arrays.toString(isFolders));
		}
	};

	@Before
	public void setUp() throws Exception {
		BaseActivity.s_isRestart = false;
		// The controller is kept so a test can recreate the activity later.
		controller = Robolectric.buildActivity(BaseActivity.class).setup();
		activity = controller.get();
		base = folder.getRoot();
		// Names ending in / become folders and the others empty files; the set covers a nested
		// file, mixed-case names, a non-mp3 file, a dot-file and an empty folder.
		for (String name : new String[] { "music/c.mp3", "Alpha/", "b.mp3", "A.mp3", "a.txt", ".hidden.mp3", "empty/" }) {
			File file = new File(base, name);
			// Parents are made first so music/c.mp3 has its folder.
			file.getParentFile().mkdirs();
			if (name.endsWith("/"))
				file.mkdirs();
			else
				file.createNewFile();
		}
	}

	private FileListView browser() {
		// Rooted at the temporary folder with the shared listener and the ;mp3; extension list;
		// the expected listings show a.txt and .hidden.mp3 left out.
		FileListView view = new FileListView(3, activity, base.getPath(), listener, ";mp3;");
		activity.setContentView(view);
		return view;
	}

	private static List<String> shown(FileListView view) {
		List<String> names = new ArrayList<String>();
		for (ListViewItem item : view.getItems())
			names.add(item.getText());
		return names;
	}

	private static void tap(FileListView view, int position) {
		// box() gives the platform ListView inside the framework one; a null view and id 0 are
		// passed to its item click.
		ListViewTest.box(view).performItemClick(null, position, 0);
	}

	@Test
	public void browsesFoldersAndReportsTappedFiles() {
		FileListView view = browser();
		// Expected order: folders first (Alpha, empty, music), then the matching files (A.mp3,
		// b.mp3).
		assertEquals(List.of("Alpha", "empty", "music", "A.mp3", "b.mp3"), shown(view));
		// Position 2 is the music folder, so the tap opens it and no file is reported.
		tap(view, 2);
		assertEquals(new File(base, "music").getPath(), view.getCurrentFolder());
		// Inside a subfolder the first row is an up entry, followed by the folder's files.
		assertEquals(List.of(".. Up [music]'s parent", "c.mp3"), shown(view));
		// A restarted activity's new browser goes on in the folder shown.
		activity = controller.recreate().get();
		view = browser();
		assertEquals(List.of(".. Up [music]'s parent", "c.mp3"), shown(view));
		// In the subfolder goBack moves up and reports true; back at the root it reports false and
		// the five root entries stay.
		assertTrue(view.goBack());
		assertEquals(5, view.getItems().length);
		assertFalse(view.goBack());
		// Position 4 at the root is b.mp3, a file, so the listener reports it.
		tap(view, 4);
		assertEquals(List.of("file b.mp3"), events);

		// Folder-only mode takes effect on refreshFolder and drops the files from the listing.
		view.setFolderOnly(true);
		view.refreshFolder();
		assertEquals(List.of("Alpha", "empty", "music"), shown(view));
	}

	@Test
	public void longPressDeletesAfterConfirmationAndOkReportsSelection() {
		FileListView view = browser();
		view.setAllowToDelete(true);
		// A long press on position 3, A.mp3, with deletion allowed opens a confirmation dialog
		// whose positive button deletes the file.
		ListViewTest.box(view).getOnItemLongClickListener().onItemLongClick(ListViewTest.box(view), null, 3, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so any work posted by the click runs before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(base, "A.mp3").exists());
		assertEquals(List.of("Alpha", "empty", "music", "b.mp3"), shown(view));

		view.setAllowToDelete(false);
		// With deletion off, a long press on Alpha starts selecting; tapping position 3, now
		// b.mp3, adds it, and OK reports both names with their folder flags.
		ListViewTest.box(view).getOnItemLongClickListener().onItemLongClick(ListViewTest.box(view), null, 0, 0);
		tap(view, 3);
		view.findViewById(ListView.BT_OK).performClick();
		assertEquals(List.of("files [Alpha, b.mp3] [true, false]"), events);
	}

	@Test
	public void getFilesListsVisibleFilesOnly() {
		// getFiles gives full paths; the test sorts them so it does not depend on their order, and
		// expects folders and the dot-file left out but a.txt included.
		List<String> files = FileListView.getFiles(base.getPath());
		files.sort(null);
		assertEquals(List.of(new File(base, "A.mp3").getPath(), new File(base, "a.txt").getPath(),
				new File(base, "b.mp3").getPath()), files);
		// A folder without files and a missing path both give null rather than an empty list.
		assertNull(FileListView.getFiles(new File(base, "empty").getPath()));
		assertNull(FileListView.getFiles(new File(base, "missing").getPath()));
	}
}
