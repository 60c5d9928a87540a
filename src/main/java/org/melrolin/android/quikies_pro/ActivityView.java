package org.melrolin.android.quikies_pro;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.logging.Logger;

import org.melrolin.android.base.AdButton;
import org.melrolin.android.base.HtmlArchive;
import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;
import org.melrolin.android.base.UpdateHelper;

public class ActivityView extends Activity
{
    private static Logger             logger = Logger.getLogger("quickies");
    private WebView                   mWebView;
    private HtmlArchive               mHtmlArchive;
    private String                    mLocal;
    private PreferenceHelper          mPrefs;
    /**
     * Starts at the archive's index page. A non-empty intent data string replaces it, and
     * loadUrlFancy updates it for local pages only.
     */
    private String                    mCurrentUrl = "local://local/index.html";
    private AdButton                  mAd = null;

    /**
     * Builds mono 16-bit little-endian PCM: len = rate × dur samples, each stored as two bytes,
     * low byte first. A linear fade-in covers the first lenA samples and a linear fade-out the
     * last lenF. With PlaySine's values, 22050 × 1.4 = 30870 samples (61740 bytes); there is no
     * fade-in because lenA is 0, and the fade-out begins after sample 30870 − 4410 = 26460.
     */
    byte[] genTone(double dur, double att, double fadeout, int rate, double freq)
    {
        int len = (int) (rate * dur);
        int lenA = (int) (rate * att);
        int lenF = (int) (rate * fadeout);

        byte[] data = new byte[len * 2];
        for (int i = 0; i < len; i++) {
            // One cycle spans rate / freq samples, for example 50 samples at 441 Hz with 22050
            // samples per second.
            double d = Math.sin(2 * Math.PI * i / (rate / freq));
            if (i < lenA)
                d *= i / ((double) lenA);
            if ((len - lenF) < i) {
                d *= (len - i) / ((double) lenF);
            }
            short s = (short) (d * Short.MAX_VALUE);
            data[i * 2] = (byte) (s & 0x00ff);
            data[i * 2 + 1] = (byte) ((s & 0xff00) >>> 8);
        }
        return data;
    }

    public void PlaySine(double freq)
    {
        logger.info("PlaySine [" + freq + "]");
        Tracker.trackEvent("View", "Sine", null, (long)freq);
        byte[] data = genTone(1.4, 0, 0.2, 22050, freq);
        logger.info("Playing samples " + data.length / 2);

        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, data.length,
                AudioTrack.MODE_STATIC);

        // the size argument is in bytes, not samples
        track.write(data, 0, data.length);
        // Half the byte count is the frame count, because each mono 16-bit frame is two bytes.
        track.setNotificationMarkerPosition(data.length / 2); // released once it has played
        track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            public void onMarkerReached(AudioTrack t) { t.release(); }
            public void onPeriodicNotification(AudioTrack t) { }
        });
        track.play();
    }

    /**
     * Sets this window's brightness override; Android reads 0 to 1 as a brightness level and a
     * negative value as following the system setting.
     */
    public void ChangeBrightness(float level)
    {
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = level;
        getWindow().setAttributes(lp);
    }

    protected void loadUrlFancy(WebView wv, String url)
    {
        String prefix = "local://local/";

        Tracker.trackEvent("View", "Url", url);
        logger.info("main url load: " + url);

        // The flashlight page raises the window to full brightness before it loads.
        if (url.endsWith("flashlight.html")) {
            ChangeBrightness(1.0f);
        }

        if (url.startsWith(prefix)) {
            mCurrentUrl = url;

            byte[] data = mHtmlArchive.getHtmlData(url.substring(prefix.length()));
            String odata = new String(data);
            wv.loadDataWithBaseURL(prefix, odata, "text/html", "utf-8", null);
            return;
        }

        UpdateHelper.launchUrlApp(this, url);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (mAd != null) {
            mAd.Update(mPrefs);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Tracker.activityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Tracker.activityStop(this);
    }

    /**
     * Creates and initializes the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String file = this.getIntent().getDataString();
        if (file != null && !file.equals("")) {
            mCurrentUrl = file;
        }

        mPrefs = ActivityViewPrefs.GetPreferences(this);
        Tracker.setContext(this);
        mLocal = UpdateHelper.getPhoneLanguage(this);
        mHtmlArchive = new HtmlArchive(this.getResources().openRawResource(R.raw.html), mLocal);

        setContentView(R.layout.view);
        if (UpdateHelper.appIsDemoVersion(this)) {
            Button b = (Button) findViewById(R.id.view_ad);
            b.setVisibility(View.VISIBLE);
            mAd = new AdButton(this, b, "Ad-quikies");
        }
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setBackgroundColor(0);
        mWebView.addJavascriptInterface(mPrefs, "myPrefs");
        mWebView.addJavascriptInterface(this, "Activity");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                ActivityView.this.loadUrlFancy(view, url);
                // Returning true stops the WebView from loading the URL itself, which leaves
                // loadUrlFancy in charge of every link.
                return true;
            }
        });
        Reload();
    }

    void Reload()
    {
        loadUrlFancy(mWebView, mCurrentUrl);
    }
}
