package im.crisp.client.data;

import com.google.gson.annotations.SerializedName;

/**
 * Contains information about the user's job title and company.
 */
public final class Employment {
    /**
     * The annotated keys define the JSON shape; title and role may be null because the constructor
     * does not check them.
     */
    @SerializedName("title")
    public String title;
    @SerializedName("role")
    public String role;

    /**
     * Construct a new {@link Employment} object.
     *
     * @param title The title of the user at the company with which they are associated.
     * @param role  The role of the user at the company with which they are associated.
     */
    public Employment(String title, String role) {
        // Stored as given, with no validation or trimming.
        this.title = title;
        this.role  = role;
    }
}
