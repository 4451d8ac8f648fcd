package kotlinx.android.synthetic.main.activity_exam

import android.app.Activity
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.evveno.constructor.exam.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

// The views of activity_exam.xml, as kotlin-android-extensions would generate them (the build lacks that plugin).

val Activity.topBar: QMUITopBarLayout
    get() = findViewById<QMUITopBarLayout>(R.id.topBar)!!

val Activity.recycler_exam: RecyclerView
    get() = findViewById<RecyclerView>(R.id.recycler_exam)!!

val Activity.adView: FrameLayout
    get() = findViewById<FrameLayout>(R.id.adView)!!
