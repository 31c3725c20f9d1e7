package org.telnelin.bipolarmoodtracking;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Backs up one SharedPreferences file, PREFS, through Android's key-value backup helpers.
 */
public class DbBackupHelper extends BackupAgentHelper {
	// The name of the SharedPreferences file
	static final String PREFS = "myprefs";

	// A key to uniquely identify the set of backup data
	static final String PREFS_BACKUP_KEY = "myprefs";
	
	private static final String DB_NAME = "invbipolar4";

	// Use a BackupAgentHelper to Back up SharedPreferences
	@Override
	public void onCreate() {
		SharedPreferencesBackupHelper sbh = 
				new SharedPreferencesBackupHelper(this, PREFS);
		// On restore, data is handed back to the helper registered under this same key, so the key
		// must stay stable across releases.
		addHelper(PREFS_BACKUP_KEY, sbh);
	}
}
