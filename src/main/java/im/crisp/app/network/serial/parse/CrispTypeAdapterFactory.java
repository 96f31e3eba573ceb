package im.crisp.app.network.serial.parse;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reusable engine to exclude/include peculiar properties/fields of Crisp API data classes for specific (de)serialization routines.
 *
 * @param <C> the class to customize (a Crisp API data class).
 *
 * It distinguishes the JSON properties that should be excluded or included depending on what the properties are recapped as "isSet", which returns true if the same property
 * has been explicitly set by the user. This is useful when some property can be completely omitted in the JSON and some actual inclusion or exclusion should happen rather than
 * processing its provided value. A common example is when some property is allowed to have `null` value in JSON (i.e. it's actually provided in JSON) and when it's simply omitted.
 *
 * If a property isn't *set* then it is removed from the JSON output when serialized into JSON from the actual object.
 */
public abstract class CrispTypeAdapterFactory<C> implements TypeAdapterFactory {
    /**
     * Only this exact raw class is matched. Subclasses and other types fall through to the next
     * factory.
     */
    private final Class<C> crispClass;

    CrispTypeAdapterFactory(final Class<C> crispClass) {
        this.crispClass = crispClass;
    }

    /**
     * Runs after the delegate has built the JSON tree and before it is written. Subclasses cast
     * the tree to JsonObject, so the delegate must produce an object.
     */
    protected abstract void beforeWrite(final C target, final JsonElement element);
    /**
     * Runs with the parsed tree and the value built from it, so values can be adjusted after
     * parsing.
     */
    protected abstract void afterRead(final JsonElement element, final C target);

    @Override
    public final <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
        TypeAdapter<T> adapter = null;

        // Returning null for any other type is how a Gson factory declines, so Gson goes on to its
        // other factories.
        if (type.getRawType() == this.crispClass) {
            adapter = (TypeAdapter<T>) CrispTypeAdapterFactory.this.customizeCrispClassAdapter(gson, (TypeToken<C>) type);
        }

        return adapter;
    }

    private TypeAdapter<C> customizeCrispClassAdapter(final Gson gson, final TypeToken<C> type) {
        // getDelegateAdapter skips this factory. Calling getAdapter here would return this same
        // adapter again and recurse without end.
        final TypeAdapter<C> delegateAdapter = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<C>() {
            @Override
            public void write(JsonWriter out, C value) throws IOException {
                // Retrieve the JSON element for the provided value object.
                JsonElement element = delegateAdapter.toJsonTree(value);

                // The element is a JSON object.
                CrispTypeAdapterFactory.this.beforeWrite(value, element);
                // The edited tree is written instead of the value, so fields removed in
                // beforeWrite never reach the output.
                elementAdapter.write(out, element);
            }

            @Override
            public C read(JsonReader in) throws IOException {
                // The input is read as a tree first, so afterRead can see the raw JSON as well as
                // the built object.
                JsonElement element = elementAdapter.read(in);
                C value = delegateAdapter.fromJsonTree(element);

                CrispTypeAdapterFactory.this.afterRead(element, value);

                return value;
            }
        };
    }
}
