/*
 * Implemented by the host screen and handed to a BaseMediaAdapter as its listener.
 */
package com.doris.media.picker.adapter

import android.view.View
import com.doris.media.picker.model.MediaModel

interface PickerListener {
    fun onPreview(view: View, item: MediaModel)

    /** 已达到最多选择数量 */
    fun onMaxReached()
}
