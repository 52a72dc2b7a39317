/*
 * Lists the numbered slots of a video list and shows each slot as filled or empty, depending on
 * whether AppConfig.sources has an entry at its position. Filled slots show the source thumbnail
 * with a white border, a mask, a white number and a clear button; empty slots show a placeholder
 * with a red border and a black number. setThumbnail updates a bound slot in place when a source
 * is chosen. The clear button resets the slot's look and hands the slot to OnVideoClickListener.
 */
package com.obvevex.model.mini.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.danceman.e1124.t3vmstudio.R;
import com.obvevex.model.mini.base.AppConfig;
import com.obvevex.model.mini.bean.VideoBean;

import java.util.HashMap;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<VideoBean> videoList;
    private LayoutInflater inflater;
    private RequestOptions requestOptions;
    private OnVideoClickListener videoClickListener;

    /**
     * Maps a position to the holder bound there, so setThumbnail can update a slot without a
     * rebind. A holder bound to a new position leaves its old one.
     */
    private HashMap<Integer, VideoViewHolder> selectedHolders = new HashMap<>();

    public VideoListAdapter(Context context, List<VideoBean> videoList) {
        this.context = context;
        this.videoList = videoList;
        inflater = LayoutInflater.from(context);
        // Thumbnails are neither held in memory nor cached on disk, so each load reads the URI
        // again.
        requestOptions = new RequestOptions().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    @SuppressLint({"SetTextI18n", "ResourceAsColor"})
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        final VideoViewHolder holder = (VideoViewHolder) viewHolder;
        // Removing the holder from any older position first keeps one entry per holder, so
        // setThumbnail never updates a holder that now shows another slot.
        this.selectedHolders.values().remove(holder);
        this.selectedHolders.put(position, holder);
        // Slots are numbered from 1: position 0 shows 1 and position 4 shows 5.
        holder.numberText.setText("" + (position + 1));

        // Sources are looked up by the slot's adapter position.
        if (AppConfig.sources.containsKey(position)) {
            final Uri uri = AppConfig.sources.get(position).getUri();
            Glide.with(context).load(uri).apply(requestOptions).into(holder.thumbnailView);

            holder.clearButton.setVisibility(View.VISIBLE);
            holder.borderView.setBackgroundResource(R.drawable.white_border);
            holder.maskView.setVisibility(View.VISIBLE);

            // Context.getColor requires API level 23 or later.
            holder.numberText.setTextColor(context.getColor(R.color.white));
        } else {
            holder.thumbnailView.setImageResource(R.drawable.white_bg_2);
            holder.borderView.setBackgroundResource(R.drawable.red_border);

            holder.clearButton.setVisibility(View.GONE);
            holder.maskView.setVisibility(View.GONE);
            holder.numberText.setTextColor(context.getColor(R.color.black));
        }

        // Clearing resets the slot to the empty look only when a listener is set, then passes on
        // the holder and the position captured at this bind. This adapter does not remove the
        // entry from AppConfig.sources, so a later rebind shows the slot as filled again unless
        // the listener removes that entry.
        holder.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoClickListener != null) {
                    holder.thumbnailView.setImageResource(R.drawable.white_bg_2);
                    holder.borderView.setBackgroundResource(R.drawable.red_border);
                    holder.clearButton.setVisibility(View.GONE);
                    holder.maskView.setVisibility(View.GONE);
                    holder.numberText.setTextColor(context.getColor(R.color.black));
                    videoClickListener.onVideoSelect(viewHolder, position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(inflater.inflate(R.layout.item_files_list, parent, false));
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        this.videoClickListener = listener;
    }

    /**
     * Shows a newly chosen source in a slot in place. If no holder is bound at that position,
     * nothing happens; the slot shows the source when it is bound.
     */
    public void setThumbnail(int position, Uri uri) {
        VideoViewHolder holder = selectedHolders.get(position);
        if (holder != null) {
            Glide.with(context).load(uri).apply(requestOptions).into(holder.thumbnailView);
            holder.clearButton.setVisibility(View.VISIBLE);
            holder.borderView.setBackgroundResource(R.drawable.white_border);

            holder.maskView.setVisibility(View.VISIBLE);
            holder.numberText.setTextColor(context.getColor(R.color.white));
        }
    }

    /**
     * Holds the slot's thumbnail, border, mask, clear button and number views.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnailView;
        public ImageView borderView;
        public ImageView clearButton;
        public TextView numberText;
        public ImageView maskView;

        VideoViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.files_list_img);
            borderView = itemView.findViewById(R.id.files_list_border);
            clearButton = itemView.findViewById(R.id.files_list_clear);
            numberText = itemView.findViewById(R.id.files_list_num);
            maskView = itemView.findViewById(R.id.files_list_mask);
        }
    }

    /**
     * Called after a slot's clear button resets it, with the bound holder and its position from
     * bind time.
     */
    public interface OnVideoClickListener {
        void onVideoSelect(RecyclerView.ViewHolder holder, int position);
    }

}
