/*
 * Shows stock rows in a list and narrows them by a piece of the drug name. The constructor keeps
 * the given list as the unfiltered source. getFilter builds a Filter: performFiltering reads that
 * source, and publishResults swaps the shown list, tells the listener and redraws. Filtering never
 * changes the source list, so an empty query brings every row back.
 */
package com.calrolix.android.vetdrug.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.calrolix.android.vetdrug.R;
import com.calrolix.android.vetdrug.base.CommonAdapter;
import com.calrolix.android.vetdrug.base.ViewHolder;
import com.calrolix.android.vetdrug.domain.StockBean;
import com.calrolix.android.vetdrug.interfaces.FilterListInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The drugs in stock (name, factory, spec, count); getFilter narrows them by name and hands the
 * rows shown to the filter listener.
 */
public class StockAdapter extends CommonAdapter<StockBean> implements Filterable {
    /**
     * This is the same list object the parent starts out showing, and every filter pass reads from
     * it, so adding to the caller's list after construction changes what later filters see.
     */
    private final List<StockBean> mOriginal;
    private FilterListInterface filterListener;

    public StockAdapter(Context context, List<StockBean> list) {
        super(context, list, R.layout.item_info_stock_out);
        mOriginal = list;
    }

    public void setFilterListener(FilterListInterface filterListener) {
        this.filterListener = filterListener;
    }

    @Override
    public void convert(ViewHolder holder, StockBean item) {
        TextView name = holder.getView(R.id.first);
        TextView factory = holder.getView(R.id.second);
        TextView format = holder.getView(R.id.third);
        TextView count = holder.getView(R.id.fourth_left);
        // The shared row layout has a fourth_right view that this list does not use, so it is
        // hidden on every bind, recycled rows included.
        holder.getView(R.id.fourth_right).setVisibility(View.GONE);
        name.setText(item.getName());
        factory.setText(item.getFactory());
        format.setText("规格:" + item.getFormat());
        // The stock count shown here is read from getCodes, not from getStocknum.
        count.setText("库存数量:" + item.getCodes());
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<StockBean> list;
                // Null or empty text returns the source list itself, not a copy.
                if (TextUtils.isEmpty(constraint)) {
                    list = mOriginal;
                } else {
                    list = new ArrayList<>();
                    for (StockBean bean : mOriginal) {
                        // This is a case-sensitive substring match on the name, and rows without a
                        // name never match; for the query "A", the name "ABC" matches and "abc"
                        // does not.
                        if (bean.getName() != null && bean.getName().contains(constraint)) {
                            list.add(bean);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = list;
                results.count = list.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // From here on the adapter shows the filtered list, and getCount and getItem
                // follow it because they read mDatas.
                mDatas = (List<StockBean>) results.values;
                // The listener is optional; without one the list still updates.
                if (filterListener != null) {
                    filterListener.onFilterCallBack(mDatas);
                }
                notifyDataSetChanged();
            }
        };
    }
}
