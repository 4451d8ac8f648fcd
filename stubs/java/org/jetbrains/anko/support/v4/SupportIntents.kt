/*
 * Stand-in for Anko's (support) Fragment.startActivity<T>(vararg pairs) extension, written for this app
 * against androidx Fragment. Starts activity T from requireActivity() with the pairs as Intent extras.
 * No other Anko support helpers.
 */
package org.jetbrains.anko.support.v4

import android.app.Activity
import androidx.fragment.app.Fragment
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(requireActivity(), T::class.java, params)
