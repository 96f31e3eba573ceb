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

  private final int hash;

  public EquatableWeakReference(@NonNull T referent) {
    super(referent);
    this.hash = referent.hashCode();
  }

  public EquatableWeakReference(@NonNull T referent, @Nullable ReferenceQueue<? super T> q) {
    super(referent, q);
    this.hash = referent.hashCode();
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) {
      return true;
    }
    T referent = get();
    if (referent == null) {
      return false;
    }
    if (obj instanceof Reference) {
      // Once the referent is collected, get() returns null and this reference only equals itself.
      return referent.equals(((Reference<?>) obj).get());
    } else {
      return referent.equals(obj);
    }
  }

  @Override
  public int hashCode() {
    // The hash is taken at construction, so entries in a HashSet can still be reached
    // after collection.
    return hash;
  }

}
