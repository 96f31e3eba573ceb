package im.crisp.client.internal.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Compares and hashes by referent, so a reference equals its referent or another reference to it.
 */
public final class EquatableWeakReference<T> extends WeakReference<T> {

  public EquatableWeakReference(@NonNull T referent) {
    super(referent);
  }

  public EquatableWeakReference(@NonNull T referent, @Nullable ReferenceQueue<? super T> q) {
    super(referent, q);
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (obj instanceof Reference) {
      // Once the referent is collected, get() returns null and this throws NullPointerException.
      return get().equals(((Reference<?>) obj).get());
    } else {
      return get().equals(obj);
    }
  }

  @Override
  public int hashCode() {
    // The hash changes to a throw after collection, so entries in a HashSet can't be reached
    // safely afterwards.
    return get().hashCode();
  }

}
