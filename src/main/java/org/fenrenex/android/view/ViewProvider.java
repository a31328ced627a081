package org.fenrenex.android.view;

import android.view.View;

/**
 * Implemented by objects that are backed by a view.
 */
public interface ViewProvider {

    /**
     * Returns the view backing this object; a view implementing this
     * interface may return itself.
     */
    View asView();
}
