/*
 * Shows the app's About screen: the installed version name, the operator and developer from the
 * shared AppProfile, a new-version marker and a QR code for the download page. onCreate loads the
 * shb_config preferences and a StartupService, then initViews wires the listeners and
 * initViewDatas fills the views, so the preferences exist before any click reads them. Tapping the
 * version row, which is clickable only when a newer version is known, offers an update that opens
 * the download URL. Five quick taps on the developer row open a dialog to edit the server host and
 * port, which are saved to the preferences before startup() reconnects and opens the login screen.
 */
package com.brarolia.shb.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.herily.dialog.HerilyAlertDialog;
import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.shb.R;
import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.model.AppProfile;
import com.brarolia.shb.common.utils.AppUtil;
import com.brarolia.shb.common.utils.QRCodeUtil;
import com.brarolia.shb.ui.service.StartupService;
import com.brarolia.shb.ui.view.InputTextDialog;

public class AboutActivity extends MspBaseActivity implements View.OnClickListener {
	
	/**
	 * Preferences named shb_config holding remote_domain and remote_port; set in onCreate and read
	 * by getDomainAndPort and the server dialog.
	 */
	SharedPreferences config;
	private LinearLayout rlayoutAppVersion;
	private LinearLayout rlayoutOperator;
	private LinearLayout rlayoutDeveloper;
	private TextView txtAppVersion;
	private TextView txtDeveloper;
	private TextView txtOperator;
	private ImageView imgNew;
	private ImageView imgArrow;
	private ImageView qrCode;
	
	private StartupService startupService;
	
	/**
	 * Package info of this app; stays null if the lookup in initViewDatas fails.
	 */
	private PackageInfo info = null;
	
	/**
	 * Start time in milliseconds of the current run of developer-row taps, and how many taps that
	 * run has; both go back to 0 once the dialog opens.
	 */
	private long oldTime = 0;
	private int count = 0;
	
