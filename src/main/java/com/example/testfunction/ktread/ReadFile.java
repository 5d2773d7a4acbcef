/*
 * Launches an external reader activity on a file path, but only when a particular non-system app
 * is installed; otherwise it shows a dialog. queryAllLoadAppInfo lists installed apps, sorts them
 * by display label and keeps those without the system flag. It stores the PackageManager in pm
 * first, because getAppInfo reads that field to load labels. ReadPDFandEDC searches that list by
 * package name. It returns "success" when the activity starts, "fail" when starting throws, and
 * null when no matching app was found.
 */
package com.example.testfunction.ktread;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReadFile {
	private PackageManager pm;
	/**
	 * Rebuilt on every ReadPDFandEDC call, so it reflects the apps installed at that moment.
	 */
	private List<AppInfo> mlistAppInfo;

	public String ReadPDFandEDC(final Context context,
			final String filePath) {
		String msg = null;

		mlistAppInfo = queryAllLoadAppInfo(context);
		System.out.print("mlistAppInfo----->>" + mlistAppInfo.toString());
		// Linear search by exact package name; the first match decides the result and returns at
		// once.
		for (int i = 0; i < mlistAppInfo.size(); i++) {
			if (mlistAppInfo.get(i).getPackname()
					.equals("com.kinsec.readersim")) {
				try {
					ComponentName toActivity = new ComponentName(
							"com.kinsec.readersim",
							"com.kinsec.pdfread.PdfKt");
					// Explicit intent: the component names the target activity directly, "ktpath"
					// carries the caller's file path and "key" carries a fixed marker value.
					Intent myintent = new Intent();
					myintent.putExtra("key", "KTread");
					myintent.putExtra("ktpath", filePath);
					myintent.setComponent(toActivity);
					myintent.setAction(Intent.ACTION_VIEW);
					context.startActivity(myintent);
					msg = "success";
				} catch (Exception e) {
					e.printStackTrace();
					msg = "fail";
				}

				return msg;
			}
		}

		// Reached only when no listed app matched; callers can tell this case apart by the null
		// return.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("未装凯特阅读器请下载...");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				Toast.makeText(context, "下载地址：", Toast.LENGTH_SHORT)
						.show();
			}
		});
		builder.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.cancel();

					}
				});
		builder.show();
		return null;
	}

	private List<AppInfo> queryAllLoadAppInfo(Context context) {
		// Kept in the field because getAppInfo uses pm to resolve labels, so getAppInfo is only
		// valid after this assignment.
		pm = context.getPackageManager();
		List<ApplicationInfo> listAppcations = pm
				.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		Collections.sort(listAppcations,
				new ApplicationInfo.DisplayNameComparator(pm));
		List<AppInfo> appInfos = new ArrayList<AppInfo>();

		for (ApplicationInfo app : listAppcations) {
			// The masked value is zero for apps without FLAG_SYSTEM, so only those apps are kept.
			if ((app.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				appInfos.add(getAppInfo(app));
			}
		}
		return appInfos;
	}

	private AppInfo getAppInfo(ApplicationInfo app) {
		AppInfo appInfo = new AppInfo();
		appInfo.setAppname((String) app.loadLabel(pm));
		appInfo.setPackname(app.packageName);
		return appInfo;
	}
}
