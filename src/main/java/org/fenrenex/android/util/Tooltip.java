/*
 * Holds a tooltip title and content, each either as literal text or as a string resource id; when
 * literal text is set, it is used before the id.
 */
package org.fenrenex.android.util;

import android.content.res.Resources;

public class Tooltip {
	private String title;
	private String content;
	private int titleResId;
	private int contentResId;
	
	public Tooltip() {
		
	}
	
	public Tooltip(int titleResId, int contentResId) {
		this.titleResId = titleResId;
		this.contentResId = contentResId;
	}
	
	public String getTitle(Resources resources) {
		if (title != null) {
			return title;
		} else if (titleResId > 0) {
			return resources.getString(titleResId);
		} else {
			return null;
		}
	}
	
	public String getContent(Resources resources) {
		if (content != null) {
			return content;
		} else if (contentResId > 0) {
			return resources.getString(contentResId);
		} else {
			return null;
		}
	}
	
	@Override
	public String toString() {
		return "Tooltip[title=" + title + "/" + titleResId + ", content=" + content + "/" + contentResId + "]";
	}
}
