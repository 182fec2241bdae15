package com.midevan.pinkpad.util;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.PinkPadDB;
import com.midevan.pinkpad.model.Preferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * Produces a stable id for this install when ANDROID_ID is missing or equals the known invalid
 * value.
 */
public class DeviceUtils {
	
	/**
	 * Normally returns the android device id.  If the device reports an invalid id, a random
	 * id is used instead.  This will store the id in the preferences and in the android.id
	 * file on an sdcard (if available).
	 * 
	 * If no sdcard is available, a random id will be created.
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getDeviceId(Context ctx) {
		//get the android device id
		String deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		//if the device reports the known invalid id, use the fall back instead
		if(ctx.getString(R.string.invalid_android_id).equals(deviceId)) {
			
			// Lookup order: stored uuid in preferences, then the first line of android.id on
			// external storage, then a new "g_" random UUID.
			Preferences prefs = PinkPadDB.getPreferences(ctx);
			String uuid = prefs.getUuid();
			if(uuid == null || "".equals(uuid)) {
				//if it isn't in the preferences, try to load it from the sdcard
				try {
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						File sdCard = Environment.getExternalStorageDirectory();
						if(sdCard.canRead()) {
							File idFile = new File(sdCard, "android.id");
							
							//only read the file if it is available
							if (idFile.exists() && idFile.canRead()) {
								//read the string data in and save it
								FileInputStream input = new FileInputStream(idFile);
								BufferedReader reader = new BufferedReader(new InputStreamReader(input));
								try {
									// Only the first line is used; an empty line counts as no id.
									String line = reader.readLine();
									if(line != null && line.length() > 0) {
										uuid = line;
									}
								} finally {
									reader.close();
									input.close();
								}
							} 
						}
					}
				}
				catch(Exception e) {
					Log.e("DeviceUtils", "Could not read file android.id: " + e.getMessage());
				}
				
				//if still no uuid generate a new one
				if(uuid == null || "".equals(uuid)) {
				  uuid = "g_" + UUID.randomUUID();
				  Log.d("DeviceUtils", "Generated UUID: " + uuid);
				}
				
				//store it in the local preferences
				ContentValues uuidValues = new ContentValues();
				uuidValues.put("uuid", uuid);
				// The chosen id is saved to preferences before the file write, so a failed write
				// still leaves it stored.
				PinkPadDB.updatePreferencesData(ctx.getApplicationContext(), uuidValues, "1");
				
				//store it in the sdcard
				try {
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						File sdCard = Environment.getExternalStorageDirectory();
						if(sdCard.canWrite()) {
							File idFile = new File(sdCard, "android.id");
				
							//write the uuid out, creating or overwriting the file
							FileWriter fstream;
							// Overwrites any existing android.id with the chosen id.
							fstream = new FileWriter(idFile);
							BufferedWriter out = new BufferedWriter(fstream);
							try {
								out.write(uuid);
							} finally {
								//close the file
								out.close();
								fstream.close();
							}
						}
					}
				}
				catch(Exception e) {
					Log.e("MogApiServiceImpl", "Could not write file android.id: " + e.getMessage());
				}
			}
			// When preferences already held a uuid, the file is neither read nor written.
			deviceId = uuid;
		}
		
		//no device id available: fall back to the stored uuid or generate a new one
		if(deviceId == null) {
			
			// Reached only when ANDROID_ID is null, since the branch above always leaves a
			// non-empty uuid.
			Preferences prefs = PinkPadDB.getPreferences(ctx);
			String uuid = prefs.getUuid();
			if(uuid == null || "".equals(uuid)) {
				//prefix the id to indicate that it was created in the null state
				deviceId = "g_null_" + UUID.randomUUID();
				
				//store the deviceId in the local preferences
				ContentValues uuidValues = new ContentValues();
				uuidValues.put("uuid", deviceId);
				PinkPadDB.updatePreferencesData(ctx.getApplicationContext(), uuidValues, "1");
			}
			else {
				deviceId = uuid;
			}
		}
		return deviceId;
	}
}
