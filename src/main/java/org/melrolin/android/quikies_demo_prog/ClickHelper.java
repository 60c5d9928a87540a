/*
 * Runs menu command strings. "@url@..." opens the rest of the string in an external app through
 * UpdateHelper. "@act@Name[@data]" starts activity Name in this package and sets data as a URI
 * when given. Other strings starting with "@" are only logged, and strings without a leading "@"
 * are ignored.
 */
package org.melrolin.android.quikies_demo_prog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.logging.Logger;

import org.melrolin.android.base.UpdateHelper;

public class ClickHelper {

    private static Logger logger =
        Logger.getLogger("conj");

    /*
     * Handles "@url@<url>" and "@act@<activity>[@<data>]" commands
     */
    public static void handleMenu (Activity act, String cmd) {
        if (cmd == null || ! cmd.startsWith ("@")) {
            return;
        }

        String [] args = cmd.split ("@");
        logger.info ("handle " + args.length + " " + cmd);
        if (args[1].equals ("url")) {
            // The URL is everything after the second "@", so a URL containing "@" stays whole.
            int idx = cmd.indexOf('@', 1);
            String url = cmd.substring (idx+1);
            logger.info ("url " + url);

            UpdateHelper.launchUrlApp (act, url);
        } else if (args[1].equals ("act")) {
            if (args.length < 4) {
                logger.info ("act " + args.length + " " + args[2]);
            } else {
                logger.info ("act " + args.length + " " + args[2] + " " + args[3]);
            }

            String packageName = act.getPackageName();
            Intent intent = new Intent ();

            // Data is attached only with exactly four parts; a data string containing "@" gives
            // more parts and takes the else branch.
            if (args.length == 4) {
                intent.setData (Uri.parse (args[3]));
            } else {
                intent.setType ("");
            }
            // The class name is the app package plus the given name, so only activities directly
            // in that package are reached.
            String activityName = packageName + "." + args[2];
            intent.setClassName (packageName, activityName);
            // Failures to start, such as an unknown activity name, are logged and not rethrown.
            try {
                act.startActivity(intent);
            } catch (Exception e) {
                logger.info ("error " + e.toString());
            }
            
            
        } else {
            logger.info ("unhandled " + args.length + " " + cmd);
        }

    }
        
}
