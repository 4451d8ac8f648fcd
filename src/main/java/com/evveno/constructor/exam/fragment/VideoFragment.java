/*
 * Shows a two-column grid of video files listed from two storage folders and opens a player for a
 * tapped item. initView requests the first folder listing and asks for the second only after the
 * first returns. It appends the second to the first and hands the combined list to the adapter. A
 * tap stores the item in clickModel, which playClickedVideo reads later in a posted task and then
 * clears.
 */
package com.evveno.constructor.exam.fragment;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evveno.constructor.exam.R;
import com.evveno.constructor.exam.ViewIds;
import com.evveno.constructor.exam.activity.SimplePlayer;
import com.evveno.constructor.exam.base.LazyFragment;
import com.evveno.constructor.exam.storage.oss.Callback;
import com.evveno.constructor.exam.storage.oss.FileItem;
import com.evveno.constructor.exam.storage.oss.OssManager;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;
import java.util.List;

public final class VideoFragment extends LazyFragment {
    /**
     * Set on each tap and reset to null once the posted play task runs.
     */
    private FileItem clickModel;
    private VideoAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topbar)).setTitle("视频课");
        mAdapter = new VideoAdapter();
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter, View view, int i) {
                clickModel = mAdapter.getItem(i);
                // the first four videos play directly
                if (i < 4) {
                    playClickedVideo();
                } else {
                    // Positions 4 and up call refresh instead, while clickModel keeps the tapped
                    // item.
                    refresh();
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.recycler_video);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        // This second lookup hits the cache and returns the same RecyclerView.
        RecyclerView recyclerView2 = (RecyclerView) findCachedView(ViewIds.recycler_video);
        recyclerView2.setAdapter(mAdapter);

        // load both folders, then show them together
        OssManager.getInstance().listFiles("video/二建/法规/", new Callback<List<FileItem>>() {
            @Override
            public final void onResult(final List<FileItem> lawVideos) {
                OssManager.getInstance().listFiles("video/二建/管理/", new Callback<List<FileItem>>() {
                    @Override
                    public final void onResult(List<FileItem> managementVideos) {
                        if (lawVideos == null || managementVideos == null) return; // a failed listing shows nothing
                        // Appends into the first listing's own list, so law videos come first and
                        // that list must accept additions.
                        lawVideos.addAll(managementVideos);
                        mAdapter.setList(lawVideos);
                    }
                });
            }
        });

    }

    @Override
    protected void playClickedVideo() {
        super.playClickedVideo();
        ((QMUITopBarLayout) findCachedView(ViewIds.topbar)).post(new Runnable() {
            @Override
            public final void run() {
                if (clickModel != null) {
                    // The player gets a signed URL built from the item's storage key rather than
                    // the key itself.
                    String url = OssManager.getInstance().getSignedUrl(clickModel.getKey());
                    SimplePlayer.Companion.launch(context, clickModel.getName(), url);
                }
                clickModel = null;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the cache here keeps later lookups from returning views of the destroyed
        // hierarchy.
        clearViewCache();
    }

    private HashMap viewCache;

    public void clearViewCache() {
        if (viewCache != null)
            viewCache.clear();
    }

    /**
     * Returns the cached view for id, and on a miss looks it up in the fragment's root view.
     * Before the root view exists it returns null and caches nothing.
     */
    public View findCachedView(int id) {
        if (viewCache == null)
            viewCache = new HashMap();
        View view = (View) viewCache.get(id);

        if (view == null) {
            View view2 = getView();
            if (view2 == null)
                return null;
            view = view2.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    private static final class VideoAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<FileItem, BaseViewHolder> {
        public VideoAdapter() {
            super(R.layout.item_video, null);
        }

        @Override
        protected void convert(BaseViewHolder holder, FileItem item) {
            String fileName = item.getName();
            // replace removes every ".flv" occurrence, so "intro.flv" shows as "intro".
            holder.setText(R.id.tv_item, fileName.replace(".flv", ""));
        }
    }
}
