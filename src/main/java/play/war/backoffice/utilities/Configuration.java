/*
 * Keeps one lazily created instance that stores a per-install random UID in the private
 * "configuration" SharedPreferences. initialize must run before getRandomUID, which reads the
 * preferences that initialize opens.
 */
package play.war.backoffice.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Configuration {
    private static Configuration instance;
    private Context context;
    private SharedPreferences sharedPrefs;
    private static String configPrefs = "configuration";
    private static String RandomUID = "randomUID";
    public static Configuration getInstance() {
        if (instance == null) {
            instance = new Configuration();
        }
        return instance;
    }

    public void initialize(Context context) {
        this.context = context;
        sharedPrefs = context.getSharedPreferences(configPrefs, Context.MODE_PRIVATE);
    }

    public String getRandomUID() {
        String random = sharedPrefs.getString(RandomUID, null);
        // Generated only on first use, saved with apply (which writes in the background), and
        // reused afterwards.
        if (random == null) {
            random = generateNewUID();
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(RandomUID, random);
            editor.apply();
        }
        return random;
    }

    private String generateNewUID() {
        String random = UUID.randomUUID().toString();
        String time =  "" + System.currentTimeMillis() / 1000;
        // The UID is Unix seconds, a hyphen, then a random UUID.
        return time + "-" + random;
    }


}
