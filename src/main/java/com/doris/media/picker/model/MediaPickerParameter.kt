/*
 * Picker settings travel inside an Intent, so the class is Serializable. max and requestCode
 * change only through chained setters that return this; the colours and flags are fixed at
 * construction.
 */
package com.doris.media.picker.model

import com.doris.media.picker.R
import java.io.Serializable

/**
 * 媒体选择器的参数
 */
class MediaPickerParameter : Serializable {
    /** 最多选择数量 */
    var max = 1
        private set
    var requestCode = 0
        private set
    val audioIconColorRes = R.color.default_audio_icon_color
    val numBorderColorRes = R.color.default_num_border_color
    val needPreview = false
    val showNum = false

    fun max(max: Int): MediaPickerParameter {
        this.max = max
        return this
    }

    fun requestCode(requestCode: Int): MediaPickerParameter {
        this.requestCode = requestCode
        return this
    }
}
