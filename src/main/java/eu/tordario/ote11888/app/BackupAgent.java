package eu.tordario.ote11888.app;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;

import eu.tordario.ote11888.net.ClassNames;

public class BackupAgent extends BackupAgentHelper {

  private static final String TAG = ClassNames.getSimpleTag(BackupAgent.class);
  private static final String BACKUP_TAG = "BACKUP" + TAG;
  private static final String BACKUP_KEY = BACKUP_TAG + ".Key";
  private static final String BACKUP_JSON_KEY = BACKUP_TAG + ".JsonKey";

  @Override
  public void onCreate() {
    // Backs up the favorites file and the default preferences file, named after the package: as
    // XML preferences under one helper key, for when Application falls back to them, and as the
    // JSON files that HoloEverywhere writes beside the files directory under another.
    final SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(
        this, CallerIdSettings.FAVORITES_KEY, getPackageName() + "_preferences");

    addHelper(BACKUP_KEY, helper);
    addHelper(BACKUP_JSON_KEY, new FileBackupHelper(this,
        "../shared_prefs/" + CallerIdSettings.FAVORITES_KEY + ".json",
        "../shared_prefs/" + getPackageName() + "_preferences.json"));
  }

}
