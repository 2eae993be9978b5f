/*
 * Launches whichever activity the manifest marks as launcher, waits out the two-second delay on
 * the main looper, then prints the state a user would meet. That state covers web view visibility,
 * the loaded page, the size of the copied game file, whether the ad window is attached and the
 * text of any dialog that is showing. Everything is read through Robolectric shadows, and nothing
 * is asserted.
 */
package com.teltevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.nornevan.birdsshooter.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The app's start, with Robolectric as its host: launches the activity that the manifest names as
 * launcher, lets the 2 s delay pass and prints what the app then shows. Not part of the test run;
 * README: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		// Returns null when the manifest declares no launcher activity; the next line then fails
		// with a NullPointerException.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Running the delayed message here is what makes the web view visible.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

		WebView web = activity.findViewById(R.id.webView);
		System.out.println("Launched: " + launcher.getName());
		System.out.println("WebView visible: " + (web.getVisibility() == View.VISIBLE));
		System.out.println("Page: " + shadowOf(web).getLastLoadDataWithBaseURL().data);
		System.out.println("fg.png in private storage: "
				+ new File(activity.getFilesDir(), "fg.png").length() + " bytes");
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		boolean ads = false;
		for (View view : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews())
			ads |= view.getId() == R.id.AdView;
		System.out.println("Ad window attached: " + ads);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
		{
			TextView text = dialog.findViewById(R.id.move_dlg_text);
			// Online prompts use their own layout with move_dlg_text, while other dialogs, such as
			// the quit prompt, carry only an AlertDialog message.
			System.out.println("Dialog: " + (text != null ? text.getText() : shadowOf(dialog).getMessage()));
		}
	}
}
