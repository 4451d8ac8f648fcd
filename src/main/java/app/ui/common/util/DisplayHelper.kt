package app.ui.common.util

import android.content.Context

object DisplayHelper {
    fun dp2px(context: Context, dp: Int): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
