package org.melrolin.android.quikies_demo_prog;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.logging.Logger;

import org.melrolin.android.base.AdButton;
import org.melrolin.android.base.BaseMenuHelper;
import org.melrolin.android.base.HtmlArchive;
import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;
import org.melrolin.android.base.UpdateHelper;

public class ActivityView extends Activity {
    private static Logger logger =
        Logger.getLogger("quickies");

    // 16 bit little endian mono samples of a sine tone with linear fade in/out
    byte [] genTone (double length, double fadein,
                     double fadeout, int srate, double freq)
    {
        // Durations become sample counts, e.g. 1.4 s at 22050 Hz gives 30870 samples and a 0.2 s
        // fade gives 4410.
        int num = (int) (srate * length);                  // total
        int fin = (int) (srate * fadein);                  // fade in
        int fout = (int) (srate * fadeout);                // fadeout
        // Each 16-bit sample takes two bytes.
        byte data[] = new byte [num * 2];
        for (int i = 0; i < num; ++i)
        {
            // srate / freq is the number of samples per cycle, e.g. 22050 / 441 gives 50 samples
            // per cycle.
            double ss = Math.sin (2 * Math.PI * i / (srate / freq) ) ;
            // Fade in
            if (i < fin) {
                // The ramp runs from 0 to 1 over the first fin samples; with fin 0 the test never
                // holds, so nothing is divided by zero.
                ss *= i;
                ss /= fin;
            }
            // Fade out
            if (num - fout < i) {
                // The factor is the count of remaining samples over fout, e.g. num 30870, fout
                // 4410, i 28665 gives 2205 / 4410 = 0.5; with fout 0 the test num < i never holds.
                ss *= (num - i);
                ss /= fout;
            }
            // ss stays within -1 to 1, so the product fits the signed 16-bit range.
            short s = (short) (ss * Short.MAX_VALUE);
            // The low byte is stored first (little endian); the mask and shift take the high byte
            // of the sign-extended value.
            data[i * 2] = (byte) (s & 0xff);
            data[i * 2 + 1] = (byte) ((s & 0xff00) >>> 8);
        }
        return data;
    }
    
    public void PlaySine (double freq) {
        logger.info ("PlaySine [" + freq + "]");
        Tracker.trackEvent("View", "Sine", null, (long)freq);
        // The tone lasts 1.4 s with no fade-in and a 0.2 s fade-out, at the same 22050 Hz rate the
        // track below plays.
        byte [] buffer = genTone (1.4, 0.0, 0.2, 22050, freq);
        logger.info ("Playing samples " + buffer.length/2);
        // Static mode needs the whole clip written before play, so the buffer size equals the byte
        // length of the clip.
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC,
                                          22050, AudioFormat.CHANNEL_OUT_MONO,
                                          AudioFormat.ENCODING_PCM_16BIT,
                                          buffer.length, AudioTrack.MODE_STATIC);
        track.write(buffer, 0, buffer.length);
        // The marker counts frames, not bytes, and one mono 16-bit frame is two bytes, so the
        // marker lands on the last frame, e.g. 30870.
        track.setNotificationMarkerPosition(buffer.length / 2); // released once it has played
        track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            // Frees the track's native resources.
            public void onMarkerReached(AudioTrack t) { t.release(); }
            public void onPeriodicNotification(AudioTrack t) { }
        });
        track.play ();    
    }    
    
    private String mLocal;
    private HtmlArchive mHtmlArchive;
    private String mCurrentUrl = "local://local/index.html";
    private BaseMenuHelper mMenuHelper;
    private WebView mWebView;
    private PreferenceHelper mPrefs;

    private AdButton mAd = null;
        
    /**
     * The window brightness scale runs from 0 to 1; a negative value falls back to the user's
     * setting.
     */
    public void ChangeBrightness (float x) {
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = x;
        getWindow().setAttributes(layout);
    }
    
    // intercept url loads: local pages come from the html archive, others go to an external app
    protected void loadUrlFancy (WebView view, String url) {
        Tracker.trackEvent("View", "Url", url);

        logger.info ("main url load: " + url);
        
        // The flashlight page forces full brightness before it loads.
        if (url.endsWith ("flashlight.html")) {
            ChangeBrightness (1.0f);
        }

        if (url.startsWith ("local://local/")) {
            // Only local URLs update mCurrentUrl, so Reload returns to the last archive page.
            mCurrentUrl = url;
            url = url.substring ("local://local/".length());
            byte [] data = mHtmlArchive.getHtmlData (url);
            view.loadDataWithBaseURL ("local://local/", new String (data), "text/html", "utf-8",
                                      null);
        } else {
            // External URLs leave mCurrentUrl unchanged, so Reload stays on the local page.
            UpdateHelper.launchUrlApp (this, url);
        }
            
    }

    @Override
    protected void onResume() {
        super.onResume ();

        // mAd is set only in onCreate, when the app reports a demo version.
        if (mAd != null) {
            mAd.Update (mPrefs);
        }
    }

    @Override
    protected void  onDestroy () {
        super.onDestroy ();
    }
        
    @Override
    protected void  onStart () {
        super.onStart ();
        Tracker.activityStart (this);
    }
    
    @Override
    protected void  onStop () {
        super.onStop ();
        Tracker.activityStop (this);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        Intent intent = getIntent();
        String dataString = intent.getDataString();        
        // A null or empty data string keeps the default index page.
        if (dataString != null  &&  !dataString.equals ("")) {
            mCurrentUrl = dataString;
        }

        // Null help and preference URLs leave only the About entry in the menu.
        mMenuHelper = new MenuHelper (this, null, null);
            
        mPrefs = ActivityViewPrefs.GetPreferences(this);
        Tracker.setContext (this);

        // This must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mLocal = UpdateHelper.getPhoneLanguage (this);
        mHtmlArchive = new HtmlArchive (getResources().openRawResource(R.raw.html), mLocal);

        setContentView(R.layout.view);

        if (UpdateHelper.appIsDemoVersion (this)) {
            Button ad = (Button) findViewById (R.id.view_ad);
            ad.setVisibility (View.VISIBLE);
            mAd = new AdButton (this, ad, "Ad-quikies");
        }    

        mWebView = (WebView)findViewById(R.id.webview);
        mWebView.setBackgroundColor(0x00000000);
        // Both objects become callable from page scripts under these names.
        mWebView.addJavascriptInterface(mPrefs, "myPrefs");
        mWebView.addJavascriptInterface(this, "Activity");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls (true);
        // Returning true stops the WebView from loading the link itself, so every link goes
        // through loadUrlFancy.
        mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    loadUrlFancy (view, url);
                    return true;
                }
            });
            
        Reload ();        
    }

    void Reload () {
        loadUrlFancy (mWebView, mCurrentUrl);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        mMenuHelper.Register (menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected (item);

        mMenuHelper.HandleSelection (item);
        return true;
    }
}
