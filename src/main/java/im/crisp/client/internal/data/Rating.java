package im.crisp.client.internal.data;

import com.google.gson.annotations.SerializedName;

/**
 * The `Rating` storage class represents a starring-based rating with optional comment.
 */
public final class Rating {

    /** Stars rating */
    @SerializedName("stars")
    private int stars;

    /** Free-form text answer */
    @SerializedName("comment")
    private String comment;

    /**
     * Create an instance of `Rating` to be used in a network request.
     *
     * @param stars number of stars
     * @param comment an optional comment attached to the rating
     */
    public Rating(int stars, String comment) {
        // The stars value is not range-checked here.
        this.stars = stars;
        this.comment = comment;
    }

}
