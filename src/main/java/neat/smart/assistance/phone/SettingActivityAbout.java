/*
 * Shows the application's label and version name on a screen without a title bar, with a close
 * button that finishes it.
 */
package neat.smart.assistance.phone;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class SettingActivityAbout extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_about_layout);

		findViewById(R.id.setting_about_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivityAbout.this.finish();
			}
		});

		// The same PackageManager resolves both the application label and the package info.
		PackageManager pm = getPackageManager();
		((TextView) findViewById(R.id.setting_about_name)).setText(getApplicationInfo().loadLabel(pm));
		String version = "";
		try {
			// Looks up the app's own package; if NameNotFoundException is thrown, version stays
			// empty and only the prefix is shown.
			version = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.setting_about_version)).setText("版本 " + version);
	}
}
