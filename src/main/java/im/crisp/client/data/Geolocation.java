package im.crisp.client.data;

import com.google.gson.annotations.SerializedName;

/**
 * Contains information about the company's location.
 */
public final class Geolocation {
    /**
     * The annotated keys define the JSON shape; city and country are free-form strings with no
     * checks.
     */
    @SerializedName("city")
    public String city;
    @SerializedName("country")
    public String country;

    /**
     * Construct a new {@link Geolocation} object.
     *
     * @param city    The city of the company with which the user is associated.
     * @param country The country of the company with which the user is associated.
     */
    public Geolocation(String city, String country) {
        // Stored as given, with no validation.
        this.city    = city;
        this.country = country;
    }
}
