package assistant.core;

import android.content.ContentResolver;
import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Base of the local record keepers (CloudConfig, CloudDevice): their files live in folders under
 * the app's own files folder, and their rows go through the app's content resolver.
 */
public abstract class AbsCloud {
	/** The app's files folder, ending in "/"; subclasses append their folder and file names. */
	protected String mPath;
	protected ContentResolver mResolver;

	public AbsCloud(Context context) {
		mResolver = context.getContentResolver();
		mPath = context.getFilesDir().getAbsolutePath() + "/";
	}

	/**
	 * Makes the folder mPath + dir (and any missing parents) if it is not there yet.
	 */
	protected boolean buildDir(String dir) {
		File folder = new File(mPath + dir);
		if (folder.isDirectory())
			return true;
		return folder.mkdirs();
	}

	/**
	 * Makes an empty file (and its folder) if it does not exist; an existing file is kept.
	 */
	protected boolean createFile(File file) {
		if (file.exists())
			return true;
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory())
			parent.mkdirs();
		try {
			return file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
