/*
 * Settings screen with a back button, a manual update check, a feedback entry, a cache cleaner and
 * a label showing the installed version name. Clicks on the views found in initView are routed
 * through onClick by view id. The cache is cleared on a background thread behind a progress
 * dialog.
 */
package com.dorderia.haotu.ui;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorderia.haotu.R;
import com.dorderia.haotu.utils.NetworkUtils;
import com.dorderia.haotu.utils.UiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private View mBtnFeedback, mBtnUpdate, mBtnAbout, mBtnClear, mBtnBack;
	private TextView mTvVersion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		initView();
	}

	private void initView() {
		mBtnFeedback = findViewById(R.id.view_feedback);
		mBtnUpdate = findViewById(R.id.view_update);
		mBtnAbout = findViewById(R.id.view_about);
		mBtnClear = findViewById(R.id.view_clear);
		mBtnBack = findViewById(R.id.btn_back);
		mTvVersion = (TextView) findViewById(R.id.tv_version);
		
		mBtnFeedback.setOnClickListener(this);
		mBtnUpdate.setOnClickListener(this);
		mBtnAbout.setOnClickListener(this);
		mBtnClear.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		
		setVersion();
	}
	
	/**
	 * Reads the version name of this app's own package. If the lookup fails, the label keeps its
	 * layout text.
	 */
	private void setVersion() {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			String versionName = pinfo.versionName;
			mTvVersion.setText("当前版本 " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.view_update:
			checkUpdate();
			break;
		case R.id.view_feedback:
			doFeedback();
			break;
		case R.id.view_clear:
			clearCache();
			break;
		default:
			break;
		}
	}
	
	private void clearCache() {
	    // The image loader's disk cache is cleared in doInBackground, off the main thread.
	    // onPreExecute and onPostExecute run on the main thread, so the dialog can be shown and
	    // dismissed there.
	    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            private ProgressDialog mDialog;
            @Override
            protected Void doInBackground(Void... params) {
                ImageLoader.getInstance().clearDiscCache();
                return null;
            }

            @Override
            protected void onPreExecute() {
                mDialog = new ProgressDialog(SettingActivity.this);
                // Taps outside the dialog do not close it while the clearing runs.
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setTitle("清理中，请稍候...");
                mDialog.show();
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Void result) {
                // Checked before dismissing because the dialog may already have been closed when
                // the work ends.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                UiUtils.showToast(SettingActivity.this, "清理完成");
                super.onPostExecute(result);
            }
	        
	    };
	    task.execute();
    }

    private void doFeedback() {
		// The feedback screen opens only with a network connection; otherwise a no-network toast
		// is shown.
		if (NetworkUtils.isNetworkAvailable(this)) {
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
		} else {
			UiUtils.showToast(this, R.string.no_network);
		}
	}
	
	private void checkUpdate() {
		// The listener is installed before the check starts, so this check's result reaches it.
		// Statuses other than 0, 1 and 3 are ignored.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);
					break;
				case 1: // has no update
					UiUtils.showToast(SettingActivity.this,
							R.string.no_update);
					break;
				case 3: // time out
					UiUtils.showToast(SettingActivity.this,
							R.string.no_network);
					break;
				}
			}
		});
		// Starts the update check whose outcome arrives in onUpdateReturned above.
		UmengUpdateAgent.forceUpdate(this);
	}
}
