/*
 * Gives fragments a status string, one reusable progress dialog, toast helpers and the
 * CrashApplication instance, which is read in onCreate. The application object must be a
 * CrashApplication, or the cast in onCreate throws.
 */
package com.renmefen.wyd.activity.main;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

public class BaseFragment extends Fragment{
	
	protected String mStatus;
	public ProgressDialog mProgressDialog;
	public CrashApplication mainApp;

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String mStatus) {
		this.mStatus = mStatus;
	}

	public void showToast(String text, int duration) {
		Toast.makeText(getActivity(), text, duration).show();
	}

	public void showToast(int text, int duration) {
		Toast.makeText(getActivity(), text, duration).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainApp = (CrashApplication) getActivity().getApplication();
	}

	protected void showProgressDialog(String msg, boolean cancelable) {
		// One dialog is created lazily and reused. An existing one is cancelled before its message
		// and cancelable flag are reset and it is shown again.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
		} else {
			mProgressDialog.cancel();
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show();
	}

	protected void closeProgressDialog() {
		// Does nothing if no dialog was ever created or it is already hidden.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
	}

	protected void showShortToast(int resId) {
		// The short and long helpers skip the toast when the fragment has no activity.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), getString(resId), Toast.LENGTH_SHORT).show();
		}
	}

	protected void showShortToast(String text) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showLongToast(int resId) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), getString(resId), Toast.LENGTH_LONG).show();
		}
	}

	protected void showLongToast(String text) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
		}
	}
}
