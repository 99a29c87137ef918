/*
 * Lists installed packages as AppInfo objects, optionally filtered, and holds the context,
 * PackageManager and persistent data path that each AppInfo reads back. A null context leaves
 * these unset, and listing then returns the given list unchanged.
 */
package com.beldetia.os;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppManager
{
	public static interface PackageInfoFilter
	{
		public boolean onFilter(PackageInfo info);
	}

	/**
	 * Appends to the given list, keeping its entries, or to a new list when it is null; each
	 * accepted package builds an AppInfo that loads its label and icon bitmaps.
	 */
	public List<AppInfo> getAppInfoList(int flags, PackageInfoFilter filter, List<AppInfo> result)
	{
		if (null == result)
			result = new ArrayList<AppInfo>();
		if (null != mPackageManager)
		{
			List<PackageInfo> src = mPackageManager.getInstalledPackages(flags);
			if (null == filter)
			{
				for (PackageInfo info : src)
					result.add(new AppInfo(this, info));
			}
			else
			{
				for (PackageInfo info : src)
					if (filter.onFilter(info))
						result.add(new AppInfo(this, info));
			}
		}
		return result;
	}

	public List<AppInfo> getAppInfoList(PackageInfoFilter filter)
	{
		// Requests packages with metadata and always returns a new list.
		return getAppInfoList(PackageManager.GET_META_DATA, filter, null);
	}

	protected Context mContext;
	protected PackageManager mPackageManager;

	/**
	 * Folder for icon files, set to external storage plus "/Android/data/" and this app's package
	 * name.
	 */
	protected String mPersistentDataPath;

	/**
	 * Construct a application manager object with the application context.
	 */
	public AppManager(Context context)
	{
		mContext = context;
		// With no context, the package manager and data path stay null.
		if (null == mContext)
			return;
		mPackageManager = mContext.getPackageManager();
		mPersistentDataPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/"
				+ mContext.getPackageName();
		Log.i(TAG, "AppManager is initialized successfully:mPersistentDataPath=" + mPersistentDataPath);
	}

	private static final String TAG = AppManager.class.getSimpleName();
}
