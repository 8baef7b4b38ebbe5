/*
 * Folder browser built on ListView. fillFiles replaces the items with an ".. Up" entry at index 0
 * (unless at the root), then sorted folders, then sorted files that pass the extension filter.
 * Tapping a folder entry, the Up entry included, lists that folder. Tapping a file, or selecting
 * several items, reports paths to IOnFileSelected, and a long press can delete. The current and
 * root folders are static, so a browser rebuilt while BaseActivity.s_isRestart is true keeps the
 * previous location, and onShown lists it again.
 */
package bluemoon.framework.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import bluemoon.framework.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileListView extends ListView implements ListView.IOnItemSelected {
	public static interface IOnFileSelected {
		public void onFileSelected(FileListView sender, String filePath, String fileName);

		public void onFilesSelected(FileListView sender, boolean[] isFolders, String[] filePaths,
				String[] fileNames);
	}

	class FileItem extends ListViewItem {
		/**
		 * 0 marks a folder (the Up entry included), 1 a file.
		 */
		private int	type;

		public FileItem(String name, String path, int t, Drawable icon) {
			super(path, name, icon);
			type = t;
		}

		public int getType() {
			return type;
		}
	}

	private IOnFileSelected	_eventController;

	// Static, so that they outlive a restarted activity's browser.
	private static String	_currenFolder;
	private static String	_rootFolder;

	private String			_filters;
	private Drawable		_folderIcon;
	private Drawable		_fileIcon;

	private boolean			_showFolderOnly			= false;
	private boolean			_allowToDelete			= false;
	private boolean			_disableBackButton		= false;

	/**
	 * Both paths come from the same isExternalStorageRemovable check, so one holds the storage
	 * path and the other is "".
	 */
	private static String	s_internalPath;
	private static String	s_externalPath;

	/**
	 * Returns absolute paths of non-hidden entries that are not directories, and null both when
	 * the folder cannot be listed and when it holds no such files, so callers must test for null
	 * rather than for an empty list.
	 */
	static public List<String> getFiles(String folder) {
		File f = new File(folder);
		File[] dirs = f.listFiles();

		// Missing or unreadable folder
		if (dirs == null) {
			return null;
		}

		List<String> files = new ArrayList<String>();
		for (File ff : dirs) {
			if (!ff.getName().startsWith(".")) {
				if (!ff.isDirectory()) {
					files.add(ff.getAbsolutePath());
				}
			}
		}

		if (files.size() <= 0) {
			files = null;
		}
		return files;
	}

	public FileListView(int id, BaseActivity context, String baseFolder,
			IOnFileSelected eventController) {
		this(id, context, baseFolder, eventController, null);
	}

	protected FileListView(Context context) {
		super(context);
	}

	public FileListView(int id, BaseActivity context, String baseFolder,
			IOnFileSelected eventController, String filters) {
		super(id, context);
		setOnItemSelectedListener(this);
		_eventController = eventController;
		_folderIcon = context.getResources().getDrawable(R.drawable.ic_folder);
		_folderIcon.setBounds(0, 0, 40, 40);
		_fileIcon = context.getResources().getDrawable(R.drawable.ic_file);
		_fileIcon.setBounds(0, 0, 40, 40);

		_filters = filters;

		if (baseFolder == null) {
			baseFolder = "/storage";
		}

		// On a restart the static root and current folders are left as they were.
		if (!BaseActivity.s_isRestart) {
			_rootFolder = baseFolder;
			_currenFolder = _rootFolder;
		}

		setAllowSelectingMode(true);

		s_internalPath = getInternalDirectoryPath();
		s_externalPath = getSDcardDirectoryPath();
		if (s_externalPath == null) {
			s_externalPath = "";
		}
	}

	private String getInternalDirectoryPath() {
		return Environment.isExternalStorageRemovable() ? "" : Environment.getExternalStorageDirectory()
				.getAbsolutePath();
	}

	private String getSDcardDirectoryPath() {
		return Environment.isExternalStorageRemovable() ? Environment.getExternalStorageDirectory()
				.getAbsolutePath() : "";
	}

	@Override
	public void onShown(boolean isRestart) {
		fillFiles(_currenFolder);
	}

	public void refreshFolder() {
		fillFiles(_currenFolder);
		refresh();
	}

	public void setAllowToDelete(boolean allowToDelete) {
		_allowToDelete = allowToDelete;
	}

	public String getCurrentFolder() {
		return _currenFolder;
	}

	public void setCurrentFolder(String folder) {
		_currenFolder = folder;
	}

	public void setBaseFolder(String folder) {
		_rootFolder = folder;
	}

	@Override
	public void onItemSelected(ListView sender, ListViewItem item) {
		final FileItem fileItem = (FileItem) item;

		// A folder item's value is its path, so fillFiles moves the browser into it.
		if (fileItem.getType() == 0) {
			fillFiles(fileItem.getValue());
			refresh();
		}
		else if (_eventController != null) {
			_eventController.onFileSelected(this, fileItem.getValue().toString(), fileItem.getText()
					.toString());
		}
	}

	@Override
	public boolean onItemLongSelected(ListView sender, ListViewItem item) {
		boolean isHandled = false;

		// When deleting is off this returns false, leaving the long press unhandled.
		if (_allowToDelete) {
			final FileItem fileItem = (FileItem) item;
			AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

			alert.setTitle("Confirmation ...");
			alert.setMessage("Are you sure you want to delete this "
					+ (fileItem.getType() == 0 ? "folder?" : "file?"));

			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					File file = new File(fileItem.getValue().toString());
					// A folder that still holds files is not deleted; the user is told so.
					if (!file.delete())
						((BaseActivity) getContext()).showMessage("Could not delete " + file.getName());

					// The folder is listed again whether or not the delete succeeded.
					refreshFolder();
				}
			});

			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});

			alert.show();

			isHandled = true;
		}

		return isHandled;
	}

	@Override
	public void onItemsSelected(ListView sender, ListViewItem[] items) {
		if (_eventController != null) {
			int count = items.length;
			boolean[] isFolders = new boolean[count];
			String[] filePaths = new String[count];
			String[] fileNames = new String[count];

			for (int i = 0; i < count; ++i) {
				FileItem fileItem = (FileItem) items[i];

				// Each item is cast to FileItem, and type 0 is reported as a folder.
				isFolders[i] = fileItem.getType() == 0;
				filePaths[i] = fileItem.getValue().toString();
				fileNames[i] = fileItem.getText().toString();
			}
			_eventController.onFilesSelected(this, isFolders, filePaths, fileNames);
		}
	}

	public void setDisableBackButton(boolean disable) {
		_disableBackButton = disable;
	}

	@Override
	public boolean goBack() {
		boolean isHandled = false;

		if (!_disableBackButton) {
			// Away from the root, item 0 is always the Up entry, because fillFiles adds it before
			// any early return. Its value is the parent path. At the root this returns false, so
			// BaseActivity continues with its own back handling.
			if (0 != _rootFolder.compareToIgnoreCase(_currenFolder)) {
				// Redirect to parent folder
				fillFiles(getItems()[0].getValue());
				refresh();

				isHandled = true;
			}
		}

		return isHandled;
	}

	public void setFolderOnly(boolean folderOnly) {
		_showFolderOnly = folderOnly;
	}

	public void setFilters(String filters) {
		_filters = filters;
	}

	private void fillFiles(Object folderValue) {
		clearItems();

		if (folderValue != null) {
			String folder = folderValue.toString();
			_currenFolder = folder;

			File f = new File(_currenFolder);

			if (0 != _currenFolder.compareToIgnoreCase(_rootFolder)) {
				ListViewItem item;

				if (0 != _rootFolder.compareToIgnoreCase("/mnt")
						&& (0 == _currenFolder.compareToIgnoreCase(s_internalPath) || 0 == _currenFolder
								.compareToIgnoreCase(s_externalPath))) {

					item = new FileItem(".. Up [Root]", "/", 0, _folderIcon);
				}
				else {
					item = new FileItem(".. Up [" + f.getName() + "]'s parent", f.getParent(), 0,
							_folderIcon);
				}

				item = new FileItem(".. Up [" + f.getName() + "]'s parent", f.getParent(), 0,
						_folderIcon);
				// The Up entry cannot be picked in multi-select and goes to index 0, where goBack
				// reads it.
				item.setAllowSelected(false);
				addItem(0, item);

			}

			List<ListViewItem> folders = new ArrayList<ListViewItem>();
			List<ListViewItem> files = new ArrayList<ListViewItem>();

			// "/" is a virtual root listing only the non-empty storage path(s) rather than the
			// file system.
			if (0 == _currenFolder.compareToIgnoreCase("/")) {
				ListViewItem item;
				if (0 != s_internalPath.compareTo("")) {
					item = new FileItem("[Phone storage]", s_internalPath, 0, _folderIcon);
					folders.add(item);
				}
				if (0 != s_externalPath.compareTo("")) {
					item = new FileItem("[SD storage]", s_externalPath, 0, _folderIcon);
					folders.add(item);
				}
			}
			else {
				File[] dirs = f.listFiles();

				// An empty or unreadable folder returns here, leaving only the Up entry.
				if (dirs == null || dirs.length == 0) {
					return;
				}

				try {

					for (File ff : dirs) {
						if (!ff.getName().startsWith(".")) {
							ListViewItem item;
							if (ff.isDirectory()) {
								item = new FileItem(ff.getName(), ff.getAbsolutePath(), 0,
										_folderIcon);

								folders.add(item);
							}
							else {
								String fileName = ff.getName();
								// The extension is the text after the last dot: "song.mp3" gives
								// "mp3", and "README" has no dot, so lastIndexOf returns -1 and
								// the whole name is used. Filters must look like ";mp3;wav;" for a
								// match.
								String ext = fileName.substring(fileName.lastIndexOf(".") + 1);

								if (_filters == null || _filters.indexOf(";" + ext + ";") >= 0) {
									item = new FileItem(fileName, ff.getAbsolutePath(), 1, _fileIcon);
									// Hook for subclasses to adjust each file item before it is
									// added.
									customFileItem(item);

									files.add(item);
								}
							}
						}
					}
				}
				catch (Exception e) {
				}
			}

			// Sorting relies on ListViewItem's ordering; folders are always added ahead of files.
			Collections.sort(folders);
			Collections.sort(files);

			addItems(folders);
			// Files are still scanned in folder-only mode but not shown.
			if (!_showFolderOnly) {
				addItems(files);
			}
			
			
		}
	}
	
	protected void customFileItem(ListViewItem item){
		
	}
}
