/*
 * Tints the text cursor and selection handles. From API 29 it uses public setters. Below that it
 * writes private TextView and editor fields through reflection and catches every Throwable, so
 * failures leave the look unchanged.
 */
package im.crisp.client.internal.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.textfield.TextInputLayout;

import im.crisp.client.R;

import java.lang.reflect.Field;

public final class TextViewUtils {
    public static void setCursorColor(@NonNull TextInputLayout textInputLayout, @ColorInt int color) {
        if (Build.VERSION.SDK_INT >= 29) {
            //noinspection ConstantConditions
            textInputLayout.setCursorColor(ColorUtils.getStatelessColor(color));
        } else {
            try {
                // Below API 29 the edit text's cursor resource is replaced with the bundled cursor
                // drawable, which supplies the cursor's look.
                Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                fCursorDrawableRes.setAccessible(true);

                int mCursorDrawableRes = R.drawable.crisp_sdk_textview_cursor;

                fCursorDrawableRes.set(textInputLayout.getEditText(), mCursorDrawableRes);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public static void setHandlesColor(@NonNull TextView textView, @ColorInt int color) {
        if (Build.VERSION.SDK_INT >= 29) {
            Drawable handle;

            // Each handle is tinted only when the getter returns a drawable.
            if ((handle = textView.getTextSelectHandle()) != null) {
                handle.setTint(color);
            }

            if ((handle = textView.getTextSelectHandleLeft()) != null) {
                handle.setTint(color);
            }

            if ((handle = textView.getTextSelectHandleRight()) != null) {
                handle.setTint(color);
            }
        } else {
            // Replace the editor's handle drawables with tinted copies through reflection
            try {
                final Context context = textView.getContext();

                // TextView keeps only resource ids for the handles; the drawables in use live in
                // its editor object, so tinted copies must be stored there.
                Field fEditor = TextView.class.getDeclaredField("mEditor");
                fEditor.setAccessible(true);

                Object editor = fEditor.get(textView);
                Class<?> editorClass = editor.getClass();

                // Left, right and center handles follow the same steps: read the resource id, load
                // the drawable, tint it, then set the editor field. A failure stops the rest, and
                // handles already replaced stay tinted.
                Field fHandleLeftRes = TextView.class.getDeclaredField("mTextSelectHandleLeftRes");
                fHandleLeftRes.setAccessible(true);

                Drawable mSelectHandleLeft = AppCompatResources.getDrawable(
                        context,
                        fHandleLeftRes.getInt(textView)
                );

                mSelectHandleLeft.setTint(color);

                // Fields are looked up on the editor's runtime class.
                Field fSelectHandleLeft = editorClass.getDeclaredField("mSelectHandleLeft");
                fSelectHandleLeft.setAccessible(true);

                fSelectHandleLeft.set(editor, mSelectHandleLeft);

                Field fHandleRightRes = TextView.class.getDeclaredField("mTextSelectHandleRightRes");
                fHandleRightRes.setAccessible(true);

                Drawable mSelectHandleRight = AppCompatResources.getDrawable(
                        context,
                        fHandleRightRes.getInt(textView)
                );

                mSelectHandleRight.setTint(color);

                Field fSelectHandleRight = editorClass.getDeclaredField("mSelectHandleRight");
                fSelectHandleRight.setAccessible(true);

                fSelectHandleRight.set(editor, mSelectHandleRight);

                Field fHandleRes = TextView.class.getDeclaredField("mTextSelectHandleRes");
                fHandleRes.setAccessible(true);

                Drawable mSelectHandleCenter = AppCompatResources.getDrawable(
                        context,
                        fHandleRes.getInt(textView)
                );

                mSelectHandleCenter.setTint(color);

                Field fSelectHandleCenter = editorClass.getDeclaredField("mSelectHandleCenter");
                fSelectHandleCenter.setAccessible(true);

                fSelectHandleCenter.set(editor, mSelectHandleCenter);
            } catch (Throwable ignored) {
            }
        }
    }
}
