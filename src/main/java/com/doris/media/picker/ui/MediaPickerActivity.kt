/*
 * Picks images from the device's media store and returns their paths. onCreate reads the parameter
 * from the Intent and sets up the top bar and a four-column grid backed by PickerGridAdapter. It
 * then loads images at once if read access is granted, or asks for access first. loadImages
 * queries on a worker thread, newest first, and gives the list to the adapter on the UI thread.
 * Done returns RESULT_OK with the paths of the adapter's selectedList; back finishes without
 * setting a result.
 */
package com.doris.media.picker.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.doris.media.picker.R
import com.doris.media.picker.adapter.PickerGridAdapter
import com.doris.media.picker.adapter.PickerListener
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlin.concurrent.thread

/**
 * 从设备的媒体库中选择图片，返回选中的文件路径
 */
class MediaPickerActivity : AppCompatActivity() {

    private lateinit var parameter: MediaPickerParameter
    private lateinit var adapter: PickerGridAdapter

    /**
     * From API 33, READ_MEDIA_IMAGES replaces READ_EXTERNAL_STORAGE for reading images, so the
     * permission is chosen by the running SDK level.
     */
    private val permission =
        if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_picker)
        // A missing or wrongly typed extra gives a default parameter, so max is 1.
        parameter = intent.getSerializableExtra(PARAMETER) as? MediaPickerParameter ?: MediaPickerParameter()

        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)!!
        topBar.setTitle("选择图片")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.addRightTextButton("完成", R.id.top_bar_right_text).setOnClickListener { finishWithSelection() }

        adapter = PickerGridAdapter(parameter, object : PickerListener {
            override fun onPreview(view: View, item: MediaModel) {
                // 预览只在 needPreview 打开时出现，本选择器不提供
            }

            override fun onMaxReached() {
                Toast.makeText(this@MediaPickerActivity, "最多只能选择${parameter.max}张", Toast.LENGTH_SHORT).show()
            }
        })
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.adapter = adapter

        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(permission), REQUEST_PERMISSION)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults is empty when the request is interrupted. firstOrNull then gives null, and
        // the empty view shows just as it does for a denial.
        if (requestCode == REQUEST_PERMISSION && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            loadImages()
        } else {
            findViewById<TextView>(R.id.tv_empty)!!.visibility = View.VISIBLE
        }
    }

    private fun loadImages() {
        // The query runs off the main thread; the adapter and views are touched only inside
        // runOnUiThread below.
        thread {
            val images = arrayListOf<MediaModel>()
            // query can return null. In that case use is skipped, the list stays empty and the
            // empty view appears.
            contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media.DATA),
                null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC"
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    // The projection has only the DATA column, so index 0 is the file path; type 1
                    // marks the item as an image.
                    images.add(MediaModel(1, cursor.getString(0)))
                }
            }
            runOnUiThread {
                adapter.setList(images)
                findViewById<TextView>(R.id.tv_empty)!!.visibility = if (images.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    private fun finishWithSelection() {
        // Maps the selections to their paths in an ArrayList, as putStringArrayListExtra requires.
        // An empty selection still returns RESULT_OK with an empty list.
        val paths = ArrayList(adapter.selectedList.map { it.path })
        setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra(PATHS, paths))
        finish()
    }

    companion object {
        const val PARAMETER = "parameter"
        const val PATHS = "paths"
        private const val REQUEST_PERMISSION = 1
    }
}
