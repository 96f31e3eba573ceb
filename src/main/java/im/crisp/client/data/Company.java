package im.crisp.client.data;

import com.google.gson.annotations.SerializedName;

import java.net.URL;

/**
 * Contains information about the company with which the user is associated.
 */
public final class Company {
    /**
     * Each field is written under the JSON key named in its annotation, so renaming the Java field
     * leaves the wire format unchanged while changing the annotation breaks it.
     */
    @SerializedName("name")
    public String        name;
    @SerializedName("url")
    public URL           url;
    @SerializedName("companyDescription")
    public String        companyDescription;
    @SerializedName("employment")
    public Employment    employment;
    @SerializedName("geolocation")
    public Geolocation   geolocation;

    /**
     * Construct a new {@link Company} object.
     *
     * @param name               The name of the company with which the user is associated.
     * @param url                A website link.
     * @param companyDescription A description of the company.
     * @param employment         The {@link Employment} object of the company.
     * @param geolocation        The {@link Geolocation} object of the company.
     */
    public Company(String name, URL url, String companyDescription, Employment employment, Geolocation geolocation) {
        // Arguments are stored as given, with no null checks, so any of them may be null.
        this.name               = name;
        this.url                = url;
        this.companyDescription = companyDescription;
        this.employment         = employment;
        this.geolocation        = geolocation;
    }
}
