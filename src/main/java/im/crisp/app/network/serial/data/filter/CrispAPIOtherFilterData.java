/*
 * Models a saved custom filter parsed from the API: a list of Filter conditions joined by an
 * and/or Operator, stored in Nitrite with indexes on id, type, label, website and selection. The
 * websiteID and selected fields are transient, so Gson with default settings leaves them unset
 * when parsing. setWebsiteID fills in the website, and preserveTransientFields copies both fields
 * from the previously held copy of each filter. Items serve as checkable rows through the
 * CheckboxInterface methods and OtherFilterDiff, and getFilter turns the conditions into a JSON
 * string. Nitrite write/read and Java writeObject/readObject each save and restore all seven
 * fields, transient ones included.
 */
package im.crisp.app.network.serial.data.filter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;

import im.crisp.app.database.CrispDatabase;
import im.crisp.app.ui.adapter.CheckableAdapter;

import java.util.Objects;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.dizitart.no2.Document;
import org.dizitart.no2.IndexType;
import org.dizitart.no2.mapper.Mappable;
import org.dizitart.no2.mapper.NitriteMapper;
import org.dizitart.no2.objects.Id;
import org.dizitart.no2.objects.Index;
import org.dizitart.no2.objects.Indices;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * These indexes use the field names that write stores under; filterId is unique, so two stored
 * filters can never share an id.
 */
@Indices(
        value = {
                @Index(value = "filterId", type = IndexType.Unique),
                @Index(value = "type", type = IndexType.NonUnique),
                @Index(value = "label", type = IndexType.NonUnique),
                @Index(value = "websiteID", type = IndexType.NonUnique),
                @Index(value = "selected", type = IndexType.NonUnique),
        }
)
public final class CrispAPIOtherFilterData extends CrispAPIFilterData {

    public static final String FILTER_ID_RETROFIT_KEY = "filter_id";
    public static final String FILTER_ID_NITRITE_KEY = "filterId";
    public static final String TYPE_KEY = "type";
    public static final String LABEL_KEY = "label";
    public static final String FILTER_KEY = "filter";
    public static final String OPERATOR_KEY = "operator";
    public static final String WEBSITE_ID_KEY = "websiteID";
    public static final String SELECTED_KEY = "selected";

    // Gson reads this from the API field filter_id, while Nitrite stores it under filterId and
    // treats it as the object id.
    @Id
    @SerializedName(FILTER_ID_RETROFIT_KEY)
    private String filterId;
    private Type type;
    private String label;
    private List<Filter> filter;
    private Operator operator;
    // Transient, so default Java serialization and Gson skip these fields; writeObject and
    // readObject below still carry them explicitly.
    private transient String websiteID;
    private transient Boolean selected;

    @NonNull
    public String getFilterId() {
        return filterId;
    }

    public String getLabel() {
        return label;
    }