	/**
	 * Set by initViewDatas from DataManager; updateApp later reads its proxy and download URL.
	 */
	private AppProfile appProfile;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        config = getSharedPreferences("shb_config", Context.MODE_PRIVATE); 
        startupService = new StartupService(this);
        initViews();
    }
    
    /**
     * Joins the saved host and port as host:port, falling back to server.example and 5080, which
     * gives server.example:5080 when nothing is stored.
     */
    public String getDomainAndPort(){
    	String domain = config.getString("remote_domain","server.example");
    	int port = config.getInt("remote_port", 5080);
    	return domain+":"+port;
    }

    private void initViews() {
    	rlayoutAppVersion = (LinearLayout)findViewById(R.id.system_about_appVersion_layout);
    	rlayoutOperator = (LinearLayout)findViewById(R.id.system_about_operator_layout);
    	rlayoutDeveloper = (LinearLayout)findViewById(R.id.system_about_developer_layout);
    	
    	txtAppVersion = (TextView)findViewById(R.id.system_about_appVersion_text);
    	txtDeveloper = (TextView)findViewById(R.id.system_about_developer_text);
    	txtOperator = (TextView)findViewById(R.id.system_about_operator_text);
    	
    	imgNew = (ImageView)findViewById(R.id.system_about_new);
    	imgArrow  = (ImageView)findViewById(R.id.system_about_arrow);
    	
    	qrCode = (ImageView)findViewById(R.id.system_about_appdown_qrcode);
    	
    	rlayoutAppVersion.setOnClickListener(this);
    	rlayoutDeveloper.setOnClickListener(this);
    	
    	findViewById(R.id.navbar_back_btn).setOnClickListener(this);
        ((TextView)findViewById(R.id.navbar_title_text)).setText(R.string.text_about);
        initViewDatas();
    }
    
    private void initViewDatas() {
    	try {
			info = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		appProfile = DataManager.getInstance().getAppProfile();
		// Starts unclickable so the update dialog cannot open unless a newer version is confirmed
		// below; with no profile the row stays unclickable.
		rlayoutAppVersion.setClickable(false);
		if(appProfile != null) {
			txtAppVersion.setText(info.versionName);
			txtOperator.setText(appProfile.getOperateBy());
			if(StringUtils.isNotEmpty(appProfile.getDevelopeBy())) {
				txtDeveloper.setText(appProfile.getDevelopeBy());
			}else {
				// 开发者
				rlayoutDeveloper.setVisibility(View.GONE);
			}
			// "new app":newVersionId
			if(info.versionCode < appProfile.getNewVersionId()) {
				// Reached when the installed versionCode is below the profile's newVersionId, for
				// example 12 against 13; an equal or higher code hides the marker and arrow and
				// leaves the row unclickable.
				imgNew.setVisibility(View.VISIBLE);
				imgArrow.setVisibility(View.VISIBLE);
				rlayoutAppVersion.setClickable(true);
			}else {
				imgNew.setVisibility(View.INVISIBLE);
				imgArrow.setVisibility(View.INVISIBLE);
				rlayoutAppVersion.setClickable(false);
			}
			String downloadPageUrl = appProfile.getDownloadPageUrl();
			if(StringUtils.isNotEmpty(downloadPageUrl)) {
				try {
					// Draws the download page URL as a QR code; an encoding failure is only
					// printed and the image is left as it was.
					qrCode.setImageBitmap(QRCodeUtil.createQRCode(downloadPageUrl, 400));
				} catch (WriterException e) {
					e.printStackTrace();
				}
			}
		}
    }

	
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.system_about_appVersion_layout:{
    		
    		// "new app":newVersionId
    		AlertDialog.Builder builder = new HerilyAlertDialog.Builder(this);
    		// Only reachable when initViewDatas made the row clickable; the positive button
    		// dismisses and calls updateApp, the negative one only dismisses.
    		builder.setTitle(R.string.text_app_update);
    		builder.setMessage(R.string.msg_app_update);
            builder.setPositiveButton(R.string.text_update_now, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					updateApp();
				}
			});
            builder.setNegativeButton(R.string.text_update_later, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
            builder.show();
    		break;
    	}
    	case R.id.system_about_developer_layout:{
    		// A run restarts when no taps are counted yet or 3000 ms or more have passed since its
    		// first tap; taps at 0, 400, 800, 1200 and 1600 ms reach count 5 inside the window and
    		// open the dialog, while a tap at 3100 ms starts a new run at count 1.
    		if(count == 0 || System.currentTimeMillis() - oldTime >= 3000){
    			oldTime = System.currentTimeMillis();
    			count = 0;
    		}
    		count++;
    		long currentTime = System.currentTimeMillis();
    		if((currentTime - oldTime) < 3000 && count > 4){
    			final InputTextDialog inputDialog = new InputTextDialog(AboutActivity.this);
    			final EditText viewEditOfDialog = inputDialog.getTextView();
    			// Prefills the current host:port so the user edits the saved value.
    			viewEditOfDialog.setText(getDomainAndPort());
    			inputDialog.setTitle(getString(R.string.text_input, getString(R.string.text_domain)));
    			inputDialog.setPositiveButtonListener(new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					String domainAndPort = viewEditOfDialog.getText().toString().trim();
    					if(StringUtils.isEmpty(domainAndPort)) {
    						AboutActivity.this.showToast(getString(R.string.msg_cannot_be_empty
    								, getString(R.string.text_domain)));
    						return;
    					}
    					// Needs exactly one colon: server.example:5080 gives host server.example
    					// and port 5080, while a bare host or an extra colon is rejected, as is a
    					// port that does not parse as an int.
    					String[] arrs = domainAndPort.split(":");
    					if(arrs.length != 2){
							showToast(getString(R.string.msg_domainorport_error));
							return;
    					}else{
    						int port;
    						try {
    							port = Integer.parseInt(arrs[1]);
    						} catch (Exception e) {
    							showToast(getString(R.string.msg_domainorport_error));
    							return;
    						}
    						SharedPreferences.Editor editor = config.edit();
    						editor.putString("remote_domain", arrs[0]);
    						editor.putInt("remote_port", port);
    						// commit writes synchronously, so the new host and port are stored
    						// before startup() runs.
    						editor.commit();
    						inputDialog.dismiss();
    						startup();
    					}
    				}
    			});
    			inputDialog.setNegativeButtonListener(new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					inputDialog.dismiss();
    				}
    			});
    			inputDialog.create();
    			inputDialog.show();
    			// Clearing the run means another five quick taps are needed to open the dialog
    			// again.
    			count = 0;
    			oldTime = 0;
    		}
    		break;
    	}
    	case R.id.navbar_back_btn: {
    		finish();
    		break;
    	}
    	default: {
    		break;
    	}
    	}
    }

    /**
     * With no network only the network dialog is shown; otherwise the listener is set before
     * startupService.startup() so a success opens LoginActivity and a failure shows the exit
     * dialog. Exceptions from startup() are only printed.
     */
    private void startup() {
		if(!AppUtil.checkNetWork(this)) {
			AppUtil.showNetworkDialog(this);
		} else {
			startupService.setStartupListener(new StartupService.OnStartupListener() {
				@Override
				public void onStarted() {
					Intent intent = new Intent(AboutActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				@Override
				public void onStartFail() {
					startupService.showExitDialog();
				}
			});
			try {
				startupService.startup();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
    private void updateApp() {
    	// Builds the link by plain concatenation of the profile's http proxy and download URL and
    	// hands it to ACTION_VIEW, so whichever app handles that URI opens it.
    	Intent intent = new Intent();
    	intent.setAction(Intent.ACTION_VIEW);
    	// 此类作为一个实用程序类, 来帮助其他类操作和解析URI.
    	Uri contentUrl = Uri.parse(appProfile.getHttpProxy() + appProfile.getDownloadUrl());
    	intent.setData(contentUrl);
    	startActivity(intent);
	}
	
}
