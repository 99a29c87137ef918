/*
 * Wraps one installed package: the constructor reads its package name, label and icon through the
 * manager's PackageManager and turns the icon into bitmaps once, including the foreground and
 * background layers when the icon is adaptive. The path getters write those cached bitmaps as PNG
 * files into the manager's persistent data folder and return the file name. startActivity launches
 * the package through the manager's context, so every instance depends on the AppManager it was
 * built with.
 */
package com.beldetia.os;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppInfo
{
	/**
	 * Returns the bitmap a BitmapDrawable already holds; a null drawable gives null.
	 */
	public static Bitmap drawable2Bitmap(Drawable d)
	{
		if (d instanceof BitmapDrawable)
			return ((BitmapDrawable) d).getBitmap();
		// Other drawables, such as nine-patch, adaptive and vector icons, are drawn into a new
		// bitmap of their intrinsic size; one without an intrinsic size gives null.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0)
		{
			// An opaque drawable needs no alpha channel, so it uses RGB_565; any other opacity
			// keeps alpha with ARGB_8888.
			Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(),
					d.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888 : Config.RGB_565);
			Canvas c = new Canvas(b);
			// Without bounds set, the drawable may have empty bounds and draw nothing onto the
			// canvas.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			d.draw(c);
			return b;
		}
		return null;
	}

	/**
	 * Only a failure to open the file is rethrown; errors on flush or close are printed and
	 * swallowed.
	 */
	public void saveBitmap(String strPath, String strFileName, Bitmap b, boolean isOverwrite) throws IOException
	{
		FileOutputStream out = null;

		try
		{
			//Make directory.
			File folderFile = new File(strPath);
			if (!folderFile.exists())
				folderFile.mkdirs();
			// For example, folder "/x/data" and name "a.png" become "/x/data/a.png".
			strPath += "/" + strFileName;
			//Save file.
			if (!isOverwrite)
			{
				File saveFile = new File(strPath);
				if (saveFile.exists())
					return;
			}
			out = new FileOutputStream(strPath);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			throw e;
		}
		// Quality 100 is given, though PNG is lossless and ignores it.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		try
		{
			out.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		try
		{
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public String getBitmapPath(String name, Bitmap b)
	{
		// Returns only the file name, not the full path; the file is saved in the manager's
		// persistent data folder. Without a bitmap, or when saving fails, it returns null.
		if (b == null)
			return null;
		// Package "com.example", label "My/App" and name "Icon" give
		// "com.example_My/App_Icon.png", and the replace turns it into
		// "com.example_My_App_Icon.png", so a slash in the label cannot point into a subfolder.
		String result = mPackageName + '_' + mName + '_' + name + ".png";
		result = result.replace("/", "_");
		try
		{
			// Overwrite is off, so an existing file is kept and its name is still returned.
			saveBitmap(mManager.mPersistentDataPath, result, b, false);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		return result;
	}

	public String getIconPath()
	{
		return getBitmapPath("Icon", mIconBm);
	}

	/**
	 * The foreground and background bitmaps are set only for adaptive icons; otherwise these
	 * getters return null.
	 */
	public String getForeIconPath()
	{
		return getBitmapPath("ForeIcon", mForeIconBm);
	}

	public String getBackIconPath()
	{
		return getBitmapPath("BackIcon", mBackIconBm);
	}

	public void startActivity()
	{
		Intent intent = mManager.mPackageManager.getLaunchIntentForPackage(mPackageName);
		// A package without a launcher activity has no launch intent and is not started.
		if (intent != null)
			mManager.mContext.startActivity(intent);
	}

	protected AppManager mManager;
	protected PackageInfo mPackageInfo;
	protected String mPackageName;
	protected String mName;
	protected Drawable mIcon;
	protected Bitmap mIconBm;
	protected Drawable mForeIcon;
	protected Drawable mBackIcon;
	protected Bitmap mForeIconBm;
	protected Bitmap mBackIconBm;

	public AppInfo(AppManager manager, PackageInfo info)
	{
		mManager = manager;
		mPackageInfo = info;
		// A null PackageInfo leaves every field except the manager and info null.
		if (mPackageInfo != null)
		{
			mPackageName = mPackageInfo.packageName;
			mName = (String) mPackageInfo.applicationInfo.loadLabel(mManager.mPackageManager);

			mIcon = mManager.mPackageManager.getApplicationIcon(mPackageInfo.applicationInfo);
			mIconBm = AppInfo.drawable2Bitmap(mIcon);
			if (mIcon instanceof AdaptiveIconDrawable)
			{
				mForeIcon = ((AdaptiveIconDrawable) mIcon).getForeground();
				mBackIcon = ((AdaptiveIconDrawable) mIcon).getBackground();
				mForeIconBm = AppInfo.drawable2Bitmap(mForeIcon);
				mBackIconBm = AppInfo.drawable2Bitmap(mBackIcon);
			}
		}
	}
}