    @Nullable
    public String getFilter() {
        // Serializes each condition with Filter.toJson into one JSON array string, with one object
        // per condition holding model, criterion, operator and query; returns null if any
        // condition fails to convert.
        final JSONArray filters;
        try {
            filters = new JSONArray();
            for (final Filter otherFilter : filter) {
                filters.put(otherFilter.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return filters.toString();
    }

    public Operator getOperator() {
        return operator;
    }

    public boolean isSelected() {
        // An unset selection counts as unchecked.
        return selected != null && selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public static void setWebsiteID(@NonNull String websiteID, @NonNull List<CrispAPIOtherFilterData> otherFilters) {
        for (CrispAPIOtherFilterData otherFilter : otherFilters) {
            otherFilter.websiteID = websiteID;
        }
    }

    // For every id present in both maps, keeps the new entry but fills its missing websiteID and
    // selected from the past one; ids found in only one map are left as they are. The otherFilters
    // map is updated in place and returned.
    public static Map<String, CrispAPIOtherFilterData> preserveTransientFields(
            @NonNull Map<String, CrispAPIOtherFilterData> pastFilters,
            @NonNull Map<String, CrispAPIOtherFilterData> otherFilters) {
        for (String pastFilterId : pastFilters.keySet()) {
            CrispAPIOtherFilterData pastFilter = pastFilters.get(pastFilterId);
            CrispAPIOtherFilterData otherFilter = otherFilters.get(pastFilterId);
            if (pastFilter != null && otherFilter != null) {
                otherFilters.put(pastFilterId, preserveTransientFields(pastFilter, otherFilter));
            }
        }
        return otherFilters;
    }

    public static CrispAPIOtherFilterData preserveTransientFields(
            @NonNull CrispAPIOtherFilterData pastFilter,
            @NonNull CrispAPIOtherFilterData otherFilter) {
        // Only null fields are filled, so a value already set on the new entry wins over the past
        // one; for example, a new selected of null and a past value of true gives true.
        if (otherFilter.websiteID == null) {
            otherFilter.websiteID = pastFilter.websiteID;
        }
        if (otherFilter.selected == null) {
            otherFilter.selected = pastFilter.selected;
        }
        return otherFilter;
    }

    @Override
    public boolean equals(Object obj) {
        // Two filters are equal when their ids match; label, conditions and selection are ignored.
        if (obj instanceof CrispAPIOtherFilterData) {
            return filterId.equals(((CrispAPIOtherFilterData) obj).getFilterId());
        }

        return false;
    }

    // CheckboxInterface implementation
    @Override
    public String getText() {
        return getLabel();
    }

    @Override
    public boolean isChecked() {
        return isSelected();
    }

    @Override
    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    @NonNull
    @Override
    public Document write(NitriteMapper nitriteMapper) {
        final Document document = super.write(nitriteMapper);
        document.put(FILTER_ID_NITRITE_KEY, filterId);
        // Enums are stored as their string values, so read must accept strings as well as enum
        // instances.
        document.put(TYPE_KEY, type.getValue());
        document.put(LABEL_KEY, label);
        document.put(FILTER_KEY, CrispDatabase.toDocumentsList(nitriteMapper, filter));
        document.put(OPERATOR_KEY, operator.getValue());
        document.put(WEBSITE_ID_KEY, websiteID);
        document.put(SELECTED_KEY, selected);
        return document;
    }

    @Override
    public void read(NitriteMapper nitriteMapper, Document document) {
        super.read(nitriteMapper, document);
        if (document != null) {
            filterId = (String) document.get(FILTER_ID_NITRITE_KEY);
            final Object typeObj = document.get(TYPE_KEY);
            // Logs the class name of the stored type value, which shows whether the document held
            // a Type or its string form before the branch below.
            FirebaseCrashlytics.getInstance().log("OtherFilter.read: type is " + typeObj.getClass().getName());
            // Accepts either a Type instance or its string form; an unknown string gives a null
            // type.
            type = typeObj instanceof Type ? (Type) typeObj : Type.fromValue((String) typeObj);
            label = (String) document.get(LABEL_KEY);
            final List<Document> filtersDocuments = (List<Document>) document.get(FILTER_KEY);
            try {
                // If conversion throws InstantiationException or IllegalAccessException, filter
                // keeps its previous value.
                filter = (List<Filter>) CrispDatabase.toElementsList(nitriteMapper, filtersDocuments, Filter.class);
            } catch (InstantiationException | IllegalAccessException e) {
            }
            final Object operatorObj = document.get(OPERATOR_KEY);
            operator = operatorObj instanceof Operator ? (Operator) operatorObj : Operator.fromValue((String) operatorObj);
            selected = document.get(SELECTED_KEY, Boolean.class);
            websiteID = (String) document.get(WEBSITE_ID_KEY);
        }
    }

    // Writes the fields in a fixed order that readObject mirrors; selection goes through
    // isSelected, so a null selection comes back as false.
    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.writeObject(filterId);
        oos.writeObject(type);
        oos.writeObject(label);
        oos.writeObject(filter);
        oos.writeObject(operator);
        oos.writeObject(websiteID);
        oos.writeBoolean(isSelected());
    }

    private void readObject(ObjectInputStream ois)
            throws IOException, ClassNotFoundException {
        filterId = (String) ois.readObject();
        type = (Type) ois.readObject();
        label = (String) ois.readObject();
        filter = (List<Filter>) ois.readObject();
        operator = (Operator) ois.readObject();
        websiteID = (String) ois.readObject();
        selected = ois.readBoolean();
    }

    // One condition of the filter: a model, a criterion, a comparison Operator and a list of query
    // values.
    public static final class Filter implements Mappable, Serializable {

        public static final String MODEL_KEY = "model";
        public static final String CRITERION_KEY = "criterion";
        public static final String OPERATOR_KEY = "operator";
        public static final String QUERY_KEY = "query";

        private Model model;
        private String criterion;
        private Operator operator;
        private List<Object> query;

        /**
         * Builds the JSON form that getFilter uses, with model and operator as their string values
         * and query wrapped in a JSONArray.
         */
        public JSONObject toJson() throws JSONException {
            final JSONObject json = new JSONObject();
            json.put(MODEL_KEY, model.getValue());
            json.put(CRITERION_KEY, criterion);
            json.put(OPERATOR_KEY, operator.getValue());
            json.put(QUERY_KEY, new JSONArray(query));
            return json;
        }

        @NonNull
        @Override
        public Document write(NitriteMapper nitriteMapper) {
            final Document document = new Document();
            document.put(MODEL_KEY, model.getValue());
            document.put(CRITERION_KEY, criterion);
            document.put(OPERATOR_KEY, operator.getValue());
            // The query list is stored as it is, unlike model and operator, which are stored as
            // strings.
            document.put(QUERY_KEY, query);
            return document;
        }

        @Override
        public void read(NitriteMapper nitriteMapper, Document document) {
            if (document != null) {
                final Object modelObj = document.get(MODEL_KEY);
                // Same enum-or-string handling as the outer read; an unknown string gives null.
                model = modelObj instanceof Model ? (Model) modelObj : Model.fromValue((String) modelObj);
                criterion = (String) document.get(CRITERION_KEY);
                final Object operatorObj = document.get(OPERATOR_KEY);
                operator = operatorObj instanceof Operator ? (Operator) operatorObj : Operator.fromValue((String) operatorObj);
                query = (List<Object>) document.get(QUERY_KEY);
            }
        }

        private void writeObject(ObjectOutputStream oos) throws IOException {
            oos.writeObject(model);
            oos.writeObject(criterion);
            oos.writeObject(operator);
            oos.writeObject(query);
        }

        /**
         * Reads in the same order writeObject wrote: model, criterion, operator, query.
         */
        private void readObject(ObjectInputStream ois)
                throws IOException, ClassNotFoundException {
            model = (Model) ois.readObject();
            criterion = (String) ois.readObject();
            operator = (Operator) ois.readObject();
            query = (List<Object>) ois.readObject();
        }

        /**
         * SerializedName lets Gson map the API strings to these constants, and value holds the
         * same string for Nitrite and JSON.
         */
        public enum Model {
            @SerializedName("conversation")
            CONVERSATION("conversation"),
            @SerializedName("people")
            PEOPLE("people");

            private final String value;

            Model(final String value) {
                this.value = value;
            }

            /**
             * Returns null when no constant has this value.
             */
            private static Model fromValue(@NonNull String value) {
                for (final Model model : values()) {
                    if (model.getValue().equals(value)) {
                        return model;
                    }
                }

                return null;
            }

            public final String getValue() {
                return this.value;
            }
        }

        /**
         * Comparison operator of one condition, separate from the outer and/or Operator held by
         * the whole filter.
         */
        public enum Operator {
            @SerializedName("eq")
            EQ("eq"),
            @SerializedName("neq")
            NEQ("neq"),
            @SerializedName("ex")
            EX("ex"),
            @SerializedName("nex")
            NEX("nex"),
            @SerializedName("has")
            HAS("has"),
            @SerializedName("nhas")
            NHAS("nhas"),
            @SerializedName("sw")
            SW("sw"),
            @SerializedName("ew")
            EW("ew"),
            @SerializedName("gte")
            GTE("gte"),
            @SerializedName("lte")
            LTE("lte"),
            @SerializedName("gt")
            GT("gt"),
            @SerializedName("lt")
            LT("lt");

            private final String value;

            Operator(final String value) {
                this.value = value;
            }

            private static Operator fromValue(@NonNull String value) {
                for (final Operator operator : values()) {
                    if (operator.getValue().equals(value)) {
                        return operator;
                    }
                }

                return null;
            }

            public final String getValue() {
                return this.value;
            }
        }
    }

    // Filter kind with the values conversation and people; fromValue returns null for any other
    // string.
    public enum Type {
        @SerializedName("conversation")
        CONVERSATION("conversation"),
        @SerializedName("people")
        PEOPLE("people");

        private final String value;

        Type(final String value) {
            this.value = value;
        }

        @Nullable
        private static Type fromValue(@NonNull String value) {
            for (final Type type : values()) {
                if (type.getValue().equals(value)) {
                    return type;
                }
            }

            return null;
        }

        public final String getValue() {
            return this.value;
        }
    }

    // The and/or Operator of the whole filter; fromValue returns null for any other string,
    // including null, because equals on null is false.
    public enum Operator {
        @SerializedName("and")
        AND("and"),
        @SerializedName("or")
        OR("or");

        private final String value;

        Operator(@NonNull final String value) {
            this.value = value;
        }

        @Nullable
        private static Operator fromValue(String value) {
            for (final Operator operator : values()) {
                if (operator.getValue().equals(value)) {
                    return operator;
                }
            }

            return null;
        }

        public final String getValue() {
            return this.value;
        }
    }

    public static final class OtherFilterDiff extends CheckableAdapter.CheckableDiff<CrispAPIOtherFilterData> {

        @Override
        public boolean areItemsTheSame(CrispAPIOtherFilterData oldItem, CrispAPIOtherFilterData newItem) {
            // Two rows are the same item only when both website and filter id match, so equal ids
            // from different websites count as different rows.
            return Objects.equals(oldItem.websiteID, newItem.websiteID)
                    && Objects.equals(oldItem.filterId, newItem.filterId);
        }

        @Override
        public boolean areContentsTheSame(CrispAPIOtherFilterData oldItem, CrispAPIOtherFilterData newItem) {
            return Objects.equals(oldItem.label, newItem.label)
                    && Objects.equals(oldItem.selected, newItem.selected);
        }

        @Nullable
        @Override
        public Object getChangePayload(CrispAPIOtherFilterData oldItem, CrispAPIOtherFilterData newItem) {
            // Same payload bits as the common filters: 1 for a label change, 2 for a selection
            // change, 3 for both. Because the Boolean fields are compared as objects, null and
            // false count as different.
            int bitMask = 0;
            if (!Objects.equals(oldItem.label, newItem.label)) {
                bitMask = bitMask + 1;
            }
            if (!Objects.equals(oldItem.selected, newItem.selected)) {
                bitMask = bitMask + 2;
            }
            return bitMask;
        }
    }
}
