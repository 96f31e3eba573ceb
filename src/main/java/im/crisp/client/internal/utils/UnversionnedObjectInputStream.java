/*
 * Reads serialized objects even when a class's serialVersionUID differs from the local class. It
 * replaces the stream's class descriptor with the local one and logs a warning instead of failing.
 * It also keeps the last stream UID it compared, for callers.
 */
package im.crisp.client.internal.utils;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public final class UnversionnedObjectInputStream extends ObjectInputStream {
    /**
     * Zero until a descriptor with a matching local class is read; later descriptors overwrite it,
     * so nested classes leave the last one read.
     */
    private long streamSerialVersionUID = 0;

    public UnversionnedObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    /**
     * Method to get the SerialVersionUID found in the serialized stream.
     *
     * @return current value of {@link #streamSerialVersionUID}
     */
    public long getStreamSerialVersionUID() {
        return streamSerialVersionUID;
    }

    @Override
    @NonNull
    protected ObjectStreamClass readClassDescriptor() throws ClassNotFoundException, IOException {
        ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();
        Class<?> localClass = null;

        try {
            // With no local class, the stream descriptor is returned unchanged for the base stream
            // to handle.
            localClass = Class.forName(resultClassDescriptor.getName());
        } catch (ClassNotFoundException e) {
            Log.e("Serialization", "No local class for " + resultClassDescriptor.getName());
            e.printStackTrace();
            return resultClassDescriptor;
        }

        ObjectStreamClass localClassDescriptor =
                ObjectStreamClass.lookup(localClass);

        // lookup gives null for a class that is not serializable; then the stream descriptor is
        // kept.
        if (localClassDescriptor != null) {
            final long localSUID = localClassDescriptor.getSerialVersionUID();
            streamSerialVersionUID = resultClassDescriptor.getSerialVersionUID();

            // On a mismatch the local descriptor is returned, so fields are matched against the
            // local class. The exception is only built to print a stack trace, never thrown.
            if (streamSerialVersionUID != localSUID) {
                final StringBuffer s = new StringBuffer("Overriding serialized class version mismatch: ");
                s.append("local serialVersionUID = ").append(localSUID);
                s.append(" stream serialVersionUID = ").append(streamSerialVersionUID);

                Exception e = new InvalidClassException(s.toString());
                Log.w("Serialization", "Potentially Fatal Deserialization Operation.");
                e.printStackTrace();

                //  Return the local class's ObjectStreamClass instead.
                resultClassDescriptor = localClassDescriptor;
            }
        }

        return resultClassDescriptor;
    }
}
