/*
 * Tracks who is typing in a conversation: a map of operator entries keyed by user id, plus one
 * visitor entry. Each entry has a start or stop type, an excerpt and a timestamp. getComposing and
 * getComposingOperator filter the entries by isComposing, which treats a start as live for two
 * minutes. The update methods replace entries as new events arrive. The same state maps to and
 * from Nitrite documents and goes through custom Java serialization, with Operator extending
 * Visitor by adding its user.
 */
package im.crisp.app.network.serial.data.conversation;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.database.CrispDatabase;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.network.serial.data.CrispAPIUserProfileData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.Mappable;
import org.dizitart.no2.mapper.NitriteMapper;

/**
 * Conversation compose model from Crisp API
 */
public final class CrispAPIConversationCompose implements Mappable, Serializable {

  public static final String OPERATOR_KEY = "operator";
  public static final String VISITOR_KEY = "visitor";

  /**
   * Keyed by operator user id; it is null until a constructor or updateOperator supplies an
   * operator, or read finds an operator map.
   */
  private Map<String, Operator> operator;
  private Visitor visitor;

  CrispAPIConversationCompose() {}

  public CrispAPIConversationCompose(Operator operator) {
    // The operator must carry a user, whose id becomes the key; copying the singleton into a
    // HashMap keeps the map mutable for updateOperator.
    this.operator = new HashMap<>(Collections.singletonMap(operator.getUser().getUserId(), operator));
  }

  public CrispAPIConversationCompose(Visitor visitor) {
    this.visitor = visitor;
  }

  /**
   * Get composing operator and visitor profiles.
   *
   * @param currentOperator the current operator. Can be {@code null}.
   */
  public ArrayList<Visitor> getComposing(CrispAPIUserProfileData currentOperator) {
    // Operator extends Visitor, so both kinds share one list: composing operators come first,
    // oldest first, and the visitor, if composing, comes last, which is why the capacity is sized
    // as operators plus one.
    final Visitor composingVisitor = this.getComposingVisitor();
    final ArrayList<Operator> composingOperators = this.getComposingOperators(currentOperator);
    final ArrayList<Visitor> composing =
        new ArrayList<>(composingOperators.size() + (composingVisitor != null ? 1 : 0));

    // Populate composing operator profiles
    composing.addAll(composingOperators);

    // Populate composing visitor profile
    if (composingVisitor != null) {
      composing.add(composingVisitor);
    }

    return composing;
  }

  /**
   * Return the composing Visitor, or {@code null} if visitor is not writing.
   *
   * @return the visitor.
   */
  private Visitor getComposingVisitor() {
    final Visitor v = this.visitor;

    // The visitor counts only while isComposing holds, so a stop event or a start older than two
    // minutes yields null.
    return v != null && v.isComposing() ? this.visitor : null;
  }

  /**
   * Return the list of composing operators, excluding the current operator.
   *
   * @param currentOperator the current operator. Can be {@code null}.
   * @return the list of operators.
   */
  private ArrayList<Operator> getComposingOperators(CrispAPIUserProfileData currentOperator) {
    if (this.operator != null && !this.operator.isEmpty()) {
      String currentOperatorId;

      ArrayList<Operator> composingOperatorArray = new ArrayList<>(this.operator.size());

      for (Map.Entry<String, Operator> entry : this.operator.entrySet()) {
        final Operator operator = entry.getValue();
        final Operator.User userOp = operator.getUser();
        // Holds the id of this entry's own user, or null when the entry has no user.
        currentOperatorId = userOp != null ? userOp.getUserId() : null;

        // An entry is kept only when it is composing, its user id is known, and that id differs
        // from the current operator's id; with a null current operator, every composing entry that
        // has a user id passes.
        if (operator.isComposing()
            && currentOperatorId != null
            && !currentOperatorId.equals(currentOperator != null ? currentOperator.getUserId() : null)) {
          // Append composing operator
          composingOperatorArray.add(operator);
        }
      }

      // Sort by increasing timestamp
      Collections.sort(composingOperatorArray, (op1, op2) -> Long.compare(op1.getTimestamp(), op2.getTimestamp()));

      return composingOperatorArray;
    }

    // A null or empty map gives a fresh empty list rather than null.
    return new ArrayList<>(0);
  }

