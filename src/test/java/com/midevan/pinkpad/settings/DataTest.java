/*
 * Covers three areas: backup and restore through external storage, the Pro edition taking the Free
 * edition's database on its first start, and the device id added to requests. Each test starts
 * with fresh data and mounted external storage, and tests that need no storage switch it to
 * removed. Backup and restore run from the BackupsActivity buttons and are confirmed on the latest
 * alert dialog, whose title or message is then read back.
 */
package com.midevan.pinkpad.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings.Secure;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.TestSupport;
import com.midevan.pinkpad.activity.BackupsActivity;
import com.midevan.pinkpad.activity.WelcomeActivity;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.model.PinkPadDB;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		context = Settings.initData();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void aBackupOnExternalStorageIsRestored() {
		TestSupport.recordPeriod(Settings.today(-40), 5);
		BackupsActivity backups = Robolectric.buildActivity(BackupsActivity.class).setup().get();

		// The backup taken here holds only the period from 40 days ago. The period added after it
		// is gone once the restore runs, which leaves exactly one.
		backups.findViewById(R.id.backup_button).performClick();
		Settings.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(context.getString(R.string.backup_success_title), title());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "pinkpad/pinkpad_backup.db").exists());

		TestSupport.recordPeriod(Settings.today(-12), 5);
		backups.findViewById(R.id.restore_button).performClick();
		Settings.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

		assertEquals(context.getString(R.string.restore_success_title), title());
		assertEquals(1, PinkPadDB.loadPeriods().size());
	}

	@Test
	public void aMissingBackupIsReported() {
		BackupsActivity backups = Robolectric.buildActivity(BackupsActivity.class).setup().get();

		backups.findViewById(R.id.restore_button).performClick();
		Settings.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

		assertEquals(context.getString(R.string.restore_file_does_not_exist), message());
	}

	@Test
	public void withoutExternalStorageNothingIsBackedUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		BackupsActivity backups = Robolectric.buildActivity(BackupsActivity.class).setup().get();

		backups.findViewById(R.id.backup_button).performClick();
		Settings.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

		assertEquals(context.getString(R.string.backup_error_cannot_write_to_sd_card), message());
	}

	@Test
	public void proFirstStartTakesTheFreeEditionsData() throws Exception {
		TestSupport.recordPeriod(Settings.today(-40), 5);
		Settings.setPreference("theme", "fall");
		// The Pro database is copied into the Free edition and then deleted. On the fresh start,
		// the welcome screen can only have taken the fall theme and the single period from the
		// Free copy.
		copyDatabaseToFreeEdition();
		assertTrue(context.getDatabasePath(PinkPadDB.DB_NAME).delete());
		TestSupport.freshApp();

		Robolectric.buildActivity(WelcomeActivity.class).setup();

		assertEquals("fall", PinkPadDB.getPreferences(context).getTheme());
		assertEquals(1, PinkPadDB.loadPeriods().size());
	}

	@Test
	public void proKeepsItsOwnDataOverTheFreeEditions() throws Exception {
		Settings.setPreference("theme", "fall");
		// The Free copy carries the fall theme, while Pro's own database keeps polkadot. After a
		// fresh start polkadot remains, so Pro's data wins over the Free copy.
		copyDatabaseToFreeEdition();
		Settings.setPreference("theme", "polkadot");
		PinkPadDB.closeDB(context);
		TestSupport.freshApp();

		Robolectric.buildActivity(WelcomeActivity.class).setup();

		assertEquals("polkadot", PinkPadDB.getPreferences(context).getTheme());
	}

	@Test
	public void theDeviceIdKeptInPreferencesStaysTheSame() throws Exception {
		// an id Android is known to give out wrongly, and no external storage to keep one
		Secure.putString(context.getContentResolver(), Secure.ANDROID_ID, context.getString(R.string.invalid_android_id));
		// Two calls with the same URL must give identical strings, so the g_ id produced when the
		// Android id is rejected and no storage is available is reused rather than made anew.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

		String first = GlobalConfig.addCommonParams(context, "http://127.0.0.1/");
		assertTrue(first.contains("hardware_id=g_"));
		assertEquals(first, GlobalConfig.addCommonParams(context, "http://127.0.0.1/"));
	}

	/** Installs the Free edition (same user id, so Pro can read its files) with a copy of this database. */
	private void copyDatabaseToFreeEdition() throws Exception {
		PinkPadDB.closeDB(context);
		PackageInfo free = new PackageInfo();
		free.packageName = "com.midevan.pinkpadfree";
		free.applicationInfo = new ApplicationInfo();
		free.applicationInfo.packageName = free.packageName;
		// The Free package's data directory is a free-data folder beside this app's data
		// directory, so its database path differs from Pro's.
		free.applicationInfo.dataDir = new File(context.getDataDir().getParentFile(), "free-data").getPath();
		shadowOf(context.getPackageManager()).installPackage(free);
		// createPackageContext resolves the newly installed Free package, whose database path lies
		// under that data directory. The parent folders are created first so the copy has
		// somewhere to go.
		File freeDatabase = context.createPackageContext(free.packageName, 0).getDatabasePath(PinkPadDB.DB_NAME);
		freeDatabase.getParentFile().mkdirs();
		// Files.copy without options fails when the target exists, so this helper can run only
		// once per test.
		Files.copy(context.getDatabasePath(PinkPadDB.DB_NAME).toPath(), freeDatabase.toPath());
	}

	/**
	 * Reads the latest alert dialog, so it must be called right after the dialog under test
	 * appears.
	 */
	private static CharSequence title() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
	}

	private static CharSequence message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}
}
