/*
 * Shows the menu rows, where each data item is a drawable resource id drawn next to a fixed label.
 */
package com.evveno.constructor.exam.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evveno.constructor.exam.R;

import java.util.List;

public class MineMenuAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    /** The rows' words, in the order of MineFragment's icons. */
    private static final String[] WORDS = {"个人中心", "意见反馈", "关于我们", "隐私政策", "用户协议", "个性化推荐"};

    public MineMenuAdapter(List<Integer> data) {
        super(R.layout.login_item_mine, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        helper.setImageResource(R.id.iv_item, item);
        // The label is picked by the item's index in the data, so the list may hold at most six
        // icons, in WORDS order.
        helper.setText(R.id.tv_item, WORDS[getItemPosition(item)]);
    }

    /**
     * Replaces the icon on the given row and keeps that row's label.
     */
    public void setIcon(int position, int icon) {
        setData(position, icon);
    }
}
