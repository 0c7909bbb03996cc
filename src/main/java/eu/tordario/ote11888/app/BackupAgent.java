package eu.tordario.ote11888.app;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

import eu.tordario.ote11888.net.ClassNames;

public class BackupAgent extends BackupAgentHelper {

  private static final String TAG = ClassNames.getSimpleTag(BackupAgent.class);
  private static final String BACKUP_TAG = "BACKUP" + TAG;
  private static final String BACKUP_KEY = BACKUP_TAG + ".Key";

  @Override
  public void onCreate() {
    // Backs up the favorites file and the default preferences file, named after the package, under
    // one helper key.
    final SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(
        this, CallerIdSettings.FAVORITES_KEY, getPackageName() + "_preferences");

    addHelper(BACKUP_KEY, helper);
  }

}
