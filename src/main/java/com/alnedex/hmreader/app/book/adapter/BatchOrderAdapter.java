/*
 * Shows the grid of batch-purchase scopes. The first item is selected at the start, and a single
 * selected position is kept. A scope of one chapter gets the one-chapter label, the last item gets
 * the rest-of-book label, and the others get an N-chapters label. A discount badge appears only
 * when the discount is in the range [0, 1).
 */
package com.alnedex.hmreader.app.book.adapter;

import android.content.Context;
import android.view.View;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ConfigInfo;
import com.alnedex.hmreader.common.adapter.BaseListAdapter;
import com.alnedex.hmreader.common.adapter.ViewHolder;
import com.alnedex.hmreader.common.base.HMApp;

import java.util.List;

public class BatchOrderAdapter extends BaseListAdapter<ConfigInfo.BatchOrderChapterScope> {

    private int selectedPosition = 0;

    public BatchOrderAdapter(Context context, List<ConfigInfo.BatchOrderChapterScope> list) {
        super(context, list, R.layout.item_grid_batch_order);
    }

    @Override
    public void convert(ViewHolder holder, ConfigInfo.BatchOrderChapterScope scope, int position) {
        View count = holder.getView(R.id.count);
        count.setSelected(position == selectedPosition);
        // A count of 1 takes precedence, so a one-chapter scope keeps that label even when it is
        // the last item.
        if (scope.count == 1) {
            holder.setTextResource(R.id.count, R.string.pay_buy_one_chapter);
        } else if (position == items.size() - 1) {
            holder.setText(R.id.count, HMApp.getApp().getString(R.string.pay_batch_rest_chapters, scope.count));
        } else {
            holder.setText(R.id.count, HMApp.getApp().getString(R.string.pay_batch_chapter, scope.count));
        }
        // The discount is shown multiplied by ten. For example, 0.8 reaches the format string as
        // 8.0. A value of 1 or more, or a negative one, hides the badge.
        if (scope.discount < 1 && scope.discount >= 0) {
            holder.setVisibility(R.id.discount, View.VISIBLE);
            holder.setText(R.id.discount, HMApp.getApp().getString(R.string.pay_batch_order_discount, scope.discount * 10));
        } else {
            holder.setVisibility(R.id.discount, View.GONE);
        }
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns null when the list is empty or the stored position falls outside it.
     */
    public ConfigInfo.BatchOrderChapterScope getSelectedScope() {
        if (!ListUtils.isEmpty(items) && selectedPosition >= 0 && selectedPosition < items.size()) {
            return items.get(selectedPosition);
        }
        return null;
    }
}
