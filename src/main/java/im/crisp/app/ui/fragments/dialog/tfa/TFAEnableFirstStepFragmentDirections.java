/*
 * Gives a typed NavDirections for the argument-free action from step 1 to step 2; the class holds
 * only this static factory.
 */
package im.crisp.app.ui.fragments.dialog.tfa;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import im.crisp.app.R;

public class TFAEnableFirstStepFragmentDirections {

    private TFAEnableFirstStepFragmentDirections() {}

    @NonNull
    public static NavDirections actionPushStep2() {
        return new ActionOnlyNavDirections(R.id.action_push_step2);
    }
}
