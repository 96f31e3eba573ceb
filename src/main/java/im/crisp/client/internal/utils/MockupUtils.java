/*
 * Constants choosing whether a mockup mode is on and which layout it uses.
 */
package im.crisp.client.internal.utils;

public final class MockupUtils {
    public enum Mockup {DEFAULT, PICKER, CAROUSEL}

    public static final boolean MOCKUP = false;
    public static final Mockup MOCKUP_TYPE = Mockup.DEFAULT;
}
