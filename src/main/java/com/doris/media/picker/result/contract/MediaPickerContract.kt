/*
 * Connects the media picker screen to the Activity Result API. createIntent packs the parameter
 * into the launch intent, and parseResult turns the returned path list into a result object.
 */
package com.doris.media.picker.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.ui.MediaPickerActivity

/**
 * 打开媒体选择页，返回选中的文件路径
 */
class MediaPickerContract : ActivityResultContract<MediaPickerParameter, MediaPickerResult>() {

    override fun createIntent(context: Context, input: MediaPickerParameter): Intent =
        Intent(context, MediaPickerActivity::class.java).putExtra(MediaPickerActivity.PARAMETER, input)

    override fun parseResult(resultCode: Int, intent: Intent?): MediaPickerResult {
        // A missing intent and a missing extra both give an empty list, so paths is never null.
        val paths = intent?.getStringArrayListExtra(MediaPickerActivity.PATHS) ?: arrayListOf()
        // Success needs both RESULT_OK and at least one path; for example, RESULT_OK with an empty
        // list still reports failure.
        return MediaPickerResult(resultCode == Activity.RESULT_OK && paths.isNotEmpty(), paths)
    }
}
