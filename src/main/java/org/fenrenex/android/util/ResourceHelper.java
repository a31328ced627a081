/*
 * Looks up the app's resources by name instead of by generated id, resolving each name against the
 * app's own package, and converts density-independent sizes to pixels.
 */
package org.fenrenex.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ResourceHelper {
	private final Context context;
	private final String packageName;
	private final Resources resources;
	
	public ResourceHelper(Context context) {
		this.context = context;
		this.packageName = context.getPackageName();
		this.resources = context.getResources();
	}
	
	public int getResourceId(String type, String resName) {
		int id = resources.getIdentifier(resName, type, packageName);
		// getIdentifier returns 0 when no resource matches, and that case is turned into an
		// exception naming the full package:type/name.
		if (id == 0) {
			throw new RuntimeException("missing resource: " + packageName + ":" + type + "/" + resName);
		} else {
			return id;
		}
	}

	public Bitmap loadBitmap(String name) {
		int id = getResourceId("drawable", name);
		return BitmapFactory.decodeResource(resources, id);
	}
	
	public String getString(String name) {
		// Any failure, including a missing resource, is logged, and the name itself is returned as
		// the text.
		try {
			int id = getResourceId("string", name);
			return resources.getString(id);
		} catch (Exception e) {
			System.err.println("Resource error: " + name);
			e.printStackTrace();
			return name;
		}
	}
	
	public int getViewId(String name) {
		return getResourceId("id", name);
	}
	
	public int dpToPx(int dp) {
		return dpToPx(resources, dp);
	}

	public static int dpToPx(Resources resources, int dp) {
	    // Convert the dps to pixels, based on screen density			
	    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
	                                                dp,
	                                                resources.getDisplayMetrics()));
	}
	
	public static float scaleForDensity(float baseDp, int screenDensity) {
		// DENSITY_DEFAULT is 160, so 2 dp at a density of 320 gives 4.0; unlike dpToPx, the result
		// is not rounded.
		return screenDensity * baseDp / DisplayMetrics.DENSITY_DEFAULT;
	}
}