  /**
   * Get operator profile data object among the provided operators.
   *
   * <p>Return {@code null} if no operator is composing
   *
   * @param operators the list of operators.
   * @return a single operator, who is currently composing.
   */
  public CrispAPIOperatorData getComposingOperator(List<CrispAPIOperatorData> operators) {
    CrispAPIOperatorData candidate = null;

    // Null or empty input on either side returns null without scanning.
    if (operators != null && !operators.isEmpty() && this.operator != null && !this.operator.isEmpty()) {
      long earliestTimestamp = Long.MAX_VALUE;
      long timestamp;

      // Create a map for id->operator data operation
      final Map<String, CrispAPIOperatorData> operatorDataMap = CrispAPIOperatorData.toMap(operators);
      // Membership is tested against the operator map's keys, not against each entry's user id.
      final Set<String> operatorDataIds = operatorDataMap.keySet();
      for (Map.Entry<String, Operator> entry : this.operator.entrySet()) {
        // Get operator data object
        String operatorId = entry.getKey();
        final Operator op = entry.getValue();
        timestamp = op.getTimestamp();

        // Example: entries a starting at 200 and b at 100 are both composing, but only a's id is
        // among operators, so b is skipped and a's data is returned. Among eligible entries the
        // strictly smaller timestamp wins, so on a tie the entry met first in map order stays.
        if (op.isComposing() && operatorDataIds.contains(operatorId) && timestamp < earliestTimestamp) {
          candidate = operatorDataMap.get(operatorId);
          earliestTimestamp = timestamp;
        }
      }
    }
    return candidate;
  }

  /**
   * Update operator data object.
   *
   * @param operator the new operator data.
   */
  public void updateOperator(Operator operator) {
    // Keys by the operator's user id, which must be present; an existing entry for the same id is
    // replaced, so the map keeps one entry per user.
    if (this.operator == null) {
      this.operator = new HashMap<>(Collections.singletonMap(operator.getUser().getUserId(), operator));
    } else {
      this.operator.put(operator.getUser().getUserId(), operator);
    }
  }

  /**
   * Get Visitor data object.
   *
   * @return the visitor data object.
   */
  public Visitor getVisitor() {
    return this.visitor;
  }

  /**
   * Update Visitor profile data object.
   *
   * @param visitor the new visitor data.
   */
  public void updateVisitor(Visitor visitor) {
    this.visitor = visitor;
  }

  @Override
  public Document write(NitriteMapper mapper) {
    final Document document = new Document();
    document.put(
        OPERATOR_KEY, this.operator != null ? CrispDatabase.toDocumentsMap(mapper, this.operator) : null);
    document.put(VISITOR_KEY, this.visitor != null ? this.visitor.write(mapper) : null);

    return document;
  }

  @Override
  public void read(NitriteMapper mapper, Document document) {
    if (document != null) {
      final Map<String, Document> documentOperatorMap =
          (Map<String, Document>) document.get(OPERATOR_KEY);
      if (documentOperatorMap != null) {
        // If toElementsMap throws InstantiationException or IllegalAccessException, the operator
        // map keeps its previous value.
        try {
          this.operator = CrispDatabase.toElementsMap(mapper, documentOperatorMap, Operator.class);
        } catch (InstantiationException | IllegalAccessException ignored) {
        }
      }

      final Document documentVisitor = (Document) document.get(VISITOR_KEY);
      if (documentVisitor != null) {
        // Visitor's private constructor is reachable here because both classes share this outer
        // class.
        this.visitor = new Visitor();
        this.visitor.read(mapper, documentVisitor);
      }
    }
  }

  /**
   * readObject must read the operator map and then the visitor, in this same order.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.writeObject(this.operator);
    out.writeObject(this.visitor);
  }

  @SuppressWarnings("unchecked")
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    this.operator = (Map<String, Operator>) in.readObject();
    this.visitor = (Visitor) in.readObject();
  }

  public static class Visitor implements Mappable, Serializable {

    /**
     * Two minutes in milliseconds, the age after which a start event no longer counts as
     * composing.
     */
    private static final long START_EXPIRED_MS = 120 * 1000;

    public static final String TYPE_KEY = "type";
    public static final String EXCERPT_KEY = "excerpt";
    public static final String TIMESTAMP_KEY = "timestamp";

    private Type type;
    private String excerpt;
    private long timestamp;

    private Visitor() {}

    public Visitor(Type type, String excerpt, long timestamp) {
      this.type = type;
      this.excerpt = excerpt;
      this.timestamp = timestamp;
    }

    public final Type getType() {
      return type;
    }

    public final String getExcerpt() {
      return excerpt;
    }

    public final long getTimestamp() {
      return timestamp;
    }

    public final boolean isComposing() {
      // Compared with the wall clock in milliseconds: with a timestamp 119999 ms old the entry is
      // composing, at 120000 ms it is not; a future timestamp gives a negative age and also
      // counts.
      return this.type == Type.START
          && (new Date().getTime() - this.timestamp < START_EXPIRED_MS);
    }

