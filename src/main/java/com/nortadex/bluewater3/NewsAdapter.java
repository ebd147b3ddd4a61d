/*
 * Binds NewsData items to news_item rows: each bind reads the item at its position from the list
 * passed to the constructor, fills the title, brief, date, like and pocket labels, and starts a
 * Glide load of the poster. The adapter keeps that list by reference and never copies it, so a
 * caller that changes the list in place must then call a notify method such as changedNews. A row
 * click reads the item at the holder's current position and hands it to the listener set through
 * setOnItemClickListener.
 */
package com.nortadex.bluewater3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.Date;
import java.util.List;

/**
 * Rows are read from the list it is given on every bind, so the adapter shows whatever that
 * list holds when the rows bind.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    /**
     * Shared with the caller: PocketFragment clears and refills this same list object.
     */
    private List<NewsData> newsList;
    /**
     * May stay null, and clicks are then ignored.
     */
    private OnItemClickListener mOnItemClickListener;

    public NewsAdapter(List<NewsData> _newsList) {
        newsList = _newsList;
    }

    public interface OnItemClickListener {
        void OnNewsItemClick(NewsData data);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Redraws the row of the item with this newsid; an id not in the list changes nothing.
     */
    public void changedNews(int newsid) {
        // Every index holding this id is notified, so duplicates of one id all redraw.
        for (int i = 0; i < newsList.size(); i++) {
            if (newsList.get(i).newsid == newsid) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * An inner class, so the click handler reads the adapter's list and listener when the click
     * happens, not when the holder was made.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder {
        public final ImageView poster;
        public final TextView title;
        public final TextView brief;
        public final TextView time;
        public final TextView like;
        public final TextView pocket;

        public NewsViewHolder(@NonNull View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.news_poster);
            title = itemView.findViewById(R.id.news_title);
            brief = itemView.findViewById(R.id.news_brief);
            time = itemView.findViewById(R.id.news_time);
            like = itemView.findViewById(R.id.news_like);
            pocket = itemView.findViewById(R.id.news_pocket);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.OnNewsItemClick(newsList.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsViewHolder holder, int position) {
        NewsData data = newsList.get(position);
        Context context = holder.itemView.getContext();
        holder.title.setText(data.title);
        holder.brief.setText(data.brief);
        // timestamp is in seconds
        holder.time.setText(Constants.newsDateFormat.format(new Date(data.timestamp * 1000L)));
        // The chosen format string takes the count as its argument, so the label shows both the
        // state and the number.
        holder.like.setText(String.format(context.getString(data.liked ? R.string.news_liked : R.string.news_like), data.cntLike));
        holder.pocket.setText(String.format(context.getString(data.pocketed ? R.string.news_pocketed : R.string.news_pocket), data.cntPocket));
        // A load into a recycled ImageView replaces any request still pending from the row it
        // showed before.
        Glide.with(holder.itemView)
                .load(String.format(Constants.SERVICE_NEWS_IMG, MainGlobal.INSTANCE.getServerHost(), data.poster))
                .into(holder.poster);
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }
}
