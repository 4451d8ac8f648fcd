/*
 * Binds one media item into a grid cell by loading a thumbnail or tinting an audio icon, showing a
 * duration for types 2 and 3, and wiring selection taps that change the shared selectedList. An
 * item's 1-based index in selectedList is its displayed number, so removing an item refreshes
 * every later selected item to shift its number down. parameter.needPreview and parameter.showNum
 * choose how taps work. With preview, the image calls listener.onPreview and selection goes
 * through previewNumTxt or maskView. Without preview, the image itself toggles selection. When
 * selection is full and max is 1, the old item is swapped out; otherwise listener.onMaxReached is
 * called and nothing changes.
 */
package com.doris.media.picker.adapter

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.R
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2

/**
 * 外部媒体选择器(网格方式)
 */
class PickerGridAdapter(parameter: MediaPickerParameter, listener: PickerListener)
    : BaseMediaAdapter(parameter, listener, R.layout.item_media_grid) {

    override fun convert(holder: BaseViewHolder, item: MediaModel) {
        val position = positionOf(item)
        val imageView2 = holder.getView<QMUIRadiusImageView2>(R.id.imageView)
        // 类型 3 为音频，使用图标着色；其他类型加载缩略图
        if (item.type == 3) {
            // Clearing the request on the recycled view cancels any pending thumbnail load, so a
            // previous image cannot land on an audio cell.
            Glide.with(context).clear(imageView2)
            // With the default color resource no filter is applied here.
            if (parameter.audioIconColorRes != R.color.default_audio_icon_color) {
                imageView2.setColorFilter(ContextCompat.getColor(context, parameter.audioIconColorRes))
            }
        } else {
            // Removes a tint left behind when this holder last showed an audio item.
            imageView2.clearColorFilter()
            Glide
                .with(context)
                .load(item.path)
                .into(imageView2)
        }
        if (item.type == 2 || item.type == 3) {
            holder.setText(R.id.time_txt, item.getDurationTransform())
        } else {
            holder.setText(R.id.time_txt, "")
        }

        val checkBox = holder.getView<CheckBox>(R.id.checkBox)
        val maskView = holder.getView<View>(R.id.maskView)
        val numTxt = holder.getView<TextView>(R.id.numTxt)
        val previewNumTxt = holder.getView<TextView>(R.id.previewNumTxt)
        val typeImg = holder.getView<ImageView>(R.id.type_image)

        // All selection widgets are first reset to hidden because holders are reused, and the mode
        // branches below turn on only what they need.
        checkBox.visibility = View.GONE
        maskView.visibility = View.GONE
        checkBox.isChecked = selectedList.contains(item)
        numTxt.visibility = View.GONE
        previewNumTxt.visibility = View.GONE

        // Example: with selected [A, B, C], binding B gives index 1 and shows "2"; an unselected
        // item gives -1 and empty text.
        val itemPosition = selectedList.indexOf(item)
        numTxt.text = if (itemPosition < 0) "" else (itemPosition + 1).toString()
        previewNumTxt.text = if (itemPosition < 0) "" else (itemPosition + 1).toString()

        // The background must be a GradientDrawable, or this cast throws.
        val numTxtDrawable = numTxt.background as GradientDrawable
        numTxtDrawable.setStroke(
            QMUIDisplayHelper.dp2px(context, 1),
            ContextCompat.getColor(context, parameter.numBorderColorRes)
        )
        numTxt.background = numTxtDrawable

        if (item.type == 3) {
            typeImg.visibility = View.VISIBLE
            // The pause icon marks the audio item whose position equals previewPosition.
            typeImg.setImageResource(
                if (previewPosition == position) R.drawable.ic_audio_pause
                else R.drawable.ic_audio_play
            )
        } else {
            typeImg.visibility = View.GONE
        }


        if (parameter.needPreview) {
            imageView2.setOnClickListener {
                listener.onPreview(imageView2, item)
            }
            if (parameter.showNum) { //编号模式
                previewNumTxt.visibility = View.VISIBLE
                previewNumTxt.setOnClickListener {
                    if (selectedList.contains(item)) {
                        val currentIndex = selectedList.indexOf(item)
                        selectedList.removeAt(currentIndex)
                        // Example: with [A, B, C] and A removed, B and C move to indices 0 and 1,
                        // so they are notified to redraw as 1 and 2. The loop starts at
                        // currentIndex because that is now the first shifted item.
                        for (i in currentIndex until selectedList.size) {
                            notifyItemChanged(positionOf(selectedList[i]))//改变编号，需要刷新
                        }
                        // Only this cell's text is cleared directly, since this holder is not
                        // notified.
                        previewNumTxt.text = ""
                    } else {
                        if (selectedList.size < parameter.max) {
                            selectedList.add(item)
                        } else {
                            if (parameter.max == 1) {
                                // Single-choice swap: the previously selected item's position is
                                // read before clear, then its row is refreshed so its mark
                                // disappears.
                                val lastItemPosition = positionOf(selectedList[0])
                                selectedList.clear()
                                selectedList.add(item)
                                notifyItemChanged(lastItemPosition)
                            } else {
                                listener.onMaxReached()
                                return@setOnClickListener
                            }
                        }
                        // The new item is appended, so the list size is its number.
                        previewNumTxt.text = selectedList.size.toString()
                    }

                }
            } else {//选中框模式
                checkBox.visibility = View.VISIBLE//选中框一直显示
                // maskView takes selection taps, while the image underneath still handles preview
                // taps.
                maskView.visibility = View.VISIBLE
                maskView.setOnClickListener {
                    if (selectedList.contains(item)) {
                        val currentIndex = selectedList.indexOf(item)
                        selectedList.removeAt(currentIndex)
                        for (i in currentIndex until selectedList.size) {
                            notifyItemChanged(positionOf(selectedList[i]))//改变编号，需要刷新
                        }
                        checkBox.isChecked = false
                    } else {
                        if (selectedList.size < parameter.max) {
                            selectedList.add(item)
                        } else {
                            if (parameter.max == 1) {
                                val lastItemPosition = positionOf(selectedList[0])
                                selectedList.clear()
                                selectedList.add(item)
                                notifyItemChanged(lastItemPosition)
                            } else {
                                listener.onMaxReached()
                                return@setOnClickListener
                            }
                        }
                        checkBox.isChecked = true
                    }
                }
            }
        } else {
            if (parameter.showNum) {//编号模式
                // Without preview, numbering mode shows numTxt only on selected items.
                numTxt.visibility = if (selectedList.contains(item)) View.VISIBLE else View.GONE
            } else {//选中框模式
                checkBox.visibility = View.VISIBLE//选中框一直显示
            }
            imageView2.setOnClickListener {
                val isAdd = !selectedList.contains(item)
                if (isAdd) {
                    if (selectedList.size < parameter.max) {
                        selectedList.add(item)
                    } else {
                        if (parameter.max == 1) {//如果最大限制处于是单选的情况
                            val lastItemPosition = positionOf(selectedList[0])
                            selectedList.clear()
                            selectedList.add(item)
                            notifyItemChanged(lastItemPosition)
                        } else {
                            listener.onMaxReached()
                            return@setOnClickListener
                        }
                    }
                    checkBox.isChecked = true
                    // As in the other modes, the new item's number is the list size after the
                    // append.
                    numTxt.text = selectedList.size.toString()
                    if (parameter.showNum) {
                        numTxt.visibility = View.VISIBLE
                    }
                } else {
                    val currentIndex = selectedList.indexOf(item)
                    selectedList.removeAt(currentIndex)
                    for (i in currentIndex until selectedList.size) {
                        notifyItemChanged(positionOf(selectedList[i]))
                    }
                    checkBox.isChecked = false
                    // numTxt is hidden on removal in both modes; in checkbox mode it was never
                    // shown.
                    numTxt.visibility = View.GONE
                }
            }
        }
    }
}
