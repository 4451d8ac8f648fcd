/*
 * Shows a horizontally paged list of exam questions, one per screen, whose source is picked by the
 * "Type" extra and which is appended page by page as the user swipes. initViews builds the top
 * bar, adapter and pager, then calls loadData for the first batch. When a swipe settles, the
 * scroll listener records the settled position and, unless a non-VIP user has passed the free
 * limit, calls checkLoadMore. checkLoadMore refreshes the collection icon and calls loadData again
 * when the user nears the end of the loaded items. The fields currentPage, totalCount and ids
 * carry paging state between these calls, and the collection button reads and toggles the item
 * currently on screen.
 */
package com.evveno.constructor.exam.activity

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.PagerSnapHelper
import com.evveno.constructor.exam.R
import com.evveno.constructor.exam.adapter.QuestionAdapter
import com.evveno.constructor.exam.ad.AdRecord
import com.evveno.constructor.exam.entity.ChapterModel
import com.evveno.constructor.exam.manager.UserManager
import com.evveno.constructor.exam.storage.QuestionDao
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import kotlinx.android.synthetic.main.activity_exam.*
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

class ExamActivity : AdRecord() {

    /**
     * Question source key read from the "Type" extra, and "Daily" when the extra is absent.
     */
    private lateinit var type: String
    /**
     * Id string passed to getQuestionsByChapters; null until the first Chapter, Real or Knowledge
     * load sets it, which is how those branches tell a first load from a later one.
     */
    private var ids: String? = null
    /**
     * Next page index to request; post-increment passes 0 on the first load and leaves 1 for the
     * next.
     */
    private var currentPage = 0
    /**
     * Number of questions the source holds; checkLoadMore stops loading once itemCount reaches it,
     * and the Note, Wrong, History and Collection branches treat 0 as "not loaded yet".
     */
    private var totalCount = 0
    /**
     * Count of questions a non-VIP user may reach in types other than Note, Wrong, History and
     * Collection; with 3, positions 0 to 2 are allowed.
     */
    private var maxPages = 3
    /**
     * Adapter position where the last swipe settled, -1 before any swipe.
     */
    private var selectedPosition = -1

    private lateinit var adapter: QuestionAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var collectionButton: QMUIAlphaImageButton

    override fun getLayoutId(): Int = R.layout.activity_exam

