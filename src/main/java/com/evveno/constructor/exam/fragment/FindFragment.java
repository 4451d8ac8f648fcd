/*
 * Shows a list of FindModel items filtered by a radio group, and opens a tapped item in
 * WebActivity with its title and content. lazyLoad sets the top bar title, creates the adapter,
 * wires the item click, sets a vertical layout and loads the list with the recommend button's text
 * as the query. Checking another button in the group reloads the list through
 * QuestionDao.getInformation, using that button's text. Views come from findChildView, which
 * caches lookups by id until onDestroyView clears the cache.
 */
package com.evveno.constructor.exam.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evveno.constructor.exam.R;
import com.evveno.constructor.exam.ViewIds;
import com.evveno.constructor.exam.activity.WebActivity;
import com.evveno.constructor.exam.base.BaseFragment;
import com.evveno.constructor.exam.entity.FindModel;
import com.evveno.constructor.exam.storage.QuestionDao;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class FindFragment extends BaseFragment {
    /**
     * Set in lazyLoad. Reading it through getAdapter before then throws.
     */
    private FindAdapter adapter;
    /**
     * Maps a view id to the view found under getView(), and findChildView fills it.
     */
    private HashMap viewCache;

    /**
     * Accessor used by the listeners. It throws UninitializedPropertyAccessException naming
     * mAdapter while adapter is still null, so a listener fired before lazyLoad fails with that
     * exception.
     */
    public static final FindAdapter getAdapter(FindFragment findFragment) {
        FindAdapter findAdapter = findFragment.adapter;
        if ( findAdapter != null ) {
            return findAdapter;
        }

        Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
        throw null;
    }

    /**
     * Returns the context captured in BaseFragment.onCreateView.
     */
    public static final Context getActivityContext(FindFragment findFragment) {
        return findFragment.context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find;
    }

    @Override
    protected void lazyLoad() {
        ((QMUITopBarLayout) findChildView(ViewIds.topbar)).setTitle("发现");
        this.adapter = new FindAdapter();
        FindAdapter findAdapter = this.adapter;
        // adapter was assigned on the line above, so this branch is always taken.
        if ( findAdapter != null ) {
            findAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public final void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> baseAdapter, View view, final int i) {
                    Intrinsics.checkNotNullParameter(baseAdapter, "<anonymous parameter 0>");
                    Intrinsics.checkNotNullParameter(view, "<anonymous parameter 1>");
                    // Position i indexes the adapter's current list, which the radio group may
                    // have replaced.
                    FindModel model = FindFragment.getAdapter(FindFragment.this).getItem(i);
                    WebActivity.Companion.start(FindFragment.getActivityContext(FindFragment.this), model.getTitle(), model.getContent());
                }
            });
            RecyclerView recyclerView = (RecyclerView) findChildView(ViewIds.recycler_find);
            Intrinsics.checkNotNullExpressionValue(recyclerView, "recycler_find");
            // A LinearLayoutManager with no orientation argument gives a vertical list.
            recyclerView.setLayoutManager(new LinearLayoutManager(FindFragment.this.context));
            RecyclerView recyclerView2 = (RecyclerView) findChildView(ViewIds.recycler_find);
            Intrinsics.checkNotNullExpressionValue(recyclerView2, "recycler_find");
            FindAdapter findAdapter2 = this.adapter;
            if ( findAdapter2 != null ) {
                recyclerView2.setAdapter(findAdapter2);
                com.chad.library.adapter.base.BaseQuickAdapter baseAdapter = this.adapter;
                if ( baseAdapter == null ) {
                    Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
                    throw null;
                } else {
                    RadioButton radioButton = (RadioButton) findChildView(ViewIds.rb_recommend);
                    Intrinsics.checkNotNullExpressionValue(radioButton, "rb_recommend");
                    // The first list uses the recommend button's visible text as the query, which
                    // is the same query that a later check of that button sends.
                    baseAdapter.setList(QuestionDao.getInformation(radioButton.getText().toString()));
                    ((RadioGroup) findChildView(ViewIds.rg_find)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                            RadioButton radioButton;
                            com.chad.library.adapter.base.BaseQuickAdapter adapter;
                            String tag;
                            // Only the three known button ids are handled. Any other id returns
                            // without touching the list.
                            switch ( checkedId ) {
                                case R.id.rb_guide:
                                    adapter = FindFragment.getAdapter(FindFragment.this);
                                    radioButton = (RadioButton) FindFragment.this.findChildView(ViewIds.rb_guide);
                                    tag = "rb_guide";
                                    break;
                                case R.id.rb_recommend:
                                    adapter = FindFragment.getAdapter(FindFragment.this);
                                    radioButton = (RadioButton) FindFragment.this.findChildView(ViewIds.rb_recommend);
                                    tag = "rb_recommend";
                                    break;
                                case R.id.rb_trends:
                                    adapter = FindFragment.getAdapter(FindFragment.this);
                                    radioButton = (RadioButton) FindFragment.this.findChildView(ViewIds.rb_trends);
                                    tag = "rb_trends";
                                    break;
                                default:
                                    return;
                            }
                            Intrinsics.checkNotNullExpressionValue(radioButton, tag);
                            // The checked button's displayed text is the query string, so changing
                            // a button's text in the layout changes which records load.
                            adapter.setList(QuestionDao.getInformation(radioButton.getText().toString()));
                        }
                    });
                    return;
                }


            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
                throw null;
            }

        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
            throw null;
        }
    }

    /**
     * Binds each FindModel to item_find. The list starts empty (null data) until setList is
     * called.
     */
    private static final class FindAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<FindModel, BaseViewHolder> {

        public FindAdapter() {
            super(R.layout.item_find, null);
        }

        @Override
        protected void convert(BaseViewHolder holder, FindModel item) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            Intrinsics.checkNotNullParameter(item, "item");
            CharSequence cover = item.getCover();
            // A null or empty cover shows the bundled placeholder image. Otherwise Glide loads the
            // cover into the item's image view.
            boolean noCover = cover == null || cover.length() == 0;
            if (!noCover) {
                Intrinsics.checkNotNullExpressionValue(com.bumptech.glide.Glide.with(getContext()).load(item.getCover())
                        .into((ImageView) holder.getView(R.id.qiv2_item)),
                        "Glide.with(context).load\u2026.getView(R.id.qiv2_item))");
            } else {
                holder.setImageResource(R.id.qiv2_item, R.mipmap.ic_find_item);
            }
            holder.setText(R.id.tv_item1, item.getTitle());
            CharSequence time = item.getTime();
            // When time is null or empty, the second line shows only the type. Otherwise it shows
            // type, four spaces, then time: for example type "A" and time "B" give "A    B".
            holder.setText(R.id.tv_item2, time == null || time.length() == 0 ? item.getType() : item.getType() + "    " + item.getTime());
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
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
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
}
