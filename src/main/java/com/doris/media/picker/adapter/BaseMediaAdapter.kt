/*
 * Base for picker grid adapters. It keeps the host's parameter and listener, the selections in
 * pick order, and a preview position where -1 means none.
 */
package com.doris.media.picker.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter

/**
 * 媒体选择器列表的基类：参数、回调和已选中的媒体
 */
abstract class BaseMediaAdapter(
    val parameter: MediaPickerParameter,
    val listener: PickerListener,
    layoutResId: Int
) : BaseQuickAdapter<MediaModel, BaseViewHolder>(layoutResId) {

    /** 已选中的媒体，按选择顺序 */
    val selectedList = arrayListOf<MediaModel>()

    /** 正在预览（播放）的位置 */
    var previewPosition = -1

    /**
     * Exposes BaseQuickAdapter's getItemPosition to code outside the adapter.
     */
    fun positionOf(item: MediaModel): Int = getItemPosition(item)
}
