/*
 * Hosts a Flash game in a WebView. On first start it copies a bundled resource into private
 * storage with a fixed five-byte header in front. It then loads an HTML object tag that points at
 * that file and reveals the WebView two seconds later. One static overlay view holding an ad
 * layout is added to the window manager once. That overlay is shown or hidden as the activity
 * gains or loses focus, pauses, resumes or opens dialogs, and is removed when the activity
 * finishes or is destroyed. Online config values read through MobclickAgent can raise a download
 * prompt for a package that is not installed, and Back or Exit go through a quit dialog whose
 * Confirm finishes the activity.
 */
package com.teltevo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adview.AdViewLayout;
import com.nornevan.birdsshooter.R;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FlashActivity extends Activity
{
    private static final String TAG = "FlashActivity";
    
	/**
	 * Set from the layout in onCreate; every later method that touches it assumes onCreate has
	 * already run.
	 */
	private WebView mWebView;
	
	////////////////// for ads //////////////////
	private static View adsView = null;
	private WindowManager wm;
	private WindowManager.LayoutParams wmParams;

	/**
	 * Inflates and attaches the overlay only while the static adsView is null, so a repeated call
	 * or a second instance reuses the existing overlay instead of adding another window. The
	 * window is added only when the layout contains the AdView container; otherwise adsView stays
	 * set but unattached and wm and wmParams stay unset.
	 */
	public void CreateAdsView()
	{	
		if (adsView == null)
		{
			adsView = View.inflate(this, R.layout.ads_adwhirl_view, null);
			
			RelativeLayout adContainer = (RelativeLayout) adsView.findViewById(R.id.AdView);
			if (adContainer != null)
			{
				// 开始广告
				AdViewLayout adViewLayout = new AdViewLayout(this,
						"YOUR_ADVIEW_SDK_KEY");
				RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

				adContainer.setGravity(Gravity.CENTER_HORIZONTAL);
				adContainer.addView(adViewLayout, adViewLayoutParams);
					
				// WindowManager.LayoutParams参数的设置
				wm = (WindowManager) getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);
				wmParams = new WindowManager.LayoutParams();
				// TYPE_PHONE makes a floating window above the app, so the ad sits over the
				// WebView rather than inside the activity layout.
				wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
				wmParams.format = PixelFormat.RGBA_8888;// 支持透明
				wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
				wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				// NOT_FOCUSABLE keeps key events, Back included, going to the activity, and
				// NOT_TOUCH_MODAL passes touches outside the ad to the windows behind it.
				wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

				wmParams.alpha = 0.8f;// 透明度，1为完全不透明

				// Anchors the overlay to the bottom-right corner of the screen.
				wmParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

				// 添加广告浮动窗口
				wm.addView(adsView, wmParams);
			}
		}
	}

	/**
	 * Static so dialog callbacks and lifecycle methods can toggle the shared overlay; it does
	 * nothing before creation or after removal.
	 */
	public static void ShowAds()
	{
		if (adsView != null)
			adsView.setVisibility(View.VISIBLE);
	}
	
	public static void HideAds()
	{
		// INVISIBLE keeps the overlay window and its size and only stops it from drawing.
		if (adsView != null)
			adsView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Clearing adsView after removeView turns a second call into a no-op. This matters because
	 * onPause (when finishing) and onDestroy both call this method.
	 */
	void RemoveAds()
	{
		if (adsView != null)
		{
			WindowManager wm = (WindowManager) getApplicationContext().getSystemService(
					Context.WINDOW_SERVICE);
			wm.removeView(adsView );		
			adsView = null;
		}
	}
	
	////////////////// The end for ads //////////////////

	private String GetPackageVersion(String packageName)
	{
		try
		{
			PackageInfo	pi	= getPackageManager().getPackageInfo(packageName, 0);
			
			return pi.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Null doubles as the "not installed" signal that the online-config prompts test for.
			return null;
		}
	}

	private String ParseURLPackageName(String URL)
	{
		String packageName = null;
		
		int i = URL.indexOf('=');
		if ( i  != -1)
			packageName = URL.substring(i + 1);
		
		return packageName;
	}
	
	/**
	 * Shows the new-version prompt only when key_apk_new is "Y", an address is configured, a
	 * package name can be parsed from it, and that package is not installed.
	 */
	private void OnlineConfig_New()
	{
		// 新版本提示
		String news = MobclickAgent.getConfigParams(this, "key_apk_new");
		if (news.equalsIgnoreCase("Y"))
		{
			String key_apk_new_spec = MobclickAgent.getConfigParams(this, "key_apk_new_spec");
			final String key_apk_new_addr = MobclickAgent.getConfigParams(this, "key_apk_new_addr");
			
			if (key_apk_new_addr != "")
			{
				String new_apk_name = ParseURLPackageName(key_apk_new_addr);
				if (new_apk_name == null)
					return;
				String version = GetPackageVersion(new_apk_name);
				if (version == null)	// 如果没有安装才提示新版本
				{
					final AlertDialog dlg = new AlertDialog.Builder(this).create();
					// The dialog is shown before its content is set, because an AlertDialog
					// installs its own layout when first shown; setting movedlg afterwards
					// replaces that layout.
					dlg.show();
					Window window = dlg.getWindow();
					// 设置窗口的内容页面,movedlg布局中定义view内容
					WindowManager.LayoutParams lp = window.getAttributes(); 
					lp.alpha = 0.9f; // 透明度
					window.setAttributes(lp); 
					window.setContentView(R.layout.movedlg);
					TextView textview = (TextView) window.findViewById(R.id.move_dlg_text);
					textview.setText(key_apk_new_spec);
					ImageButton imagebutton = (ImageButton) window.findViewById(R.id.btn_icon);
					imagebutton.setImageResource(R.drawable.game);
					ImageButton download = (ImageButton) window.findViewById(R.id.btn_download);
					download.setOnTouchListener (TouchLight);
					download.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v)
						{
							// 进入应用市场或URL地址
							Uri uri = Uri.parse(key_apk_new_addr);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}
					});
					ImageButton cancel = (ImageButton) window.findViewById(R.id.btn_cancel);
					cancel.setOnTouchListener (TouchLight);
					cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v)
						{
							dlg.cancel();

						}
					});
				}
			}
		}
	}
	
	/**
	 * Same flow as OnlineConfig_New, but driven by the key_apk_move keys and shown with the
	 * important icon; when both prompts qualify, two dialogs stack.
	 */
	private void OnlineConfig_Move()
	{
		// 游戏搬家提示
		String move_data = MobclickAgent.getConfigParams(this, "key_apk_move");
		if (move_data.equalsIgnoreCase("Y"))
		{		
			// 获取在线参数：
			String key_apk_move_spec = MobclickAgent.getConfigParams(this, "key_apk_move_spec");
			final String key_apk_move_addr = MobclickAgent.getConfigParams(this, "key_apk_move_addr");
			
			if (key_apk_move_addr != "")
			{
				String new_apk_name = ParseURLPackageName(key_apk_move_addr);
				if (new_apk_name == null)
					return;
				String version = GetPackageVersion(new_apk_name);
				if (version == null)	// 如果没有安装才提示
				{
					final AlertDialog dlg = new AlertDialog.Builder(this).create();
					dlg.show();
					Window window = dlg.getWindow();
					// 设置窗口的内容页面,movedlg布局中定义view内容
					WindowManager.LayoutParams lp = window.getAttributes(); 
					lp.alpha = 0.9f; // 透明度
					window.setAttributes(lp); 
					window.setContentView(R.layout.movedlg);
					TextView textview = (TextView) window.findViewById(R.id.move_dlg_text);
					textview.setText(key_apk_move_spec);
					ImageButton imagebutton = (ImageButton) window.findViewById(R.id.btn_icon);
					imagebutton.setImageResource(R.drawable.important);
					ImageButton download = (ImageButton) window.findViewById(R.id.btn_download);
					download.setOnTouchListener (TouchLight);
					download.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v)
						{
							// 进入应用市场或URL地址
							Uri uri = Uri.parse(key_apk_move_addr);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}
					});
					ImageButton cancel = (ImageButton) window.findViewById(R.id.btn_cancel);
					cancel.setOnTouchListener (TouchLight);
					cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v)
						{
							dlg.cancel();

						}
					});
				}
			}
		}
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
      //通用统计接口:
        MobclickAgent.onError(this);
      //调用此接口与配置管理服务器进行同步，SDK内部会做并发去重，同步一次即可,
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.update(this);
        
		setContentView(R.layout.flash_layout);

		// Keeps the screen on for as long as this window is in front.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Volume keys adjust the media stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);

		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Plugins must be enabled for the object tag built in start_flash to render.
		mWebView.getSettings().setPluginsEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
 
		mWebView.setWebChromeClient(new WebChromeClient());
		// Stays hidden until DelayHandler receives message 1, two seconds after it is posted.
		mWebView.setVisibility(View.INVISIBLE);

		start_flash();
		
		//延迟显示
		class DelayHandler extends Handler 
		{
			 @Override
			 public void handleMessage(Message msg) 
			 {				 
			     // Only what == 1 has an effect; any other message is ignored.
			     switch (msg.what) 
			     { 				 
			        case 1: 
			        	mWebView.setVisibility(View.VISIBLE);
			        break;
				}		
			}

		};

		DelayHandler delayHandler = new DelayHandler();
		// 2000 ms delay; the handler is bound to the main thread's looper, so the visibility
		// change runs on the UI thread.
		delayHandler.sendMessageDelayed(delayHandler.obtainMessage(1), 2000);

		// The overlay is created after the content view, and the config prompts are raised last so
		// they appear above it.
		CreateAdsView();
		
		OnlineConfig_New();
		OnlineConfig_Move();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
    }
    
	public boolean IsExist ( String file )
    {
		File f = new File(file);
		return f.exists();
    }

	// 从APK包中复制fg.png文件至internal文件夹中
    private void copy_res()
    {
        // Read as a classpath resource from the APK, not through Resources, and written as fg.png
        // in internal storage with MODE_PRIVATE.
        String res = "/res/drawable/fg.png";
        InputStream in = null;
        OutputStream out = null;
        
        try
        {
	        in = getClass().getResourceAsStream(res);  
	        out = openFileOutput("fg.png", Context.MODE_PRIVATE);
	        copyFile(in,out);  
	        in.close();  
	        out.flush();  
	        out.close();   
        }
        catch(Exception e)
        {
        	// Any failure closes both streams and deletes fg.png, so start_flash finds no file and
        	// retries the copy on the next launch.
        	Log.e("tag", "copy_res failed", e);
        	// A partial copy would pass the existence check on every later start.
        	try { if (in != null) in.close(); } catch (IOException ignored) {}
        	try { if (out != null) out.close(); } catch (IOException ignored) {}
        	deleteFile("fg.png");
        }
    }

    /**
     * Five fixed bytes that copyFile writes ahead of the resource data in every copied file.
     */
    private byte[] mHead = new byte[] {0x43, 0x57, 0x53, 0x09, (byte) 0xCB};
    
    // 写入文件头后复制其余数据
    private void copyFile(InputStream in, OutputStream out) throws IOException  
    {  
        byte[] buffer = new byte[1024];  
        int read;  

        // The output is the header followed by the whole input, so a 1000-byte resource becomes a
        // 1005-byte fg.png.
        out.write(mHead, 0, mHead.length);
        
        // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the stream;
        // only the bytes actually read are written.
        while((read = in.read(buffer)) != -1)  
        {  
            out.write(buffer, 0, read);  
        }  
    } 

    public boolean start_flash()
    {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Game Loading ......");
        progressDialog.show();
        
		// 检查Swf文件是否存在？
		String file = getFilesDir() + "/fg.png";
		// Copies only when the file is missing, so an existing fg.png is reused on every later
		// launch.
		if ( IsExist(file) == false )
		{
			copy_res();
		}
		String flashName = "file:///" + file;

        StringBuffer buf = new StringBuffer();
 
        // Zeroes margins and stretches html, body and the object to full size on black, so the
        // movie fills the WebView without scrollbars.
        String CSS  =   "<style type='text/css'>" 
                       +"html,body,object{"
                       +" margin: 0px;"
                       +" padding: 0px;"
                       +" border: 0px;"
                       +" width: 100%;"
                       +" height: 100%;"
                       +" overflow: hidden;"
                       +" background-color: #000000;"
                       +" color: #FF0000;"
                       +"} "
                       +"</style>";
        
        String plugin  = "<object id='flashmovie' type='application/x-shockwave-flash' align='center' width='100%' height='100%' >";

        buf.append(CSS);
        buf.append(plugin);
        buf.append("<param name='movie' value='" + flashName + "'/>");
        buf.append("<param name='quality' value='medium'/>");
        buf.append("<param name='allowFullScreen' value='true'/>");
        buf.append("<param name='wmode' value='direct'/>");
        // exactfit stretches the movie to the object's size on both axes without keeping its
        // aspect ratio.
        buf.append("<param name='scale' value='exactfit'/>");
        buf.append("<param name='allowScriptAccess' value='always'/>");
        
        // Markup inside the object element is HTML fallback content, rendered only when no plugin
        // handles the Flash type, so users without the plugin see the install message and links.
        buf.append("<center>");
        buf.append("<div style='border:2px solid #666; background:#EEEEE0; position: relative; top: 100px; '>");
        buf.append("<h3 style='color:red; text-align:center'>Please Install Adobe Flash Plugin and Restart!</h3>");
        buf.append("<a href='https://market.android.com/details?id=com.adobe.flashplayer'>Download</a>");
        buf.append("<p></p>");
        buf.append("<a href='http://www.addictivetips.com/mobile/how-to-install-flash-10-1-on-android-2-1-eclair-devices/'>(Android2.1 Install Guide)</a>");
        buf.append("</div>");
        buf.append("</center>");
        buf.append("</object>");

        try
        {
        	// A null base URL loads the markup inline; any exception is only printed, and the
        	// method still dismisses the dialog and returns true.
        	mWebView.loadDataWithBaseURL(null, buf.toString(), "text/html", "utf-8", null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        Log.d(TAG, "Start flash : " + flashName);
        progressDialog.dismiss();

        // Always true, whether or not the page loaded.
        return (true);
    }

    @Override
    public void onStart()
    {
		super.onStart();
	
		Log.v(TAG, "onStart");
    }
			
    @Override
	public void onRestart()
    {
		super.onRestart();
	
		Log.v(TAG, "onReStart");
    }
				
    @Override
	public void onStop()
    {
		super.onStop();
	
		Log.v(TAG, "onStop");
	}

    @Override
	public void onDestroy()
    {
		super.onDestroy();
		
		RemoveAds();

		// Asks the system to kill the background processes of this package as the activity is
		// destroyed.
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		am.killBackgroundProcesses(this.getPackageName());

		Log.v(TAG, "onDestroy");
	}
    
	@Override  
	protected void onPause()  
	{
		super.onPause();
	    MobclickAgent.onPause(this);
	    
	    // The overlay is hidden on every pause; onResume and focus changes show it again.
	    HideAds();

		// When finishing, the page is blanked and the layout replaced by an empty FrameLayout,
		// which detaches the WebView, and the overlay is removed here instead of waiting for
		// onDestroy.
		if (this.isFinishing())
    	{ 
    		mWebView.loadUrl("about:blank");
    		setContentView(new FrameLayout(this));
    		
    		RemoveAds();
    	}
	}
	@Override  
	protected void onResume()  
	{
		super.onResume();
	    MobclickAgent.onResume(this);
	    
	   ShowAds();
	}
    
    /**
     * Blanks the page before finish(), so the following onPause sees isFinishing() and runs its
     * teardown.
     */
    public boolean DestroySelf()
    {
		mWebView.loadUrl("about:blank");
		
	    this.finish();    

		return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
	    // Back is consumed by returning true, so it never finishes the activity directly; the ads
	    // hide while the quit dialog is up, and Cancel shows them again.
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	HideAds();
	    	quitDialog();
	    	return true;
	    }
	    
		return super.onKeyDown(keyCode, event);
    }

    private void quitDialog()
    {
    	// More opens the publisher URL, Confirm finishes through DestroySelf, and Cancel only
    	// restores the ads.
    	new AlertDialog.Builder(this)
    	.setTitle("Message")
    	.setMessage("Are you sure Quit ?")
    	.setPositiveButton("More", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which)
			{
	
				Uri uri = Uri.parse(getString(R.string.pub_url));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		})
		.setNeutralButton("Confirm", new DialogInterface.OnClickListener() {
		
			public void onClick(DialogInterface dialog, int which)
			{
				DestroySelf();
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		
			public void onClick(DialogInterface dialog, int which)
			{
				ShowAds();
			}
		}).show();
    }
    
    private void AboutDialog ()
    {
    	new AlertDialog.Builder(this)
    	.setTitle("About")
    	.setIcon(R.drawable.icon)
    	.setMessage(this.getText(R.string.about_dialog_text))
    	.setPositiveButton(Html.fromHtml("<font color='#0000FF'>Update</font>"), new DialogInterface.OnClickListener() {
    	
			public void onClick(DialogInterface dialog, int which)
			{
				ShowAds();
			
				Uri uri = Uri.parse(getString(R.string.pub_url));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		})
		.setNegativeButton("Close", new DialogInterface.OnClickListener() {
		
			public void onClick(DialogInterface dialog, int which)
			{				
				ShowAds();
			}
		}).show();
    }

    private void RateDialog ()
    {
    	new AlertDialog.Builder(this)
    	.setTitle("Rate App")
    	.setIcon(R.drawable.icon)
    	.setMessage(this.getText(R.string.rate_dialog_text))
    	.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    	
			public void onClick(DialogInterface dialog, int which)
			{
				ShowAds();
			
				Uri uri = Uri.parse(getString(R.string.app_url));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
		
			public void onClick(DialogInterface dialog, int which)
			{
				ShowAds();
			}
		}).show();
    }
    
    /**
     * Returning true allows every panel menu to open.
     */
    public boolean onMenuOpened (int featureId, Menu menu)
    {
    	return true;
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The item ids 0 to 3 are the cases handled in onOptionsItemSelected.
		menu.add(Menu.NONE, 0, 0, "More");
		menu.add(Menu.NONE, 1, 1, "Feedback");
		menu.add(Menu.NONE, 2, 2, "Rate");
		menu.add(Menu.NONE, 3, 3, "Exit");

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		 super.onOptionsItemSelected(item);
		 switch(item.getItemId())
		 {
		    case 0:
		    {
		    	Uri uri = Uri.parse(getString(R.string.pub_url));
		    	Intent it = new Intent(Intent.ACTION_VIEW, uri);
		    	startActivity(it);
		    }
		    break;
		    case 1:
		    {
		    	// The subject reads "Feedback - <app name>  MODEL: <model>, VERSION.RELEASE:
		    	// <release>, DEVICE: <device>"; the two leading spaces separate the app name from
		    	// the device details.
		    	String phoneInfo = "  MODEL: " + android.os.Build.MODEL;
		    	phoneInfo += ", VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE;
		    	phoneInfo += ", DEVICE: " + android.os.Build.DEVICE;

		    	String url = "mailto:" + getString(R.string.feedback_mail);
		    	Uri u = Uri.parse(url);
		    	
		    	Intent intent = new Intent(Intent.ACTION_SENDTO, u);
		    	intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback - " + getString(R.string.app_name) + phoneInfo);

		    	// A chooser titled with the activity title lets the user pick which app handles
		    	// the mailto address.
		    	startActivity(Intent.createChooser(intent, getTitle()));
		    }
		    break;
		    case 2:
		    {
		    	RateDialog();
		    }
		    break;
		    
		    case 3:
		    {
		    	quitDialog();
		    }
		    break;
		    
		 }
		 
		 // Returns true for every item, including ids not handled above.
		 return true;
    }
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		// Dialogs and other windows take focus from the activity, so the overlay hides while they
		// are open and reappears when focus returns.
		if (hasFocus == true)
		{
			ShowAds();
		}
		else
		{
			HideAds();
		}
		
		super.onWindowFocusChanged (hasFocus);
	}
	
	// 按下时按钮变暗，抬起时恢复
	final View.OnTouchListener TouchLight = new View.OnTouchListener() {

		// These are 4x5 color matrices in row-major order, and the fifth entry of each row is an
		// offset. In BT_SELECTED, -80 darkens red, green and blue by 80, so a channel of 200
		// becomes 120; BT_NOT_SELECTED is the identity matrix.
		public final float BT_SELECTED[] = new float[] { 1, 0, 0, 0, -80, 0,
				1, 0, 0, -80, 0, 0, 1, 0, -80, 0, 0, 0, 1, 0 };
		public final float BT_NOT_SELECTED[] = new float[] { 1, 0, 0, 0, 0, 0,
				1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				v.getBackground().setColorFilter(
						new ColorMatrixColorFilter(BT_SELECTED));
				// Setting the same drawable back makes the view pick up the new color filter.
				v.setBackgroundDrawable(v.getBackground());
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				v.getBackground().setColorFilter(
						new ColorMatrixColorFilter(BT_NOT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			}

			// Returning false leaves the event unconsumed, so the button's click listener still
			// fires.
			return false;
		}

	};
}
