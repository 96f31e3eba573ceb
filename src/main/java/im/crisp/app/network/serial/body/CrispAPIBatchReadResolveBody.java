package im.crisp.app.network.serial.body;

import java.util.List;

/**
 * {@link CrispAPIBatchReadResolveBody} is the {@link CrispAPIBody} used for a batch read/resolve call.
 * <p>
 * In the context of Crisp Sample Application, It encapsulates parameters to give to Crisp API when we want to act
 * on several conversations at once.
 *
 * @see CrispAPIBody
 * @see #sessions
 */
public final class CrispAPIBatchReadResolveBody extends CrispAPIBody {

    /**
     * Sessions - The list of session IDs of the conversations to act on
     */
    private List<String> sessions;


    /**
     * {@link CrispAPIBatchReadResolveBody}'s constructor
     *
     * @param sessions See {@link #sessions}
     */
    public CrispAPIBatchReadResolveBody(List<String> sessions) {
        this.sessions = sessions;
    }

    /**
     * Has Sessions?
     *
     * @return TRUE if {@link #sessions} had been filled, FALSE otherwise
     */
    public boolean hasSessions() {
        // Only null counts as absent; an empty list still reports TRUE.
        return sessions != null;
    }
}
