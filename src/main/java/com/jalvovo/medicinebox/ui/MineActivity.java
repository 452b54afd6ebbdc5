/*
 * Shows the user's account page and keeps its login-dependent rows in step with the user name
 * stored through SharedPreferencesHelp. onCreate fills the rows from storage and registers a
 * receiver for "action.login", so a login finished on another screen refreshes this page;
 * RegisterActivity sends that broadcast, for example. onDestroy unregisters the receiver. The
 * click handlers named in the @ViewInject annotations open other screens through one shared
 * Intent, clear the stored user, or start an update check.
 */
package com.jalvovo.medicinebox.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvovo.medicinebox.BaseActivity;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.util.SharedPreferencesHelp;
import com.jalvovo.medicinebox.util.UpdateManager;

import net.tsz.afinal.annotation.view.ViewInject;

public class MineActivity extends BaseActivity {

	@ViewInject(id = R.id.mTitle)
	TextView mTitle;
	@ViewInject(id = R.id.btnBack, click = "back")
	ImageButton btnBack;
	@ViewInject(id = R.id.btnLogin, click = "userLogin")
	RelativeLayout btnLogin;
	@ViewInject(id = R.id.mExit, click = "exit")
	TextView mExit;
	@ViewInject(id = R.id.mLoginText)
	TextView mLoginText;
	@ViewInject(id = R.id.btnFeedback, click = "feedback")
	RelativeLayout btnFeedback;
	@ViewInject(id = R.id.btnAbout, click = "about")
	RelativeLayout btnAbout;
	@ViewInject(id = R.id.btnGetVerson, click = "getverson")
	RelativeLayout btnGetVerson;
	@ViewInject(id = R.id.btnRecommend, click = "recommend")
	RelativeLayout btnRecommend;
	@ViewInject(id = R.id.btnUpdatePwd, click = "updatePwd")
	RelativeLayout btnUpdatePwd;

	/**
	 * Every navigation handler reuses this Intent. Each one calls setClass before startActivity,
	 * so the target of an earlier tap never carries over.
	 */
	private Intent mIntent = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_layout);
		mTitle.setText("我的");
		// Sets the login state before the receiver is registered, so the first drawing doesn't
		// wait for a broadcast.
		getLoginId();

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("action.login");
		registerReceiver(mReceiver, mFilter); // 注册广播.
	}

	/**
	 * The receiver only re-reads storage and redraws. It takes no data from the broadcast Intent
	 * itself.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.login")) {
				getLoginId();
			}
		}
	};

	/**
	 * A null name counts as logged out. The page then shows the login prompt, blanks the exit
	 * label and hides the password row. Any non-null name is shown as is.
	 */
	private void getLoginId() {
		String loginId = SharedPreferencesHelp.getUserName(this);
		if (loginId != null) {
			mLoginText.setText(loginId);
			mExit.setText("退出登录");
			btnUpdatePwd.setVisibility(View.VISIBLE);
		} else {
			mLoginText.setText("登录");
			mExit.setText("");
			btnUpdatePwd.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens LoginActivity only when no user is stored. While logged in, tapping this row does
	 * nothing.
	 */
	public void userLogin(View v) {
		String loginId = SharedPreferencesHelp.getUserName(this);
		if (loginId == null) {
			mIntent.setClass(this, LoginActivity.class);
			startActivity(mIntent);
		}
	}

	public void exit(View v) {
		// Passes nulls for every user field, then lets getLoginId redraw the page from whatever is
		// stored now.
		SharedPreferencesHelp.saveUserId(this, null, null, null);
		getLoginId();
	}

	public void feedback(View v) {
		mIntent.setClass(this, FeedbackActivity.class);
		startActivity(mIntent);
	}

	public void about(View v) {
		mIntent.setClass(this, AboutActivity.class);
		startActivity(mIntent);
	}

	public void recommend(View v) {
		mIntent.setClass(this, RecommendActivity.class);
		startActivity(mIntent);
	}
	
	public void updatePwd(View v) {
		mIntent.setClass(this, UpdatePasswordActivity.class);
		startActivity(mIntent);
	}

	public void getverson(View v) {
		// A new UpdateManager is made on each tap and owns the whole check.
		UpdateManager updateManager = new UpdateManager(this);
		updateManager.checkUpdate();
	}

	public void back(View v) {
		finish();
		// Uses the same slide as onBackPressed, so both ways out look alike.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	  @Override
	    protected void onDestroy() {
	    	super.onDestroy();
			// Pairs with the registerReceiver call in onCreate.
			unregisterReceiver(mReceiver);
	    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
