/*
 * Binds a list of timeline entries to RecyclerView rows built from item_timeline. Each row gets
 * date, message and type text, plus a marker whose colour depends on the entry's status. The list
 * is held by reference and read at bind time, so the caller must call the notify methods after
 * changing it. Taps go to an optional listener, together with the row's current adapter position.
 */
package com.calrolix.android.vetdrug.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrolix.android.vetdrug.R;
import com.calrolix.android.vetdrug.interfaces.RecyclerItemClickListener;
import com.calrolix.android.vetdrug.ui.model.OrderStatus;
import com.calrolix.android.vetdrug.ui.model.Orientation;
import com.calrolix.android.vetdrug.ui.model.TimeLineModel;

import java.util.List;

/**
 * The trace events: time, place and kind, with a marker coloured by status.
 */
public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.TimeLineViewHolder> {
    /**
     * Read on every bind; a null list shows no rows.
     */
    private final List<TimeLineModel> mFeedList;
    private final Orientation mOrientation;
    private final boolean mWithLinePadding;
    private RecyclerItemClickListener listener;

    public TimeLineAdapter(List<TimeLineModel> feedList, Orientation orientation, boolean withLinePadding) {
        mFeedList = feedList;
        mOrientation = orientation;
        mWithLinePadding = withLinePadding;
    }

    public void setListener(RecyclerItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public TimeLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timeline, parent, false);
        return new TimeLineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TimeLineViewHolder holder, int position) {
        TimeLineModel model = mFeedList.get(position);
        holder.date.setText(model.getDate());
        // Visibility is set both ways on every bind because rows are recycled; otherwise a row
        // hidden for an entry without a date would stay hidden for the next entry.
        holder.date.setVisibility(model.getDate() == null ? View.GONE : View.VISIBLE);
        holder.message.setText(model.getMessage());
        holder.type.setText(model.getType());
        // INACTIVE entries get grey; every other status, null included, gets colorPrimary.
        int color = model.getStatus() == OrderStatus.INACTIVE ? R.color.grey : R.color.colorPrimary;
        holder.marker.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), color));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time rather than captured at bind time, so it
                    // stays correct after items move; during a layout change it can be
                    // RecyclerView.NO_POSITION (-1).
                    listener.onClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFeedList == null ? 0 : mFeedList.size();
    }

    static class TimeLineViewHolder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView message;
        final TextView type;
        final View marker;

        TimeLineViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.text_timeline_date);
            message = itemView.findViewById(R.id.text_timeline_title);
            type = itemView.findViewById(R.id.text_timeline_type);
            marker = itemView.findViewById(R.id.timeline_marker);
        }
    }
}
