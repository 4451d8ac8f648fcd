/*
 * Home screen with two shortcut buttons, a horizontal row of five op icons, a first-chapter
 * summary and a list of further chapters, each of which opens ExamActivity or ChapterActivity with
 * a mode string. lazyLoad wires all of these and then calls loadData. loadData shows a loading tip
 * that cannot be cancelled and starts a thread running LoadStatsAction, which reads counts and
 * chapters from QuestionDao. LoadStatsAction then posts a runnable to the UI thread that closes
 * the tip and fills the views. A RefreshHomeEvent, received over EventBus after registration in
 * initViewHook, sets refreshNeeded, and the next onResume reloads and clears the flag.
 */
package com.evveno.constructor.exam.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evveno.constructor.exam.R;
import com.evveno.constructor.exam.ViewIds;
import com.evveno.constructor.exam.activity.ChapterActivity;
import com.evveno.constructor.exam.activity.ExamActivity;
import com.evveno.constructor.exam.adapter.ChapterAdapter;
import com.evveno.constructor.exam.base.BaseFragment;
import com.evveno.constructor.exam.entity.ChapterModel;
import com.evveno.constructor.exam.entity.RefreshHomeEvent;
import com.evveno.constructor.exam.storage.QuestionDao;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public final class HomeFragment extends BaseFragment {

    /**
     * The chapter list adapter. It is set in lazyLoad and filled by LoadStatsAction's UI step.
     */
    private ChapterAdapter adapter;
    /**
     * The EventBus handler (MAIN mode) writes this and onResume reads it, both on the main thread.
     */
    private boolean refreshNeeded;
    private HashMap viewCache;

    /**
     * Accessor used by the listeners and the UI runnable. It throws
     * UninitializedPropertyAccessException naming mAdapter while adapter is still null.
     */
    public static final ChapterAdapter getAdapter(HomeFragment homeFragment) {
        ChapterAdapter chapterAdapter = homeFragment.adapter;
        if ( chapterAdapter != null ) {
            return chapterAdapter;
        }

        Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
        throw null;
    }

    public static final Context getActivityContext(HomeFragment homeFragment) {
        return homeFragment.context;
    }

    /**
     * Used by LoadStatsAction's UI runnable to close the loading tip.
     */
    public static final void dismissLoadingTip(HomeFragment homeFragment) {
        homeFragment.dismissTipDialog();
    }

    @SuppressLint({"SetTextI18n"})
    private final void loadData() {
        // The tip cannot be cancelled, so it stays until LoadStatsAction's UI step dismisses it.
        // The thread below starts at once as a non-daemon thread with the default name and the
        // default priority (-1).
        showNonCancelableTip("正在加载数据");
        // loads the statistics on a background thread
        kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, new LoadStatsAction());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initViewHook() {
        // Registered when the view is created, and BaseFragment.onDestroy unregisters it. The
        // isRegistered guard makes repeated view creation harmless.
        registerEventBus();
    }

    @Override
    protected void lazyLoad() {
        ((QMUIAlphaImageButton) findChildView(ViewIds.qib_daily)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Opens ExamActivity in "Daily" mode.
                ExamActivity.Companion.start(HomeFragment.getActivityContext(HomeFragment.this), "Daily");
            }
        });
        ((QMUIAlphaImageButton) findChildView(ViewIds.qib_note)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ExamActivity.Companion.start(HomeFragment.getActivityContext(HomeFragment.this), "Note");
            }
        });
        com.chad.library.adapter.base.BaseQuickAdapter<Integer, BaseViewHolder> opAdapter = new HomeOpAdapter();
        // Only taps on the icon button inside an item are reported, through the child click
        // listener.
        opAdapter.addChildClickViewIds(R.id.qib_item);
        opAdapter.setOnItemChildClickListener(new com.chad.library.adapter.base.listener.OnItemChildClickListener() {

            @Override
            public final void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> baseAdapter, View view, final int i) {
                Intrinsics.checkNotNullParameter(baseAdapter, "<anonymous parameter 0>");
                Intrinsics.checkNotNullParameter(view, "<anonymous parameter 1>");
                // Position sets the mode: 0 opens ChapterActivity with "Real", while 1 Simulation,
                // 2 Wrong, 3 Collection and 4 History open ExamActivity. Any other position does
                // nothing. This order must match HomeOpAdapter's icon list.
                if ( i != 0 ) {
                    ExamActivity.Companion starter;
                    Context context;
                    String str;
                    if ( i == 1 ) {
                        starter = ExamActivity.Companion;
                        context = HomeFragment.getActivityContext(HomeFragment.this);
                        str = "Simulation";
                    } else if ( i == 2 ) {
                        starter = ExamActivity.Companion;
                        context = HomeFragment.getActivityContext(HomeFragment.this);
                        str = "Wrong";
                    } else if ( i == 3 ) {
                        starter = ExamActivity.Companion;
                        context = HomeFragment.getActivityContext(HomeFragment.this);
                        str = "Collection";
                    } else if ( i != 4 ) {
                        return;
                    } else {
                        starter = ExamActivity.Companion;
                        context = HomeFragment.getActivityContext(HomeFragment.this);
                        str = "History";
                    }
                    starter.start(context, str);
                    return;
                }
                ChapterActivity.Companion.start(HomeFragment.getActivityContext(HomeFragment.this), "Real");
            }
        });
        RecyclerView recyclerView = (RecyclerView) findChildView(ViewIds.recycler_home_op);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "recycler_home_op");
        // A horizontal, non-reversed row for the five op icons.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        RecyclerView recyclerView2 = (RecyclerView) findChildView(ViewIds.recycler_home_op);
        Intrinsics.checkNotNullExpressionValue(recyclerView2, "recycler_home_op");
        recyclerView2.setAdapter(opAdapter);
        ((QMUIAlphaTextView) findChildView(ViewIds.qtv_chapter_more)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ChapterActivity.Companion.start(HomeFragment.getActivityContext(HomeFragment.this), "Chapter");
            }
        });
        this.adapter = new ChapterAdapter();
        this.adapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public final void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> baseAdapter, View view, final int i) {
                Intrinsics.checkNotNullParameter(baseAdapter, "<anonymous parameter 0>");
                Intrinsics.checkNotNullParameter(view, "<anonymous parameter 1>");
                // Starts ExamActivity in "Knowledge" mode with the tapped chapter from the
                // adapter's current list.
                ExamActivity.Companion.startWithChapter(HomeFragment.getActivityContext(HomeFragment.this), "Knowledge", HomeFragment.getAdapter(HomeFragment.this).getItem(i));
            }
        });
        RecyclerView recyclerView3 = (RecyclerView) findChildView(ViewIds.recycler_home);
        Intrinsics.checkNotNullExpressionValue(recyclerView3, "recycler_home");
        recyclerView3.setLayoutManager(new LinearLayoutManager(this.context));
        RecyclerView recyclerView4 = (RecyclerView) findChildView(ViewIds.recycler_home);
        Intrinsics.checkNotNullExpressionValue(recyclerView4, "recycler_home");
        ChapterAdapter chapterAdapter = this.adapter;
        // adapter was assigned above, so this branch is always taken.
        if ( chapterAdapter != null ) {
            recyclerView4.setAdapter(chapterAdapter);
            ((QMUIAlphaTextView) findChildView(ViewIds.qtv_knowledge_more)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ChapterActivity.Companion.start(HomeFragment.getActivityContext(HomeFragment.this), "Knowledge");
                }
            });
            // Loading comes last, after the chapter adapter is attached, because the UI step calls
            // getAdapter, which would throw if adapter were unset.
            loadData();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
        throw null;
    }

    /**
     * Only a flag is set here, so the reload runs on the next onResume and not at delivery.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void doRefreshHomeEvent(RefreshHomeEvent refreshHomeEvent) {
        Intrinsics.checkNotNullParameter(refreshHomeEvent, "event");
        this.refreshNeeded = true;
    }

    /**
     * Kotlin Function0 run by the thread that loadData starts. invoke delegates to loadStats.
     */
    private final class LoadStatsAction extends Lambda<Unit> implements kotlin.jvm.functions.Function0<Unit> {

        LoadStatsAction() {
            super(0);
        }

        public final void loadStats() {
            // All QuestionDao reads happen on this background thread, and only the results are
            // handed to the UI runnable.
            final int countDoneQuestions = QuestionDao.countDoneQuestions();
            final int countQuestions = QuestionDao.countQuestions();
            // Accuracy is the truncated percentage of done questions not counted as wrong. For
            // example, 40 done with 10 wrong gives 75%, and 3 done with 1 wrong gives 66.66, shown
            // as "66%". Zero done gives "0%", which avoids dividing by zero.
            final String accuracy = countDoneQuestions > 0 ? (int) ((countDoneQuestions - QuestionDao.countWrongQuestions()) * 1.0f / countDoneQuestions * 100) + "%" : "0%";
            final ChapterModel firstChapter = QuestionDao.getFirstChapter();
            // Passes 3, and the returned list becomes the chapter adapter's data.
            final List extraChapters = QuestionDao.getExtraChapters(3);
            // the screen may have been left while the statistics were read
            FragmentActivity activity = HomeFragment.this.getActivity();
            if ( activity == null ) {
                return;
            }
            // View updates must run on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // The tip is closed before the view check so it is dismissed even when the
                    // view is gone.
                    HomeFragment.dismissLoadingTip(HomeFragment.this);
                    // When the view has already been destroyed, no fields are filled.
                    if ( HomeFragment.this.getView() == null ) {
                        return;
                    }
                    TextView textView = (TextView) HomeFragment.this.findChildView(ViewIds.tv_done);
                    Intrinsics.checkNotNullExpressionValue(textView, "tv_done");
                    textView.setText(String.valueOf(countDoneQuestions));
                    TextView textView2 = (TextView) HomeFragment.this.findChildView(ViewIds.tv_sum);
                    Intrinsics.checkNotNullExpressionValue(textView2, "tv_sum");
                    textView2.setText(String.valueOf(countQuestions));
                    TextView textView3 = (TextView) HomeFragment.this.findChildView(ViewIds.tv_accuracy);
                    Intrinsics.checkNotNullExpressionValue(textView3, "tv_accuracy");
                    textView3.setText(accuracy);
                    TextView textView4 = (TextView) HomeFragment.this.findChildView(ViewIds.tv_chapter_done);
                    Intrinsics.checkNotNullExpressionValue(textView4, "tv_chapter_done");
                    textView4.setText(String.valueOf(firstChapter.getDone()));
                    TextView textView5 = (TextView) HomeFragment.this.findChildView(ViewIds.tv_chapter_sum);
                    Intrinsics.checkNotNullExpressionValue(textView5, "tv_chapter_sum");
                    // The sum label carries its own slash, so a done count of 5 and a count of 20
                    // read as "5" next to "/20".
                    textView5.setText("/" + firstChapter.getCount());
                    TextView textView6 = (TextView) HomeFragment.this.findChildView(ViewIds.tv_completion);
                    Intrinsics.checkNotNullExpressionValue(textView6, "tv_completion");
                    textView6.setText(firstChapter.getCompleted());
                    TextView textView7 = (TextView) HomeFragment.this.findChildView(ViewIds.tv_chapter_title);
                    Intrinsics.checkNotNullExpressionValue(textView7, "tv_chapter_title");
                    textView7.setText(firstChapter.getTitle());
                    TextView textView8 = (TextView) HomeFragment.this.findChildView(ViewIds.tv_chapter_progress);
                    Intrinsics.checkNotNullExpressionValue(textView8, "tv_chapter_progress");
                    textView8.setText(firstChapter.getProgress());
                    TextView textView9 = (TextView) HomeFragment.this.findChildView(ViewIds.tv_chapter_accuracy);
                    Intrinsics.checkNotNullExpressionValue(textView9, "tv_chapter_accuracy");
                    textView9.setText(firstChapter.getAccuracy());
                    ((QMUIAlphaImageButton) HomeFragment.this.findChildView(ViewIds.qib_chapter_start)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            ExamActivity.Companion starter = ExamActivity.Companion;
                            Context activityContext = HomeFragment.getActivityContext(HomeFragment.this);
                            ChapterModel chapterModel = firstChapter;
                            Intrinsics.checkNotNullExpressionValue(chapterModel, "chapterModel");
                            starter.startWithChapter(activityContext, "Chapter", chapterModel);
                        }
                    });
                    // Replaces the list's data with the chapters read on the background thread.
                    HomeFragment.getAdapter(HomeFragment.this).setList(extraChapters);
                }
            });
        }

        @Override
        public Unit invoke() {
            loadStats();
            return Unit.INSTANCE;
        }
    }

    /**
     * The data is five drawable ids, and WORDS holds their labels in the same order.
     */
    private static final class HomeOpAdapter extends com.chad.library.adapter.base.BaseQuickAdapter {
        private static final String[] WORDS = {"历年真题", "模拟考试", "错题本", "我的收藏", "做题记录"};

        public HomeOpAdapter() {
            super(R.layout.item_home_op, kotlin.collections.CollectionsKt.mutableListOf(Integer.valueOf(R.mipmap.ic_home_real), Integer.valueOf(R.mipmap.ic_home_test), Integer.valueOf(R.mipmap.ic_home_wrong), Integer.valueOf(R.mipmap.ic_home_collection), Integer.valueOf(R.mipmap.ic_home_history)));
        }


        protected void convertIcon(BaseViewHolder baseViewHolder, int i) {
            Intrinsics.checkNotNullParameter(baseViewHolder, "holder");
            baseViewHolder.setImageResource(R.id.qib_item, i);
            // getItemPosition finds the icon id in the data list, so the label index equals its
            // position: for example, ic_home_wrong sits at position 2 and gets WORDS[2]. This
            // holds only while the five icon ids are distinct.
            baseViewHolder.setText(R.id.tv_item, WORDS[getItemPosition(i)]);
        }

        @Override
        public void convert(BaseViewHolder baseViewHolder, Object obj) {
            // The adapter is raw, so each item arrives as an Object holding an Integer resource
            // id.
            convertIcon(baseViewHolder, ((Number) obj).intValue());
        }
    }

    /**
     * Returns null when the fragment has no view. An id that is not found is stored as null, which
     * reads back as a miss, so it is looked up again on the next call.
     */
    public View findChildView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if ( view == null ) {
            View view2 = getView();
            if ( view2 == null ) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if ( hashMap != null ) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after the view is destroyed so that views from the old hierarchy
        // are not returned for a new one.
        clearViewCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Several events before a resume cause only one reload, because the flag is cleared once
        // loadData has started.
        if ( this.refreshNeeded ) {
            loadData();
            this.refreshNeeded = false;
        }
    }
}
