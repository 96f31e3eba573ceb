/*
 * Applies a text style resource to a TextView, using the Context-taking setter below API 23 and
 * the one-argument setter from API 23 on.
 */
package im.crisp.app.utils;

import android.content.Context;
import android.os.Build;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

public final class ViewUtils {

	@SuppressWarnings("deprecation")
	public static void setTextAppearance(@NonNull Context context, @NonNull TextView view, @StyleRes int style) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			view.setTextAppearance(context, style);
		else
			view.setTextAppearance(style);
	}
}
