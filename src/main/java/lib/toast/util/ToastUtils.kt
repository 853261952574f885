/*
 * Builds toasts without showing them, so the caller still has to call show. The resource-id
 * overload resolves the string first and then applies the same duration rule.
 */
package lib.toast.util

import android.content.Context
import android.widget.Toast

/** The app's one toast helper: a plain Toast; any duration other than LENGTH_LONG shows short. */
object ToastUtils {
    fun makeText(context: Context, text: CharSequence, duration: Int): Toast =
        Toast.makeText(context, text, if (duration == Toast.LENGTH_LONG) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)

    fun makeText(context: Context, resId: Int, duration: Int): Toast =
        makeText(context, context.getString(resId), duration)
}
