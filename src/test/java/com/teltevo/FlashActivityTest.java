/*
 * Drives FlashActivity under Robolectric and checks what it shows and does: the game file it
 * copies into private storage and the page that embeds it, the separate ad window and its
 * visibility through pause and focus changes, the online prompts driven by MobclickAgent
 * parameters, the back-key and menu dialogs, and the pressed look of dialog buttons. Each test
 * first seeds SharedPreferences or files through the shared application context and only then
 * calls launch(), so the values are in place before onCreate reads them. Helpers read results from
 * Robolectric shadows: the window manager's view list, the latest alert dialog and the queue of
 * started intents. end() tears the activity down after each test.
 */
package com.teltevo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.nornevan.birdsshooter.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest
{
	/**
	 * The application context shares its files directory and SharedPreferences with the activity,
	 * so data written here before launch() is what the activity sees. That data also persists
	 * across several launches within one test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<FlashActivity> controller;
	private FlashActivity activity;

	private void launch()
	{
		// setup() runs create, start, postCreate, resume and visible, so the activity is fully on
		// screen when launch returns.
		controller = Robolectric.buildActivity(FlashActivity.class).setup();
		activity = controller.get();
	}

	/** Ends the activity as the system would, so the static ad window does not outlive the test. */
	@After
	public void end()
	{
		// Skips the teardown when no launch happened or when a test already called end() itself,
		// as two tests do between launches, so the controller is never destroyed twice.
		if (activity != null && !activity.isDestroyed())
		{
			activity.finish();
			controller.pause().stop().destroy();
		}
	}

	private void online(String key, String value)
	{
		// commit() writes synchronously, so the value is stored before the next launch reads it.
		app.getSharedPreferences(MobclickAgent.PREFS, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	private View adWindow()
	{
		// The ad view is added straight to the window manager rather than to the activity layout,
		// so it is found among the shadow window manager's attached views by its id. A null result
		// means it was removed or never added.
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews())
			if (view.getId() == R.id.AdView)
				return view;
		return null;
	}

	private static AlertDialog shownDialog()
	{
		// The latest dialog is kept even after it is dismissed, so only one that is still showing
		// counts.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private static void click(View view)
	{
		view.performClick();
		// A click may post work to the main looper; idling runs that work so started intents and
		// dismissals are visible to the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(AlertDialog dialog, int which)
	{
		click(dialog.getButton(which));
	}

	private static Intent started()
	{
		// Takes the next intent off Robolectric's queue of started activities, so each check
		// consumes one and a later check sees the following start.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void assertViewStarted(String url)
	{
		Intent started = started();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(url, started.getDataString());
	}

	private void pressBack()
	{
		// True means the activity consumed the back key instead of letting the default finish run.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void launchCopiesTheGameFileAndShowsThePageAfterTwoSeconds() throws Exception
	{
		launch();

		byte[] packaged = FlashActivity.class.getResourceAsStream("/res/drawable/fg.png").readAllBytes();
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		// The copy is expected to be five fixed bytes followed by the packaged resource unchanged,
		// so a 1000-byte resource gives a 1005-byte file.
		expected.write(new byte[] {0x43, 0x57, 0x53, 0x09, (byte) 0xCB});
		expected.write(packaged);
		File copied = new File(activity.getFilesDir(), "fg.png");
		assertArrayEquals(expected.toByteArray(), Files.readAllBytes(copied.toPath()));

		WebView web = activity.findViewById(R.id.webView);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// Passing the page as the message prints the whole HTML when the embedded file path is
		// missing.
		assertTrue(page, page.contains("<param name='movie' value='file:///" + copied.getPath() + "'/>"));
		int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// Masking with both flags checks that each one is set, whatever other window flags are
		// present.
		assertEquals(flags, activity.getWindow().getAttributes().flags & flags);
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());

		// The page starts hidden and is shown only once the main looper runs the message delayed
		// by two seconds.
		assertEquals(View.INVISIBLE, web.getVisibility());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void launchKeepsAGameFileAlreadyCopied() throws Exception
	{
		File copied = new File(app.getFilesDir(), "fg.png");
		// A file already present is left alone, even when its content differs from the resource.
		Files.write(copied.toPath(), new byte[] {1, 2, 3});

		launch();

		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(copied.toPath()));
	}

	@Test
	public void launchLeavesNoPartialGameFileWhenTheCopyFailsAndCopiesOnTheNextLaunch() throws Exception
	{
		File packaged = new File(FlashActivity.class.getResource("/res/drawable/fg.png").toURI());
		File aside = new File(packaged.getPath() + ".aside");
		// Moving the packaged resource aside makes the copy fail inside launch. The finally block
		// puts it back even if launch throws, so later tests still find it.
		assertTrue(packaged.renameTo(aside));
		try
		{
			launch();
		}
		finally
		{
			assertTrue(aside.renameTo(packaged));
		}
		File copied = new File(activity.getFilesDir(), "fg.png");
		assertFalse(copied.exists());

		end();
		launch();
		// The second launch copies in full: the resource length plus the five prefixed bytes.
		assertEquals(packaged.length() + 5, copied.length());
	}

	@Test
	public void adWindowIsHiddenWhileTheGameIsAwayAndRemovedWhenItFinishes()
	{
		launch();
		View ads = adWindow();
		assertNotNull(ads);
		assertEquals(View.VISIBLE, ads.getVisibility());

		// Pausing and losing window focus each hide the ad window without removing it; resuming or
		// regaining focus shows it again.
		controller.pause();
		assertEquals(View.INVISIBLE, ads.getVisibility());
		controller.resume();
		assertEquals(View.VISIBLE, ads.getVisibility());

		activity.onWindowFocusChanged(false);
		assertEquals(View.INVISIBLE, ads.getVisibility());
		activity.onWindowFocusChanged(true);
		assertEquals(View.VISIBLE, ads.getVisibility());

		activity.finish();
		// Once the activity is finishing, pausing removes the ad window and the web view rather
		// than hiding them.
		controller.pause();
		assertNull(adWindow());
		assertNull(activity.findViewById(R.id.webView));
	}

	/** Launches with the online prompt under key set, checks it and its Download; returns it. */
	private AlertDialog assertPrompt(String key, String spec, String address, int icon)
	{
		// "Y" turns the prompt on, and the _spec and _addr keys give its text and the address that
		// Download opens.
		online(key, "Y");
		online(key + "_spec", spec);
		online(key + "_addr", address);
		launch();

		AlertDialog dialog = shownDialog();
		assertNotNull(dialog);
		assertEquals(spec, ((TextView) dialog.findViewById(R.id.move_dlg_text)).getText().toString());
		ImageButton iconButton = dialog.findViewById(R.id.btn_icon);
		// getCreatedFromResId tells which drawable resource the icon was built from, which is how
		// the new-version icon is told from the move icon.
		assertEquals(icon, shadowOf(iconButton.getDrawable()).getCreatedFromResId());

		click(dialog.findViewById(R.id.btn_download));
		assertViewStarted(address);
		return dialog;
	}

	@Test
	public void newVersionPromptShowsTheSpecAndOpensTheAddress()
	{
		AlertDialog dialog = assertPrompt("key_apk_new", "Version 2 is out",
				"market://details?id=some.other.app", R.drawable.game);

		click(dialog.findViewById(R.id.btn_cancel));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void newVersionPromptStaysAwayWithoutFlagAddressOrWhenInstalled()
	{
		// Three launches, each expected to show no prompt: first with flag "N"; then with flag "y"
		// and an address that has no id parameter; then with the same flag and the address
		// restored, but with its package already installed. The spec set here is kept for all
		// three.
		online("key_apk_new", "N");
		online("key_apk_new_spec", "Version 2 is out");
		online("key_apk_new_addr", "market://details?id=some.other.app");
		launch();
		assertNull(shownDialog());
		end();

		online("key_apk_new", "y");
		online("key_apk_new_addr", "market://details");
		launch();
		assertNull(shownDialog());
		end();

		online("key_apk_new_addr", "market://details?id=some.other.app");
		PackageInfo installed = new PackageInfo();
		installed.packageName = "some.other.app";
		installed.versionName = "2.0";
		shadowOf(app.getPackageManager()).installPackage(installed);
		launch();
		assertNull(shownDialog());
	}

	@Test
	public void movePromptShowsTheSpecWithTheImportantIconAndOpensTheAddress()
	{
		assertPrompt("key_apk_move", "The game has moved", "market://details?id=moved.app",
				R.drawable.important);
	}

	@Test
	public void backAsksBeforeQuitting()
	{
		launch();
		View ads = adWindow();

		pressBack();
		// While the quit dialog is open the ad window is hidden.
		assertEquals(View.INVISIBLE, ads.getVisibility());
		AlertDialog quit = shownDialog();
		assertEquals("Are you sure Quit ?", shadowOf(quit).getMessage().toString());
		// Positive opens the pub_url address without finishing, negative brings the ads back and
		// keeps the game running, and neutral finishes and blanks the web view by loading
		// about:blank.
		click(quit, AlertDialog.BUTTON_POSITIVE);
		assertViewStarted(app.getString(R.string.pub_url));

		pressBack();
		click(shownDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, ads.getVisibility());
		assertFalse(activity.isFinishing());

		pressBack();
		click(shownDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());
		WebView web = activity.findViewById(R.id.webView);
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void optionsMenuOpensMoreFeedbackRateAndExit()
	{
		launch();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// Items are checked by position: 0 opens pub_url, 1 mails feedback through a chooser, 2
		// asks to rate and then opens app_url, 3 shows the same quit dialog as back.
		assertEquals(4, menu.size());

		activity.onOptionsItemSelected(menu.getItem(0));
		assertViewStarted(app.getString(R.string.pub_url));

		MenuItem feedback = menu.getItem(1);
		assertEquals("Feedback", feedback.getTitle().toString());
		activity.onOptionsItemSelected(feedback);
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the mail intent in EXTRA_INTENT. Its subject is checked only up to the
		// model text, which depends on the device.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + app.getString(R.string.feedback_mail), mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)
				.startsWith("Feedback - " + app.getString(R.string.app_name) + "  MODEL: "));

		activity.onOptionsItemSelected(menu.getItem(2));
		AlertDialog rate = shownDialog();
		assertEquals(app.getString(R.string.rate_dialog_text), shadowOf(rate).getMessage().toString());
		click(rate, AlertDialog.BUTTON_POSITIVE);
		assertViewStarted(app.getString(R.string.app_url));

		activity.onOptionsItemSelected(menu.getItem(3));
		assertEquals("Are you sure Quit ?", shadowOf(shownDialog()).getMessage().toString());
	}

	@Test
	public void dialogButtonsDarkenWhilePressedAndStillClick()
	{
		online("key_apk_new", "Y");
		online("key_apk_new_addr", "market://details?id=some.other.app");
		launch();
		ImageButton download = shownDialog().findViewById(R.id.btn_download);

		download.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// ColorMatrix arrays hold 4 rows of 5 values, row-major. The -80 in the fifth column of
		// the red, green and blue rows subtracts 80 from each channel, which darkens the button
		// while alpha is kept.
		assertArrayEquals(new float[] {1, 0, 0, 0, -80, 0, 1, 0, 0, -80, 0, 0, 1, 0, -80, 0, 0, 0, 1, 0},
				filter(download), 0);

		download.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		// Releasing restores the identity matrix. The click that the release posts starts the
		// download once the looper runs.
		assertArrayEquals(new ColorMatrix().getArray(), filter(download), 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertViewStarted("market://details?id=some.other.app");
	}

	private static float[] filter(View button)
	{
		ColorMatrix matrix = new ColorMatrix();
		((ColorMatrixColorFilter) button.getBackground().getColorFilter()).getColorMatrix(matrix);
		return matrix.getArray();
	}
}
