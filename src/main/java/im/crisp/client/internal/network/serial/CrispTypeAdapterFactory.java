package im.crisp.client.internal.network.serial;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * <p>
 * Type adapter factory to adjust gson {@link TypeAdapter} behavior for specific classes:
 * {@link #beforeWrite(Object, JsonElement) beforeWrite} is run just before the class instance is serialized allowing for modification of the written {@link JsonElement}
 * {@link #afterRead(JsonElement, Object) afterRead} is run just after the class instance is deserialized allowing for modification of the just read Object and/or check of the parsed {@link JsonElement}
 * </p>
 *
 * @param <C> A class to customize specific de/serialization behavior
 */
public abstract class CrispTypeAdapterFactory<C> implements TypeAdapterFactory {

    private final Class<C> crispClass;

    /**
     * @param crispClass Specific class which the {@link TypeAdapter} should be adjusted
     */
    CrispTypeAdapterFactory(Class<C> crispClass) {
        this.crispClass = crispClass;
    }

    /**
     * @param source {@link C} instance which is serialized
     * @param toSerialize {@link JsonElement} representing the full JSON document serializing {@code source}<br>
     *     {@code beforeWrite} may modify this element (ie. decide to remove some fields)
     */
    protected abstract void beforeWrite(C source, JsonElement toSerialize);

    /**
     * @param toCheck {@link JsonElement} representing the full JSON document from which {@code deserialized} instance has been deserialized
     * @param deserialized Result of {@link C} class deserialization
     */
    protected abstract void afterRead(JsonElement toCheck, C deserialized);

    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Only an exact raw-class match is customized; subclasses of crispClass fall through to
        // other factories. Returning null lets Gson try the next factory.
        return type.getRawType() == crispClass
            ? (TypeAdapter<T>) customizeCrispClassAdapter(gson, (TypeToken<C>) type)
            : null;
    }

    @SuppressWarnings({"unchecked"})
    @NonNull
    private TypeAdapter<C> customizeCrispClassAdapter(@NonNull final Gson gson, @NonNull final TypeToken<C> messageClassTypeToken) {

        // Retrieve existing adapters
        final TypeAdapter<C> delegateAdapter = (TypeAdapter<C>) gson.getDelegateAdapter(this, messageClassTypeToken);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<C>() {
            @Override
            public void write(JsonWriter out, C value) throws IOException {
                // The value is serialized to a tree first so that beforeWrite can edit it before
                // any bytes are written.
                final JsonElement tree = delegateAdapter.toJsonTree(value);
                CrispTypeAdapterFactory.this.beforeWrite(value, tree);

                elementAdapter.write(out, tree);
            }

            @Override
            public C read(JsonReader in) throws IOException {
                // The whole document is read into a tree first, which lets afterRead see the raw
                // JSON alongside the parsed object.
                final JsonElement tree = elementAdapter.read(in);
                final C result = delegateAdapter.fromJsonTree(tree);

                CrispTypeAdapterFactory.this.afterRead(tree, result);

                return result;
            }
        };
    }

}
