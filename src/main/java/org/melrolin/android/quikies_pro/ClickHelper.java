/*
 * Dispatches action strings that start with "@". The form "@url@<address>" opens the rest of the
 * string through UpdateHelper.launchUrlApp, and "@act@<Class>[@<data>]" starts an activity in the
 * app's own package. Any other verb is logged and ignored.
 */
package org.melrolin.android.quikies_pro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.logging.Logger;

import org.melrolin.android.base.UpdateHelper;

public class ClickHelper
{
    private static Logger logger = Logger.getLogger("conj");

    /** Handle @... menu/button entries */
    public static void handleMenu(Activity activity, String subAction)
    {
        if (subAction == null || !subAction.startsWith("@"))
            return;
        
        // The leading "@" makes the first token empty, so toks[1] is the verb; for example,
        // "@act@ActivityAbout" gives ["", "act", "ActivityAbout"].
        String[] toks = subAction.split("@");
        logger.info("handle " + toks.length + " " + subAction);
        
        if (toks[1].equals("url"))
        {
            // The URL is cut from the raw string after the second "@" instead of taken from
            // toks[2], so a URL containing "@" stays whole.
            String s = subAction.substring(subAction.indexOf('@', 1) + 1);
            logger.info("url " + s);
            UpdateHelper.launchUrlApp(activity, s);
        }
        else if (toks[1].equals("act"))
        {
            if (toks.length < 4)
                logger.info("act " + toks.length + " " + toks[2]);
            else
                logger.info("act " + toks.length + " " + toks[2] + " "
                        + toks[3]);
            final String myPack = activity.getPackageName();
            Intent intent = new Intent();
            // Only exactly four tokens set toks[3] as the intent data; otherwise an empty type is
            // set instead.
            if (toks.length == 4)
                intent.setData(Uri.parse(toks[3]));
            else
                intent.setType("");
            intent.setClassName(myPack, myPack + "." + toks[2]);
            try
            {
                activity.startActivity(intent);
            }
            catch (Exception ex)
            {
                logger.info("error " + ex.toString());
            }
        }
        else
        {
            logger.info("unhandled " + toks.length + " " + subAction);
        }
    }

}
