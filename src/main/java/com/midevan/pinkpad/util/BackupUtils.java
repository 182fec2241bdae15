/*
 * Copies the app's database file to one fixed file on external storage and back. Backup checks
 * that storage is ready and that the database exists, creates the folder, then copies. Restore
 * closes the database, copies the backup over the database file, reopens it and resets the
 * settings read from the old data. Each failure ends in an alert instead of an exception.
 */
package com.midevan.pinkpad.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.PinkPadDB;

/**
 * Backs the database up to external storage and restores it from there.
 */
public class BackupUtils {

	/**
	 * Relative to the external storage root, so backup and restore use the same file.
	 */
	static final String BACKUP_FILENAME = "pinkpad/pinkpad_backup.db";

	/**
	 * Tests one bit of the install flags; it is set when the app is installed on external storage.
	 */
	public static boolean isInstalledOnSdCard(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
	}

	public static void backupDatabaseToSDCard(Activity activity) {
		String errorTitle = activity.getString(R.string.backup_error_title);
		if(!GlobalConfig.isExternalStorageReady()) {
			ViewUtils.showAlert(activity, errorTitle, activity.getString(R.string.backup_error_cannot_write_to_sd_card));
			return;
		}
		// Checked first, so a missing database gets its own message instead of an I/O error.
		File database = activity.getDatabasePath(PinkPadDB.DB_NAME);
		if(!database.exists()) {
			ViewUtils.showAlert(activity, errorTitle, activity.getString(R.string.backup_error_could_not_find_db));
			return;
		}
		File backup = new File(Environment.getExternalStorageDirectory(), BACKUP_FILENAME);
		try {
			// The result of mkdirs is ignored; if the folder cannot be made, the copy throws and
			// the general error alert shows.
			backup.getParentFile().mkdirs();
			copy(database, backup);
			ViewUtils.showAlert(activity, activity.getString(R.string.backup_success_title), activity.getString(R.string.backup_success_message));
		} catch(IOException e) {
			GlobalConfig.printLoge("BackupUtils", e.getMessage(), e);
			ViewUtils.showAlert(activity, errorTitle, activity.getString(R.string.backup_error_unknown));
		}
	}

	/**
	 * After the copy, everything that was read from the old data is set up again: the database,
	 * the theme, the audio setting, the period calendar, the reminders and the widget.
	 */
	public static void restoreDatabaseFromSDCard(Activity activity) {
		String errorTitle = activity.getString(R.string.restore_error_title);
		File backup = new File(Environment.getExternalStorageDirectory(), BACKUP_FILENAME);
		if(!backup.exists()) {
			ViewUtils.showAlert(activity, errorTitle, activity.getString(R.string.restore_file_does_not_exist));
			return;
		}
		Context appContext = activity.getApplicationContext();
		try {
			// The database is closed before its file is overwritten and reopened after, so the
			// copy does not replace a file that is in use.
			PinkPadDB.closeDB(appContext);
			copy(backup, activity.getDatabasePath(PinkPadDB.DB_NAME));
			PinkPadDB.reopenDB(appContext);
			GlobalConfig.initTheme(appContext);
			AudioUtils.setAudioOn(PinkPadDB.getPreferences(appContext).isAudioEnabled());
			// Only sets a flag; the period calendar is not rebuilt here.
			GlobalConfig.shouldRecreatePeriodCalendar = true;
			NotificationUtils.rescheduleAllNotifications(appContext);
			ViewUtils.sendUpdateWidgetBroadcast(appContext);
			ViewUtils.showAlert(activity, activity.getString(R.string.restore_success_title), activity.getString(R.string.restore_success_message));
		} catch(IOException e) {
			GlobalConfig.printLoge("BackupUtils", e.getMessage(), e);
			// Reopened here too, because closeDB ran before the copy failed.
			PinkPadDB.reopenDB(appContext);
			ViewUtils.showAlert(activity, errorTitle, activity.getString(R.string.restore_error_unknown));
		}
	}

	static void copy(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buffer = new byte[8192];
				int read;
				// read returns -1 at the end of the stream, which stops the loop; FileOutputStream
				// has already emptied any existing target file.
				while((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
			} finally {
				// The nested finally blocks close the output before the input, and each runs even
				// when a read or write throws.
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
