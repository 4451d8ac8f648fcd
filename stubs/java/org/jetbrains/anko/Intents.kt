/*
 * Stand-in for Anko's Context.startActivity<T>(vararg pairs) extension, written for this app.
 * Starts activity T with the pairs as Intent extras through AnkoInternals.internalStartActivity.
 * No other Anko intent helpers.
 */
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)
