/*
 * Lists chapters for one practice type and opens the exam screen for a tapped chapter. The type
 * comes from the "Type" extra set by start, and it picks both the title and which QuestionDao
 * query fills the list. The query runs on a background thread while a loading tip shows, and the
 * list then goes to the adapter on the UI thread.
 */
package com.evveno.constructor.exam.activity

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evveno.constructor.exam.R
import com.evveno.constructor.exam.adapter.ChapterAdapter
import com.evveno.constructor.exam.base.BaseActivity
import com.evveno.constructor.exam.storage.QuestionDao
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

/**
 * 章节列表：历年真题（Real）、章节练习（Chapter）、知识点（Knowledge）
 */
class ChapterActivity : BaseActivity() {

    private lateinit var type: String
    private val adapter = ChapterAdapter()

    override fun getLayoutId(): Int = R.layout.activity_chapter

    override fun initViews() {
        // A missing extra falls back to "Chapter"; any value other than "Real" or "Knowledge" also
        // gets the chapter title and getChapters.
        type = intent.getStringExtra("Type") ?: "Chapter"

        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)!!
        topBar.setTitle(
            when (type) {
                "Real" -> "历年真题"
                "Knowledge" -> "知识点练习"
                else -> "章节练习"
            }
        )
        topBar.addLeftBackImageButton().setOnClickListener { finish() }

        // Passes the current type along with the tapped chapter, so the exam screen knows which
        // kind of chapter it received.
        adapter.setOnItemClickListener { _, _, position ->
            ExamActivity.startWithChapter(this, type, adapter.getItem(position))
        }
        val recycler = findViewById<RecyclerView>(R.id.recycler_chapter)!!
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        showLoadingTip()
        // The database read stays off the main thread; the tip and adapter are only touched again
        // inside runOnUiThread.
        thread {
            val list = when (type) {
                "Real" -> QuestionDao.getSpecialChapters()
                "Knowledge" -> QuestionDao.getExtraChapters(0)
                else -> QuestionDao.getChapters()
            }
            runOnUiThread {
                dismissTipDialog()
                adapter.setList(list)
            }
        }
    }

    companion object {
        fun start(context: Context?, type: String) {
            // A null context starts nothing.
            context?.startActivity<ChapterActivity>("Type" to type)
        }
    }
}
