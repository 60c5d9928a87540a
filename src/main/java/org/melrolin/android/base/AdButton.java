package org.melrolin.android.base;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

/**
 * The apps' own cross-promotion button. Ad:Misc:Url holds "address@text": the button shows the
 * text and a click opens the address.
 */
public class AdButton implements View.OnClickListener {
	private Activity mActivity;
	private Button mButton;
	private String mName;
	private String mUrl = "";

	public AdButton(Activity activity, String name) {
		this(activity, new Button(activity), name);
	}

	public AdButton(Activity activity, Button button, String name) {
		mActivity = activity;
		mButton = button;
		mName = name;
		mButton.setOnClickListener(this);
	}

	public Button GetButton() {
		return mButton;
	}

	public void Update(PreferenceHelper prefs) {
		String[] ad = prefs.getStringPreference("Ad:Misc:Url").split("@", 2);
		mUrl = ad[0];
		mButton.setText(ad[ad.length - 1]);
	}

	public void onClick(View v) {
		Tracker.trackEvent("Ad", "Click", mName);
		UpdateHelper.launchUrlApp(mActivity, mUrl);
	}
}
