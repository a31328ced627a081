/*
 * Shows the social login layout as a panel that cannot be cancelled and, when constructed, asks
 * the game application to initialize its game store. Clicks are received but trigger nothing.
 */
package org.fenrenex.android.account;

import android.view.View;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.play.PlayStateMachine;
import org.fenrenex.android.view.ActivityDialog;

public class SocialLoginDialog extends ActivityDialog implements
        View.OnClickListener {

    public SocialLoginDialog(FenreNexActivity activity,
            PlayStateMachine playManager) {
        super(activity, android.R.style.Theme_Panel);
        setContentView(R.layout.g4a_social_login_dialog);
        setCancelable(false);
        activity.getGameApplication().initGameStore();
    }

    @Override
    public void onClick(View view) {
    }

}