    @Override
    public Document write(NitriteMapper mapper) {
      final Document document = new Document();
      // The type is stored as its string value, start or stop, which read turns back into the
      // enum.
      document.put(TYPE_KEY, this.type.getValue());
      document.put(EXCERPT_KEY, this.excerpt);
      document.put(TIMESTAMP_KEY, this.timestamp);

      return document;
    }

    @Override
    public void read(NitriteMapper mapper, Document document) {
      if (document != null) {
        // Accepts either an enum already in the document or its string value; text matching
        // neither value leaves type null.
        final Object typeObj = document.get(TYPE_KEY);
        this.type =
            typeObj instanceof Type
                ? (Type) typeObj
                : Type.fromValue((String) document.get(TYPE_KEY));
        this.excerpt = (String) document.get(EXCERPT_KEY);
        this.timestamp = (Long) document.get(TIMESTAMP_KEY);
      }
    }

    /**
     * Field order must match readObject: type, excerpt, then the timestamp as a primitive long.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
      out.writeObject(this.type);
      out.writeObject(this.excerpt);
      out.writeLong(this.timestamp);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      this.type = (Type) in.readObject();
      this.excerpt = (String) in.readObject();
      this.timestamp = in.readLong();
    }

    public enum Type {
      /**
       * Gson reads and writes these lowercase names, and value holds the same text for Nitrite
       * documents.
       */
      @SerializedName("start")
      START("start"),
      @SerializedName("stop")
      STOP("stop");

      private final String value;

      Type(String value) {
        this.value = value;
      }

      /**
       * Linear search over both constants; it returns null for null or unknown text.
       */
      private static Type fromValue(String value) {
        for (Type type : Type.values()) {
          if (type.getValue()
              .equals(value))
          {
            return type;
          }
        }

        return null;
      }

      public final String getValue() {
        return value;
      }
    }
  }

  public static final class Operator extends Visitor {

    public static final String USER_KEY = "user";

    /**
     * Its user id serves as the entry's key in the outer class's operator map.
     */
    private User user;

    public Operator() {
      super();
    }

    public Operator(Visitor.Type type, String excerpt, long timestamp, User user) {
      super(type, excerpt, timestamp);
      this.user = user;
    }

    public User getUser() {
      return this.user;
    }

    @Override
    public Document write(NitriteMapper mapper) {
      final Document superDocument = super.write(mapper);
      // Adds the user as a nested document beside the fields Visitor.write already placed.
      superDocument.put(USER_KEY, this.user != null ? this.user.write(mapper) : null);

      return superDocument;
    }

    @Override
    public void read(NitriteMapper mapper, Document document) {
      super.read(mapper, document);

      if (document != null) {
        final Document documentUser = (Document) document.get(USER_KEY);
        if (documentUser != null) {
          this.user = new User();
          this.user.read(mapper, documentUser);
        }
      }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
      // Calls Visitor's private writeObject directly, which is reachable within the shared outer
      // class, and then appends the user; readObject follows the same order.
      super.writeObject(out);

      out.writeObject(this.user);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      super.readObject(in);

      this.user = (User) in.readObject();
    }

    /**
     * Holds the operator's user id, nickname and avatar; user_id is the id's JSON name under Gson
     * and its key in Nitrite documents.
     */
    public static final class User implements Mappable, Serializable {

      public static final String USER_ID_KEY = "user_id";
      public static final String NICKNAME_KEY = "nickname";
      public static final String AVATAR_KEY = "avatar";

      @SerializedName(USER_ID_KEY)
      private String userId;

      private String nickname;
      private String avatar;

      public String getUserId() {
        return this.userId;
      }

      public String getAvatar() {
        return this.avatar;
      }

      @Override
      public Document write(NitriteMapper mapper) {
        final Document document = new Document();
        document.put(USER_ID_KEY, this.userId);
        document.put(NICKNAME_KEY, this.nickname);
        document.put(AVATAR_KEY, this.avatar);

        return document;
      }

      @Override
      public void read(NitriteMapper mapper, Document document) {
        if (document != null) {
          this.userId = (String) document.get(USER_ID_KEY);
          this.nickname = (String) document.get(NICKNAME_KEY);
          this.avatar = (String) document.get(AVATAR_KEY);
        }
      }

      private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(this.userId);
        out.writeObject(this.nickname);
        out.writeObject(this.avatar);
      }

      private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.userId = (String) in.readObject();
        this.nickname = (String) in.readObject();
        this.avatar = (String) in.readObject();
      }
    }
  }
}
