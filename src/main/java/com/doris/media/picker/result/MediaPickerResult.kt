package com.doris.media.picker.result

/**
 * 媒体选择结果：isPicker 为 true 时 pathData 是选中的文件路径
 */
class MediaPickerResult(val isPicker: Boolean, val pathData: ArrayList<String>)
