/*
 * Loads and saves login data in a Waypoint: the label holds the user name and the note holds the
 * password. Both keys and values pass through DesEncryptor before storage, and the keepLoginData
 * flag decides whether the credentials are written or removed.
 */
package de.mirorix.application;

import android.content.Context;

import com.zendelix.framework.preferences.BasePreferences;
import com.zendelix.framework.preferences.SharedPreferencesWrapper;

import de.mirorix.helpers.DesEncryptor;
import de.mirorix.model.Waypoint;

public class CommunityPreferences extends BasePreferences {

    public CommunityPreferences(Context _context) {
        super(_context, "ApplicationPreferences");
    }

    public Waypoint load() {
        Waypoint waypoint = new Waypoint();
        waypoint.setEnabled(getBoolean("keepLoginData", true));
        try {
            DesEncryptor s = DesEncryptor.getInstance();
            // Looks up the value under the encrypted key and decrypts it. Any failure is logged
            // and leaves the label and note unset.
            waypoint.setLabel(s.decryptString(getString(s.encryptString("communityUserName"), "")));
            waypoint.setNote(s.decryptString(getString(s.encryptString("communityPassword"), "")));
        } catch (Exception e) {
            e.printStackTrace();

        }
        return waypoint;
    }

    public void save(Waypoint waypoint) {
        SharedPreferencesWrapper.Editor editor = this.preferences().edit();
        editor.putBoolean("keepLoginData", waypoint.isEnabled());

        try {
            DesEncryptor s = DesEncryptor.getInstance();

            if (waypoint.isEnabled()) {
                editor.putString(s.encryptString("communityUserName"), s.encryptString(waypoint.getLabel()));
                editor.putString(s.encryptString("communityPassword"), s.encryptString(waypoint.getNote()));
            } else {
                editor.remove(s.encryptString("communityUserName"));
                editor.remove(s.encryptString("communityPassword"));
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        // This runs even after an encryption failure, so keepLoginData and any edits made before
        // the failure are still persisted.
        editor.apply();
    }
}
