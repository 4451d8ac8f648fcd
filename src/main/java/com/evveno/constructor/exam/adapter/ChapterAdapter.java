/*
 * Binds each chapter row, showing the chapter's title, progress and accuracy as text.
 */
package com.evveno.constructor.exam.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evveno.constructor.exam.R;
import com.evveno.constructor.exam.entity.ChapterModel;

public final class ChapterAdapter extends BaseQuickAdapter<ChapterModel, BaseViewHolder> {
    public ChapterAdapter() {
        super(R.layout.item_chapter, null);
    }

    /**
     * @param  holder     A fully initialized helper.
     * @param  item       The item that needs to be displayed.
     */
    @Override
    protected void convert(BaseViewHolder holder, ChapterModel item) {
        holder.setText(R.id.tv_item1, item.getTitle());
        holder.setText(R.id.tv_item2, item.getProgress());
        holder.setText(R.id.tv_item3, item.getAccuracy());
        // The second image shows on every row but the last: with three chapters, indexes 0 and 1
        // show it and index 2 hides it.
        holder.setVisible(R.id.iv_item2, getItemPosition(item) != getItemCount() - 1);
    }
}
