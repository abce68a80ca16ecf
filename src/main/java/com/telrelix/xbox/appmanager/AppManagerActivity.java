/*
 * Lists the installed apps that FileUtil.getInstallAppInfo reports and lets the user uninstall one
 * after a confirmation dialog, or delete the APK files of a selected group. Loading and filtering
 * run on worker threads. The worker threads hand their result lists to mHandler, which swaps them
 * into mSimpleAppInfos on the main thread and refreshes the list and the count label. The inner
 * adapter reads that field on every call. mHandler is also registered with GobalData, and the
 * message codes 20120001 and 20120002 trigger a full reload.
 */
package com.telrelix.xbox.appmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jm.game.aodkglobal.R;
import com.telrelix.global.GobalData;
import com.telrelix.model.SimpleAppInfo;
import com.telrelix.receiver.ReceiverManager;
import com.telrelix.util.FileUtil;
import com.telrelix.util.Log;
import com.telrelix.util.SysCaller;

import java.io.File;
import java.util.ArrayList;

public class AppManagerActivity extends Activity {
	private static final String TAG = "AppManagerActivity";
	private ListView mListView = null;
	private TextView tvTitle = null;
	private TextView tvNum = null;
	private Button btnDel = null;
	private ProgressBar pbWati = null;
	private LayoutInflater mInflater = null;
	/**
	 * Codes for mHandler; the list-changing cases 1 and 3 both carry an ArrayList of SimpleAppInfo
	 * in msg.obj, and case 2 carries a package name.
	 */
	private static final int MSG_APK_INFO_HAS_LOAD_FINISH = 1;
	private static final int MSG_APK_HAS_DELETE = 2;
	private static final int MSG_SELECT_HAS_CHANGED = 3;
	private String strTitle = null;
	private String strUninstall = null;
	private String strNum = null;
	private String strInfoConfirm = null;
	private String strInfoCancel = null;
	private String strInfoUninstallBefore = null;
	private String strInfoUninstallAfter = null;
	private String strDialogTitle = null;
	private ArrayAdapter<String> mArraydapter = null;
	private AppManagerActivityBaseAdapter mListAdapter = null;
	/**
	 * Filter labels; index 0 (app name) and index 1 (package name) match the type argument that
	 * the filter methods switch on.
	 */
	private String[] datas = null;
	// 保存当前的来源信息
	private ArrayList<SimpleAppInfo> mSimpleAppInfos = new ArrayList<SimpleAppInfo>();
	// 保存当前的结果信息
	private ArrayList<SimpleAppInfo> mCurrentAppInfos = new ArrayList<SimpleAppInfo>();
	private ImageView btnBack = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_softmanager);
		// Paired with the unregister and removeHandler calls in onDestroy, so nothing is left
		// registered once the activity is gone.
		ReceiverManager.getInstance(this).registerReceiver();
		GobalData.getInstance().registerHandler(mHandler);
		mInflater = LayoutInflater.from(this);
		datas = new String[] {
				getResources().getString(R.string.str_type_app_name),
				getResources().getString(R.string.str_type_pkg_name) };
		// The order matters: setWidget uses strTitle from loadResource, and setFunction and
		// loadData use btnDel, btnBack and pbWati from setWidget, so swapping these calls gives a
		// NullPointerException.
		loadResource();
		setWidget();
		setFunction();
		loadData();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GobalData.getInstance().removeHandler(mHandler);
		ReceiverManager.getInstance(this).unregisterReceiver();
	}

	private void loadResource() {
		Resources resource = getResources();
		strTitle = resource.getString(R.string.app_manager);
		strUninstall = resource.getString(R.string.unInstall);
		strNum = resource.getString(R.string.str_num);
		strInfoConfirm = resource.getString(R.string.str_confirm);
		strInfoCancel = resource.getString(R.string.str_cancel);
		strInfoUninstallBefore = resource
				.getString(R.string.str_info_uninstall_before);
		strInfoUninstallAfter = resource
				.getString(R.string.str_info_del_after_short);
		strDialogTitle = resource.getString(R.string.str_confirm_info);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void loadData() {
		// The spinner is hidden again only when the handler receives MSG_APK_INFO_HAS_LOAD_FINISH;
		// each call starts a new thread.
		pbWati.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// This runs off the UI thread and hands the new list to the handler, which swaps it
				// in and calls notifyDataSetChanged on the main thread, so the adapter only sees
				// the new list together with that notification.
				mHandler.obtainMessage(MSG_APK_INFO_HAS_LOAD_FINISH, FileUtil
						.getInstallAppInfo(AppManagerActivity.this)).sendToTarget();
			};
		}.start();
	}

	private void setWidget() {
		mListView = (ListView) findViewById(R.id.frame_content);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(strTitle);
		tvNum = (TextView) findViewById(R.id.tv_app_num);
		btnBack = (ImageView) findViewById(R.id.imgBtn_back);
		btnDel = (Button) findViewById(R.id.btn_delete);
		pbWati = (ProgressBar) findViewById(R.id.pb_wait);

		// The adapter reads the mSimpleAppInfos field on every call, so reassigning the field in
		// the handler and calling notifyDataSetChanged is enough to refresh the list.
		mListAdapter = new AppManagerActivityBaseAdapter();
		mListView.setAdapter(mListAdapter);
	}

	private class AppManagerActivityBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			Log.i("debug", "size is " + mSimpleAppInfos.size());
			return mSimpleAppInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions such as -1 or size() give null instead of throwing.
			if ((position >= 0) && (position < mSimpleAppInfos.size())) {
				return mSimpleAppInfos.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * View holder stored in the row's tag, so a recycled row skips the findViewById lookups.
		 */
		public class Item {
			public ImageView icon = null;
			public TextView tvName = null;
			public TextView tvVerCode = null;
			public RelativeLayout delete = null;
			public TextView tvDelete = null;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// This new Item is used only on fresh inflation; a recycled row replaces it with the
			// holder from its tag.
			Item item = new Item();
			Log.i("debug", position + "");
			SimpleAppInfo info = mSimpleAppInfos.get(position);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.softmanager_item, null);
				item.icon = (ImageView) convertView
						.findViewById(R.id.iv_task_icon);
				item.tvName = (TextView) convertView
						.findViewById(R.id.tv_task_name);
				item.tvVerCode = (TextView) convertView
						.findViewById(R.id.tv_app_version);
				item.delete = (RelativeLayout) convertView
						.findViewById(R.id.rl_delete);
				item.tvDelete = (TextView) convertView
						.findViewById(R.id.lab_delete);
				// The label is constant, so it is set only when the row is first inflated.
				item.tvDelete.setText(strUninstall);
				convertView.setTag(item);
			} else {
				item = (Item) convertView.getTag();
			}
			// Binding errors are logged instead of thrown, so one entry with bad fields does not
			// abort the list drawing.
			try {
				if (info.appIcon != null) {
					item.icon.setImageDrawable(info.appIcon);
				}
				item.tvName.setText(info.appName);
				item.tvVerCode.setText(info.pkgSize);

			} catch (Exception ex) {
				Log.printStackTrace(ex);
			}
			// A new listener is attached on every bind because the row may be recycled for another
			// position; the app is looked up again at click time.
			item.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					final SimpleAppInfo app = mSimpleAppInfos.get(position);
					// 启动删除确认对话框
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							AppManagerActivity.this);
					dialog.setTitle(strDialogTitle)
							.setMessage(
									strInfoUninstallBefore
											+ " "
											+ app.appName
											+ " "
											+ strInfoUninstallAfter)
							.setPositiveButton(strInfoConfirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The app named in the dialog is uninstalled, even if
											// the list changed while the dialog was open.
											SysCaller.callUninstall(
													AppManagerActivity.this,
													app.pkgName);
										}
									})
							.setNegativeButton(strInfoCancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).create().show();
				}
			});

			// A no-op listener makes the whole row clickable and consumes the tap, so touching
			// outside the delete area does nothing.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});

			return convertView;
		}
	}

	/**
	 * Created as a field of the activity on the main thread, so handleMessage runs on the UI
	 * thread and every swap of mSimpleAppInfos happens here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_APK_INFO_HAS_LOAD_FINISH:
				mSimpleAppInfos = (ArrayList<SimpleAppInfo>) msg.obj;
				pbWati.setVisibility(View.GONE);
				// The count label is the list size followed by the suffix, e.g. 42 entries give
				// "42" + strNum.
				tvNum.setText(mSimpleAppInfos.size() + strNum);
				mListAdapter.notifyDataSetChanged();
				Log.d(TAG, "REFRESH");
				break;
			case MSG_APK_HAS_DELETE:
				// msg.obj is read as a package name and removed from both lists.
				delAppByPkgName(msg.obj.toString());
				break;
			case MSG_SELECT_HAS_CHANGED:
				// Result of adapterDataFromFileSystem; it replaces the displayed list just as a
				// full load does.
				mSimpleAppInfos = (ArrayList<SimpleAppInfo>) msg.obj;
				pbWati.setVisibility(View.GONE);
				mListAdapter.notifyDataSetChanged();
				tvNum.setText(mSimpleAppInfos.size() + strNum);
				break;
			// app install / uninstall broadcasts
			case 20120001:
			case 20120002:
				// Reloads the whole list from the system, which replaces any filtered result
				// currently shown.
				loadData();
				Log.d(TAG, "APP_UNINSTALL_SUCCESS");
				break;
			default:
				break;
			}

		};
	};

	/**
	 * The selection used by the bulk delete button; selectCache is cleared together with it once a
	 * deletion runs.
	 */
	private ArrayList<SimpleAppInfo> delInfos = new ArrayList<SimpleAppInfo>();
	private SparseArray<Boolean> selectCache = new SparseArray<Boolean>();

	/**
	 * Scans both lists and removes the entries whose pkgName equals the argument. It returns the
	 * last entry removed, or null when neither list matches. The adapter is notified here only for
	 * a match in mCurrentAppInfos, so callers that change only mSimpleAppInfos must refresh the
	 * list themselves.
	 */
	private SimpleAppInfo delAppByPkgName(String pkgName) {
		SimpleAppInfo retInfo = null;
		int i = 0;
		for (; i < mSimpleAppInfos.size(); i++) {
			SimpleAppInfo info = mSimpleAppInfos.get(i);
			if (pkgName.equals(info.pkgName)) {
				retInfo = mSimpleAppInfos.remove(i);
			}
		}
		for (i = 0; i < mCurrentAppInfos.size(); i++) {
			SimpleAppInfo info = mCurrentAppInfos.get(i);
			if (pkgName.equals(info.pkgName)) {
				retInfo = mCurrentAppInfos.remove(i);
				mListAdapter.notifyDataSetChanged();
			}
		}
		return retInfo;
	}

	private void setFunction() {
		btnDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With an empty selection the button does nothing and no dialog opens.
				if (delInfos.size() > 0) {
					// 启动删除确认对话框
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							AppManagerActivity.this);
					dialog.setTitle(strDialogTitle)
							.setMessage(
									strInfoUninstallBefore + " "
											+ delInfos.size() + " "
											+ strInfoUninstallAfter)
							.setPositiveButton(strInfoConfirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Each selected APK file is deleted; entries are
											// dropped from the lists only when File.delete returns
											// true, so a failed delete leaves the entry visible.
											for (int i = 0; i < delInfos.size(); i++) {
												SimpleAppInfo info = delInfos
														.get(i);
												File file = new File(
														info.apkPath);
												boolean result = file.delete();
												if (result) {
													delAppByPkgName(info.pkgName);
												}
											}
											// The selection is cleared even when some deletes
											// failed, and the count label is taken from
											// mCurrentAppInfos.
											selectCache.clear();
											delInfos.clear();
											tvNum.setText(mCurrentAppInfos
													.size() + strNum);
											mListAdapter
													.notifyDataSetChanged();
											dialog.cancel();

										}
									})
							.setNegativeButton(strInfoCancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).create().show();
				}
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	/**
	 * In-memory filter on the current list. Matching is case-insensitive substring matching:
	 * content "map" with type 0 keeps "Map Viewer" and "Roadmap". Empty content returns a new list
	 * holding every entry. A type other than 0 or 1 returns an empty list.
	 */
	private ArrayList<SimpleAppInfo> adapterData(String content, int type) {
		ArrayList<SimpleAppInfo> infos = new ArrayList<SimpleAppInfo>();
		if ("".equals(content)) {
			for (int i = 0; i < mSimpleAppInfos.size(); i++) {
				SimpleAppInfo info = mSimpleAppInfos.get(i);
				infos.add(info);
			}
			return infos;
		} else {
			// The input is lowercased once here and each candidate field is lowercased per
			// comparison, which makes the match case-insensitive.
			String s = content.toLowerCase();
			switch (type) {
			case 0:
				for (int i = 0; i < mSimpleAppInfos.size(); i++) {
					SimpleAppInfo info = mSimpleAppInfos.get(i);
					if (info.appName.toLowerCase().contains(s)) {
						infos.add(info);
					}
				}
				break;
			case 1:
				for (int i = 0; i < mSimpleAppInfos.size(); i++) {
					SimpleAppInfo info = mSimpleAppInfos.get(i);
					if (info.pkgName.toLowerCase().contains(s)) {
						infos.add(info);
					}
				}
				break;
			default:
				break;
			}
			return infos;
		}
	}

	/**
	 * Same matching as adapterData, but it reloads the app list from FileUtil on a worker thread
	 * and delivers the result through MSG_SELECT_HAS_CHANGED instead of returning it.
	 */
	private void adapterDataFromFileSystem(String content, int type) {
		new Thread() {
			public void run() {
				ArrayList<SimpleAppInfo> cache = FileUtil
						.getInstallAppInfo(AppManagerActivity.this);
				ArrayList<SimpleAppInfo> infos = new ArrayList<SimpleAppInfo>();
				if ("".equals(content)) {
					// Empty content passes the freshly loaded list itself instead of a copy.
					infos = cache;
				} else {
					String s = content.toLowerCase();
					switch (type) {
					case 0:
						for (int i = 0; i < cache.size(); i++) {
							SimpleAppInfo info = cache.get(i);
							if (info.appName.toLowerCase().contains(s)) {
								infos.add(info);
							}
						}
						break;
					case 1:
						for (int i = 0; i < cache.size(); i++) {
							SimpleAppInfo info = cache.get(i);
							if (info.pkgName.toLowerCase().contains(s)) {
								infos.add(info);
							}
						}
						break;
					default:
						break;
					}
				}
				mHandler.obtainMessage(MSG_SELECT_HAS_CHANGED, infos).sendToTarget();
			};
		}.start();
	}
}
