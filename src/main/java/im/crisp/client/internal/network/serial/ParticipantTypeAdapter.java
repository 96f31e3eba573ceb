package im.crisp.client.internal.network.serial;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import im.crisp.client.internal.data.Participant;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The implementation of {@link JsonDeserializer} for {@link Participant} objects. It parses the
 * object's JSON representation to create a new instance.
 */
public final class ParticipantTypeAdapter implements JsonDeserializer<Participant> {

  /**
   * JSON property name for `user_id` field.
   */
  private static final String FIELD_USERID = "user_id";

  /**
   * JSON property name for `type` field.
   */
  private static final String FIELD_TYPE = "type";

  /**
   * JSON property name for `nickname` field.
   */
  private static final String FIELD_NICKNAME = "nickname";

  /**
   * JSON property name for `avatar` field.
   */
  private static final String FIELD_AVATAR = "avatar";

  @Override
  public Participant deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    // A missing or non-object "user" yields a null participant, so messages without a user still
    // parse.
    if (!json.isJsonObject()) {
      return null;
    }

    JsonObject jsonUser = json.getAsJsonObject();
    String userId = null;
    String nickname = null;
    Participant.Type type = null;
    URL avatar = null;

    // getAsJsonPrimitive throws ClassCastException if the field is an object or array; only
    // non-string primitives are quietly ignored.
    JsonPrimitive idElement = jsonUser.has(FIELD_USERID) ? jsonUser.getAsJsonPrimitive(FIELD_USERID) : null;
    if (idElement != null && idElement.isString()) userId = idElement.getAsString();

    JsonPrimitive typeElement = jsonUser.has(FIELD_TYPE) ? jsonUser.getAsJsonPrimitive(FIELD_TYPE) : null;
    String typeString = typeElement != null && typeElement.isString() ? typeElement.getAsString() : null;
    if (typeString != null) type = context.deserialize(typeElement, Participant.Type.class);

    JsonPrimitive nicknameElement = jsonUser.has(FIELD_NICKNAME) ? jsonUser.getAsJsonPrimitive(FIELD_NICKNAME) : null;
    if (nicknameElement != null && nicknameElement.isString()) nickname = nicknameElement.getAsString();

    JsonPrimitive avatarElement = jsonUser.has(FIELD_AVATAR) ? jsonUser.getAsJsonPrimitive(FIELD_AVATAR) : null;
    String avatarString = avatarElement != null && avatarElement.isString() ? avatarElement.getAsString() : null;
    // A null string also raises MalformedURLException, so a missing avatar falls into the same
    // catch and stays null.
    try {
      avatar = new URL(avatarString);
    } catch (MalformedURLException err) {
      // Missing or invalid avatar, leave it unset
    }

    // A participant needs a user id; only the WEBSITE type may go without one. Anything else is
    // null.
    return userId != null
        ? new Participant(userId, nickname, type, avatar)
        : Participant.Type.WEBSITE.equals(type) ? new Participant(type, nickname, avatar) : null;
  }

}
