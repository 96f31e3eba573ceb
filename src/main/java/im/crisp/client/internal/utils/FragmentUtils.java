/*
 * Treats a fragment as attached only when it is added and still returns a context.
 */
package im.crisp.client.internal.utils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public final class FragmentUtils {

  public static boolean isAttached(@NonNull Fragment fragment) {
    return fragment.isAdded() && fragment.getContext() != null;
  }

}
