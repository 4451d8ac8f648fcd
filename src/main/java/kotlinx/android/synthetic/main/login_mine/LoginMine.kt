package kotlinx.android.synthetic.main.login_mine

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.evveno.constructor.exam.R

// The views of login_mine.xml, as kotlin-android-extensions would generate them (the build lacks that plugin).

val Fragment.tv_personal: TextView
    get() = requireView().findViewById<TextView>(R.id.tv_personal)!!

val Fragment.ivVip: ImageView
    get() = requireView().findViewById<ImageView>(R.id.ivVip)!!

val Fragment.recycler_mine: RecyclerView
    get() = requireView().findViewById<RecyclerView>(R.id.recycler_mine)!!
