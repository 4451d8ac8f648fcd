package com.doris.media.picker.model

import java.util.Locale

/**
 * 设备上的一个媒体文件：type 1 图片，2 视频，3 音频；duration 毫秒
 */
class MediaModel(val type: Int, val path: String, val duration: Long = 0) {

    /** 时长 mm:ss */
    fun getDurationTransform(): String {
        val seconds = duration / 1000
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60)
    }
}