    override fun initViews() {
        type = intent.getStringExtra("Type") ?: "Daily"

        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        collectionButton = topBar.addRightImageButton(R.mipmap.ic_exam_collection_nor, R.id.top_bar_right_image)
        topBar.addRightTextButton("收藏", R.id.top_bar_right_text).setOnClickListener { collectionButton.performClick() }
        collectionButton.setOnClickListener {
            // Acts on the one question fully on screen; -1 while no item is fully visible, which
            // the guard skips.
            val position = layoutManager.findFirstCompletelyVisibleItemPosition()
            if (position >= 0 && adapter.itemCount > position) {
                val model = adapter.getItem(position)
                QuestionDao.toggleCollection(model)
                // Writes the toggled model back so its page is rebound, then the icon follows the
                // new collection value, where 0 means not collected.
                adapter.setData(position, model)
                collectionButton.setImageResource(
                    if (model.collection == 0) {
                        R.mipmap.ic_exam_collection_nor
                    } else {
                        R.mipmap.ic_exam_collection_sel
                    }
                )
            }
        }

        adapter = QuestionAdapter()
        adapter.setListener(object : QuestionAdapter.ActionListener {
            override fun onNoAnswer() {
                showTip(topBar, "请先选择你的答案")
            }

            override fun onEmptyNote() {
                Toast.makeText(this@ExamActivity, "请输入笔记内容", Toast.LENGTH_SHORT).show()
            }
        })

        layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycler_exam.layoutManager = layoutManager
        (recycler_exam.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_exam.adapter = adapter
        recycler_exam.addOnScrollListener(createScrollListener())
        // Snaps each swipe to exactly one item, so the first completely visible item is the
        // current question.
        PagerSnapHelper().attachToRecyclerView(recycler_exam)

        loadData()
        loadAd(adView)
    }

    private fun createScrollListener(): RecyclerView.OnScrollListener {
        return object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val position = layoutManager.findFirstCompletelyVisibleItemPosition()
                    // No item is fully visible, so nothing is recorded.
                    if (position == -1) return

                    selectedPosition = position
                    if (type == "Note" || type == "Wrong" || type == "History" || type == "Collection") {
                        checkLoadMore()
                    } else {
                        val user = UserManager.getInstance()
                        // Non-VIP users are held at the last free question
                        if (!user.isVip() && position > maxPages - 1) {
                            // Example with maxPages 3: settling on position 3 jumps back to
                            // position 2, and no further page is loaded.
                            recyclerView.scrollToPosition(maxPages - 1)
                            onFreeLimitReached()
                        } else {
                            checkLoadMore()
                        }
                    }
                }
            }
        }
    }

    private fun loadData() {
        when (type) {
            "Chapter" -> {
                if (ids == null) {
                    // Chapter, Real and Knowledge need the "Model" extra that startWithChapter
                    // supplies; without it the !! throws.
                    val model = intent.getParcelableExtra<ChapterModel>("Model")!!
                    showLoading()
                    thread {
                        // The chapter id list is fetched on a worker thread; pages are then read
                        // with it on the UI thread.
                        ids = QuestionDao.getChapterIds(model.id.toString())
                        totalCount = model.count
                        adapter.setTotal(totalCount)
                        runOnUiThread {
                            hideLoading()
                            adapter.addData(QuestionDao.getQuestionsByChapters(ids!!, currentPage++))
                            updateCollectionIcon(0)
                        }
                    }
                } else {
                    adapter.addData(QuestionDao.getQuestionsByChapters(ids!!, currentPage++))
                }
            }
            "Real", "Knowledge" -> {
                if (ids == null) {
                    val model = intent.getParcelableExtra<ChapterModel>("Model")!!
                    // Here the model's own id is used directly as the id string, so no background
                    // lookup is needed.
                    ids = model.id.toString()
                    totalCount = model.count
                    adapter.setTotal(totalCount)
                    adapter.addData(QuestionDao.getQuestionsByChapters(ids!!, currentPage++))
                    updateCollectionIcon(0)
                } else {
                    adapter.addData(QuestionDao.getQuestionsByChapters(ids!!, currentPage++))
                }
            }
            "Daily" -> {
                // Daily and Simulation fix the total instead of counting rows; each call fetches a
                // list and appends it.
                totalCount = 20
                adapter.setTotal(totalCount)
                showLoading()
                thread {
                    val list = QuestionDao.getRandomQuestions()
                    runOnUiThread {
                        hideLoading()
                        adapter.addData(list)
                        updateCollectionIcon(0)
                    }
                }
            }
            "Simulation" -> {
                totalCount = 100
                adapter.setTotal(totalCount)
                showLoading()
                thread {
                    val list = QuestionDao.getExamQuestions()
                    runOnUiThread {
                        hideLoading()
                        adapter.addData(list)
                        updateCollectionIcon(0)
                    }
                }
            }
            "Note" -> {
                // First entry: count the rows and load page 0 off the UI thread; later calls come
                // from checkLoadMore and load the next page directly.
                if (totalCount == 0) {
                    showLoading()
                    thread {
                        totalCount = QuestionDao.countWithNotes()
                        adapter.setTotal(totalCount)
                        val list = QuestionDao.getQuestionsWithNotes(currentPage)
                        runOnUiThread {
                            hideLoading()
                            // The empty view is set only on the first load, so a source with no
                            // rows shows the empty image.
                            adapter.setEmptyView(createEmptyView())
                            adapter.addData(list)
                            currentPage++
                            updateCollectionIcon(0)
                            // With nothing loaded there is no question to collect, so the button
                            // is hidden; totalCount stays 0, so checkLoadMore never loads more.
                            collectionButton.visibility =
                                if (list.size == 0) View.GONE else View.VISIBLE
                        }
                    }
                } else {
                    adapter.addData(QuestionDao.getQuestionsWithNotes(currentPage++))
                }
            }
            "Wrong" -> {
                if (totalCount == 0) {
                    showLoading()
                    thread {
                        totalCount = QuestionDao.countWrong()
                        adapter.setTotal(totalCount)
                        val list = QuestionDao.getWrongQuestions(currentPage)
                        runOnUiThread {
                            hideLoading()
                            adapter.setEmptyView(createEmptyView())
                            adapter.addData(list)
                            currentPage++
                            updateCollectionIcon(0)
                            collectionButton.visibility =
                                if (list.size == 0) View.GONE else View.VISIBLE
                        }
                    }
                } else {
                    adapter.addData(QuestionDao.getWrongQuestions(currentPage++))
                }
            }
            "History" -> {
                if (totalCount == 0) {
                    showLoading()
                    thread {
                        totalCount = QuestionDao.countFinished()
                        adapter.setTotal(totalCount)
                        val list = QuestionDao.getDoneQuestions(currentPage)
                        runOnUiThread {
                            hideLoading()
                            adapter.setEmptyView(createEmptyView())
                            adapter.addData(list)
                            currentPage++
                            updateCollectionIcon(0)
                            collectionButton.visibility =
                                if (list.size == 0) View.GONE else View.VISIBLE
                        }
                    }
                } else {
                    adapter.addData(QuestionDao.getDoneQuestions(currentPage++))
                }
            }
            "Collection" -> {
                if (totalCount == 0) {
                    showLoading()
                    thread {
                        totalCount = QuestionDao.countCollected()
                        adapter.setTotal(totalCount)
                        val list = QuestionDao.getCollectedQuestions(currentPage)
                        runOnUiThread {
                            hideLoading()
                            adapter.setEmptyView(createEmptyView())
                            adapter.addData(list)
                            currentPage++
                            updateCollectionIcon(0)
                            collectionButton.visibility =
                                if (list.size == 0) View.GONE else View.VISIBLE
                        }
                    }
                } else {
                    adapter.addData(QuestionDao.getCollectedQuestions(currentPage++))
                }
            }
        }
    }

    private fun createEmptyView(): View {
        // Full-size image centred inside the list area, used as the adapter's empty view.
        return ImageView(context).apply {
            layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setImageResource(R.mipmap.ic_exam_empty)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
    }

    override fun checkLoadMore() {
        super.checkLoadMore()
        // Posted to the UI queue so the icon and the item count are read after the current scroll
        // callback has finished.
        topBar.post {
            updateCollectionIcon(selectedPosition)
            val itemCount = adapter.itemCount
            // Load the next page once the last or second-to-last loaded item is shown
            if ((selectedPosition == itemCount - 1 || selectedPosition == itemCount - 2)
                && itemCount < totalCount
            ) {
                loadData()
            }
        }
    }

    private fun updateCollectionIcon(position: Int) {
        // Skips before any total is known and when the current index has no loaded item, so
        // getItem is only called in range.
        if (totalCount > 0) {
            if (position < adapter.itemCount) {
                val model = adapter.getItem(position)
                collectionButton.setImageResource(
                    if (model.collection == 0) {
                        R.mipmap.ic_exam_collection_nor
                    } else {
                        R.mipmap.ic_exam_collection_sel
                    }
                )
            }
        }
    }

    companion object {

        /**
         * Opens the exam screen for a type that does not need a chapter model; does nothing when
         * context is null.
         */
        fun start(context: Context?, type: String) {
            context?.startActivity<ExamActivity>(
                "Type" to type
            )
        }

        /**
         * Opens the exam screen with a ChapterModel whose id and count drive the Chapter, Real and
         * Knowledge loads.
         */
        fun startWithChapter(context: Context?, type: String, model: ChapterModel) {
            context?.startActivity<ExamActivity>(
                "Type" to type,
                "Model" to model
            )
        }
    }
}
