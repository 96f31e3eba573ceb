/*
 * Adds "mapped" (20) and three input errors, "invalid_longitude" (-46), "invalid_latitude" (-47)
 * and "invalid_radius" (-48), to the generic reasons. They are found through parallel lists only
 * when the generic lookup gives UNKNOWN_CODE. getLocalized returns null for MAPPED_CODE. The three
 * error codes have no cases of their own, so they reach the base class's default and all show the
 * same network error text.
 */
package im.crisp.app.network.serial.reason;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public final class CrispAPIVisitorsMapPinpointReason extends CrispAPIReason {
	public static final int MAPPED_CODE = 20;
	private static final String MAPPED_VALUE = "mapped";

	public static final int INVALID_LONGITUDE_CODE = -46;
	private static final String INVALID_LONGITUDE_VALUE = "invalid_longitude";

	public static final int INVALID_LATITUDE_CODE = -47;
	private static final String INVALID_LATITUDE_VALUE = "invalid_latitude";

	public static final int INVALID_RADIUS_CODE = -48;
	private static final String INVALID_RADIUS_VALUE = "invalid_radius";

	/**
	 * Parallel to visitorsMapPinpointValues; the two lists must keep the same order.
	 */
	private static final List<Integer> visitorsMapPinpointCodes = Arrays.asList(
			CrispAPIVisitorsMapPinpointReason.MAPPED_CODE,
			CrispAPIVisitorsMapPinpointReason.INVALID_LONGITUDE_CODE,
			CrispAPIVisitorsMapPinpointReason.INVALID_LATITUDE_CODE,
			CrispAPIVisitorsMapPinpointReason.INVALID_RADIUS_CODE
	);
	private static final List<String> visitorsMapPinpointValues = Arrays.asList(
			CrispAPIVisitorsMapPinpointReason.MAPPED_VALUE,
			CrispAPIVisitorsMapPinpointReason.INVALID_LONGITUDE_VALUE,
			CrispAPIVisitorsMapPinpointReason.INVALID_LATITUDE_VALUE,
			CrispAPIVisitorsMapPinpointReason.INVALID_RADIUS_VALUE
	);

	public CrispAPIVisitorsMapPinpointReason(String value) {
		super(value);

		// For example "invalid_radius" misses the generic list, is at index 3 here and becomes
		// -48; a string found in neither list stays UNKNOWN_CODE.
		if (super.code == CrispAPIReason.UNKNOWN_CODE) {
			int index;

			index = CrispAPIVisitorsMapPinpointReason.visitorsMapPinpointValues.indexOf(value);
			this.code = (index != -1) ? CrispAPIVisitorsMapPinpointReason.visitorsMapPinpointCodes.get(index) : CrispAPIReason.UNKNOWN_CODE;
		}
	}

	public CrispAPIVisitorsMapPinpointReason(int code) {
		super(code);
	}

	@Override
    public String getLocalized(Context context) {
		switch (this.code) {
			// Success
			case CrispAPIVisitorsMapPinpointReason.MAPPED_CODE:
				return null;

			default:
				return super.getLocalized(context);
		}
	}
}
