/*
 * Typed navigation directions for the step 2 to step 3 action, carrying the private key as the
 * string argument privateKey, which TFAEnableThirdStepFragmentArgs reads back.
 */
package im.crisp.app.ui.fragments.dialog.tfa;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import im.crisp.app.R;

import java.util.HashMap;

public class TFAEnableSecondStepFragmentDirections {

    private TFAEnableSecondStepFragmentDirections() {}

    @NonNull
    public static ActionPushStep3 actionPushStep3(@NonNull String privateKey) {
        return new ActionPushStep3(privateKey);
    }

    public static class ActionPushStep3 implements NavDirections {

        /**
         * Holds the single privateKey entry. The constructor and the setter both put it, so
         * getPrivateKey returns a non-null value.
         */
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        private ActionPushStep3(@NonNull String privateKey) {
            // Checked at run time as well, since the NonNull annotation does not stop a null
            // argument.
            if (privateKey == null) {
                throw new IllegalArgumentException(
                    "Argument \"privateKey\" is marked as non-null but was passed a null value."
                );
            }
            arguments.put("privateKey", privateKey);
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public ActionPushStep3 setPrivateKey(@NonNull String privateKey) {
            if (privateKey == null) {
                throw new IllegalArgumentException(
                    "Argument \"privateKey\" is marked as non-null but was passed a null value."
                );
            }
            // Replaces the key and returns this, so calls can be chained before navigate.
            arguments.put("privateKey", privateKey);
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        @NonNull
        public Bundle getArguments() {
            // Builds a fresh Bundle on each call, under the key privateKey that the third step's
            // fromBundle requires.
            Bundle __outArguments = new Bundle();
            if (arguments.containsKey("privateKey")) {
                String privateKey = (String) arguments.get("privateKey");
                __outArguments.putString("privateKey", privateKey);
            }
            return __outArguments;
        }

        @Override
        public int getActionId() {
            return R.id.action_push_step3;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getPrivateKey() {
            return (String) arguments.get("privateKey");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionPushStep3 that = (ActionPushStep3) object;
            // Two directions are equal when key presence, key value and action id all match.
            if (arguments.containsKey("privateKey") != that.arguments.containsKey("privateKey")) {
                return false;
            }
            if (getPrivateKey() != null ? !getPrivateKey().equals(that.getPrivateKey())
                : that.getPrivateKey() != null) {
                return false;
            }
            return getActionId() == that.getActionId();
        }

        @Override
        public int hashCode() {
            int result = 1;
            // The hash starts at 1 and folds in each field with factor 31; with a key hash h and
            // action id a, the result is 31 * (31 + h) + a.
            result = 31 * result + (getPrivateKey() != null ? getPrivateKey().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            // For example, action id 7 and key k give ActionPushStep3(actionId=7){privateKey=k}.
            return "ActionPushStep3(actionId=" +
                getActionId() +
                "){" +
                "privateKey=" +
                getPrivateKey() +
                "}";
        }
    }
}
