/*
 * Abstract base for card dialogs that also handle clicks; passes null and 0 to its parent.
 */
package org.fenrenex.android.card;

import android.view.View;

import org.fenrenex.android.view.ActivityDialog;

public abstract class CardView extends ActivityDialog implements View.OnClickListener {

    protected CardView() {
        super(null, 0);
    }
}
