/*
 * Tests for AppManager and AppInfo, run under Robolectric. Fake packages are registered through
 * the shadow package manager with solid-colour icons. AppManager then builds AppInfo entries, and
 * the tests check the PNG icon files written to the app's external data folder. Other tests cover
 * listing packages through a filter, turning drawables into bitmaps, overwrite rules when saving,
 * and launching an app's launcher activity. Colours are checked by decoding a saved PNG and
 * reading its centre pixel.
 */
package com.beldetia.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppManagerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application context = RuntimeEnvironment.getApplication();

	private static Bitmap bitmap(int color)
	{
		// A 48x48 single-colour bitmap, so any pixel, and the asserted 48 width and height, are
		// predictable.
		Bitmap b = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	private static int colorOf(File file) throws Exception
	{
		byte[] png = Files.readAllBytes(file.toPath());
		Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
		// The centre pixel is used because for a composed adaptive icon the foreground layer
		// covers the middle.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private BitmapDrawable drawable(int color)
	{
		return new BitmapDrawable(context.getResources(), bitmap(color));
	}

	private AppInfo install(String packageName, String label, Drawable icon)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(context.getPackageManager()).installPackage(info);
		shadowOf(context.getPackageManager()).setApplicationIcon(packageName, icon);
		// A fresh AppManager lists only this package, and get(0) takes its single match; building
		// that AppInfo is what writes the icon files the tests read back.
		return new AppManager(context).getAppInfoList(p -> p.packageName.equals(packageName)).get(0);
	}

	private File dataFile(String name)
	{
		// Resolves to <external storage>/Android/data/<this app's package>/name, where saved icons
		// land.
		return new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/"
				+ context.getPackageName(), name);
	}

	@Test
	public void listsInstalledAppsThroughFilterIntoGivenList()
	{
		install("com.a", "A", drawable(Color.RED));
		install("com.b", "B", drawable(Color.RED));
		AppManager manager = new AppManager(context);
		List<AppInfo> all = manager.getAppInfoList(null);
		assertEquals(context.getPackageManager().getInstalledPackages(0).size(), all.size());
		List<AppInfo> given = manager.getAppInfoList(p -> p.packageName.equals("com.b"));
		assertEquals(1, given.size());
		assertEquals("B", given.get(0).mName);
		// The three-argument form appends every installed package to the given list and returns
		// that same list, so its size grows from 1 to 1 + all.size().
		assertSame(given, manager.getAppInfoList(0, null, given));
		assertEquals(1 + all.size(), given.size());
		// With a null context nothing more is appended, so the size stays at 1 + all.size().
		assertSame(given, new AppManager(null).getAppInfoList(0, null, given));
		assertEquals(1 + all.size(), given.size());
	}

	@Test
	public void turnsDrawablesIntoBitmaps()
	{
		Bitmap b = bitmap(Color.RED);
		assertSame(b, AppInfo.drawable2Bitmap(new BitmapDrawable(context.getResources(), b)));
		Bitmap patch = AppInfo.drawable2Bitmap(
				new NinePatchDrawable(context.getResources(), bitmap(Color.BLUE), new byte[32], null, null));
		assertEquals(48, patch.getWidth());
		assertEquals(48, patch.getHeight());
		assertEquals(Color.BLUE, patch.getPixel(1, 1));
		// A ColorDrawable yields null instead of a bitmap.
		assertNull(AppInfo.drawable2Bitmap(new ColorDrawable(Color.RED)));
	}

	@Test
	public void savesBitmapKeepingOrReplacingFile() throws Exception
	{
		AppInfo info = new AppInfo(new AppManager(context), null);
		String folder = tmp.getRoot() + "/a/b";
		File file = new File(folder, "x.png");
		// The missing a/b folders are created on the first save.
		info.saveBitmap(folder, "x.png", bitmap(Color.RED), false);
		assertEquals(Color.RED, colorOf(file));
		info.saveBitmap(folder, "x.png", bitmap(Color.BLUE), false);
		// With the last argument false an existing file is kept, so the pixel stays red; true
		// replaces it.
		assertEquals(Color.RED, colorOf(file));
		info.saveBitmap(folder, "x.png", bitmap(Color.BLUE), true);
		assertEquals(Color.BLUE, colorOf(file));
	}

	@Test
	public void savesIconInDataFolder() throws Exception
	{
		AppInfo info = install("com.a", "My/App", drawable(Color.GREEN));
		// The name is package, label and suffix joined by underscores, with the label's slash
		// turned into an underscore; a plain drawable has no foreground layer, so that path is
		// null.
		assertEquals("com.a_My_App_Icon.png", info.getIconPath());
		assertEquals(Color.GREEN, colorOf(dataFile("com.a_My_App_Icon.png")));
		assertNull(info.getForeIconPath());
	}

	@Test
	public void savesAdaptiveIconLayers() throws Exception
	{
		// AdaptiveIconDrawable takes the background first, so the background is blue and the
		// foreground red.
		AppInfo info = install("com.a", "A", new AdaptiveIconDrawable(drawable(Color.BLUE), drawable(Color.RED)));
		assertEquals("com.a_A_ForeIcon.png", info.getForeIconPath());
		assertEquals("com.a_A_BackIcon.png", info.getBackIconPath());
		assertEquals(Color.RED, colorOf(dataFile("com.a_A_ForeIcon.png")));
		assertEquals(Color.BLUE, colorOf(dataFile("com.a_A_BackIcon.png")));
		assertEquals("com.a_A_Icon.png", info.getIconPath());
		// The combined icon's centre shows the red foreground.
		assertEquals(Color.RED, colorOf(dataFile("com.a_A_Icon.png")));
	}

	@Test
	public void startsLauncherActivity()
	{
		AppInfo info = install("com.a", "A", drawable(Color.RED));
		ComponentName main = new ComponentName("com.a", "com.a.Main");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
		info.startActivity();
		assertEquals(main, shadowOf(context).getNextStartedActivity().getComponent());
		install("com.b", "B", drawable(Color.RED)).startActivity();
		// com.b has no MAIN/LAUNCHER activity, so nothing is started.
		assertNull(shadowOf(context).getNextStartedActivity());
	}
}
