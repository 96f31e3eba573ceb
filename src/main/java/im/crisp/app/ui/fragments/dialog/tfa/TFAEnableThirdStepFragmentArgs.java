/*
 * Typed navigation arguments for the third step, holding one required, non-null string privateKey.
 * Instances come from a Bundle, a SavedStateHandle or the Builder, and each path rejects a missing
 * or null key with IllegalArgumentException. toBundle and toSavedStateHandle write the key back
 * under the same name.
 */
package im.crisp.app.ui.fragments.dialog.tfa;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class TFAEnableThirdStepFragmentArgs implements NavArgs {

    /**
     * Raw map with one privateKey entry. Every creating path puts that entry, so getPrivateKey
     * does not return null.
     */
    private final HashMap arguments = new HashMap();

    /**
     * Used only by the two from methods, which fill the map right after construction.
     */
    private TFAEnableThirdStepFragmentArgs() {}

    /**
     * Copies the given map, so changes made on a Builder after build do not reach the built
     * instance.
     */
    private TFAEnableThirdStepFragmentArgs(@NonNull HashMap map) {
        arguments.putAll(map);
    }

    @NonNull
    public static TFAEnableThirdStepFragmentArgs fromBundle(@NonNull Bundle bundle) {
        TFAEnableThirdStepFragmentArgs result = new TFAEnableThirdStepFragmentArgs();
        // The class loader is set before any read, so the bundle can unparcel its contents with
        // this app's classes.
        bundle.setClassLoader(TFAEnableThirdStepFragmentArgs.class.getClassLoader());
        // A missing key and a key stored as null both throw, each with its own message.
        if (!bundle.containsKey("privateKey")) {
            throw new IllegalArgumentException(
                "Required argument \"privateKey\" is missing and does not have an android:defaultValue");
        }
        String privateKey = bundle.getString("privateKey");
        if (privateKey == null) {
            throw new IllegalArgumentException(
                "Argument \"privateKey\" is marked as non-null but was passed a null value.");
        }
        result.arguments.put("privateKey", privateKey);
        return result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static TFAEnableThirdStepFragmentArgs fromSavedStateHandle(
        @NonNull SavedStateHandle savedStateHandle) {
        TFAEnableThirdStepFragmentArgs result = new TFAEnableThirdStepFragmentArgs();
        // Applies the same checks as fromBundle, to a SavedStateHandle instead of a Bundle.
        if (!savedStateHandle.contains("privateKey")) {
            throw new IllegalArgumentException(
                "Required argument \"privateKey\" is missing and does not have an android:defaultValue");
        }
        String privateKey = savedStateHandle.get("privateKey");
        if (privateKey == null) {
            throw new IllegalArgumentException(
                "Argument \"privateKey\" is marked as non-null but was passed a null value.");
        }
        result.arguments.put("privateKey", privateKey);
        return result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getPrivateKey() {
        return (String) arguments.get("privateKey");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        // Always true for an instance built by this class, so the output bundle always carries
        // privateKey.
        if (arguments.containsKey("privateKey")) {
            String privateKey = (String) arguments.get("privateKey");
            __result.putString("privateKey", privateKey);
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public SavedStateHandle toSavedStateHandle() {
        // Creates a new handle on each call; changes to that handle do not affect these arguments.
        SavedStateHandle __result = new SavedStateHandle();
        if (arguments.containsKey("privateKey")) {
            String privateKey = (String) arguments.get("privateKey");
            __result.set("privateKey", privateKey);
        }
        return __result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        TFAEnableThirdStepFragmentArgs that = (TFAEnableThirdStepFragmentArgs) object;
        if (arguments.containsKey("privateKey") != that.arguments.containsKey("privateKey")) {
            return false;
        }
        // Equal when both instances hold the key with equal strings.
        return getPrivateKey() != null ? getPrivateKey().equals(that.getPrivateKey()) : that.getPrivateKey() == null;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // With a key hash h, the result is 31 + h; for example, h = 5 gives 36.
        result = 31 * result + (getPrivateKey() != null ? getPrivateKey().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // For example, key k gives TFAEnableThirdStepFragmentArgs{privateKey=k}.
        return "TFAEnableThirdStepFragmentArgs{"
            + "privateKey=" + getPrivateKey()
            + "}";
    }

    /**
     * Creates or edits arguments; build().toBundle() turns the result into a Bundle for the
     * fragment.
     */
    public static final class Builder {

        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        public Builder(@NonNull TFAEnableThirdStepFragmentArgs original) {
            // Copies the map of an existing instance, so the builder starts with its key.
            this.arguments.putAll(original.arguments);
        }

        @SuppressWarnings("unchecked")
        public Builder(@NonNull String privateKey) {
            // Rejects null at run time, as fromBundle does.
            if (privateKey == null) {
                throw new IllegalArgumentException(
                    "Argument \"privateKey\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("privateKey", privateKey);
        }

        @NonNull
        public TFAEnableThirdStepFragmentArgs build() {
            TFAEnableThirdStepFragmentArgs result =
                new TFAEnableThirdStepFragmentArgs(arguments);
            return result;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public Builder setPrivateKey(@NonNull String privateKey) {
            if (privateKey == null) {
                throw new IllegalArgumentException(
                    "Argument \"privateKey\" is marked as non-null but was passed a null value.");
            }
            // Overwrites the key and returns this for chaining.
            this.arguments.put("privateKey", privateKey);
            return this;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getPrivateKey() {
            return (String) arguments.get("privateKey");
        }
    }
}
