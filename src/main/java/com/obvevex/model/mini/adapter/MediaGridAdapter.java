/*
 * Binds a grid of square media thumbnails, itemSize pixels on each side, and marks the thumbnails
 * whose path appears among AppConfig.sources. selectedHolders maps a path to the holder that
 * currently shows it, so removeSelection and showSelection can toggle the mark without a rebind,
 * and onBindViewHolder keeps that map in step as holders are recycled. Clicks go to the listener
 * with the holder and its bound position, and setMediaList swaps the whole list.
 */
package com.obvevex.model.mini.adapter;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.danceman.e1124.t3vmstudio.R;
import com.obvevex.model.mini.base.AppConfig;
import com.obvevex.model.mini.bean.MediaBean;

import java.util.HashMap;
import java.util.List;

public class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.MediaViewHolder> {
    private Context context;
    private List<MediaBean> mediaList;
    private ContentResolver contentResolver;
    private RequestOptions requestOptions;
    private int itemSize;
    private OnMediaClickListener itemClickListener;
    /**
     * Maps a path to the bound holder whose mark is visible. There is at most one holder per path,
     * and a rebound holder is dropped from its old entry.
     */
    private HashMap<String, MediaViewHolder> selectedHolders = new HashMap<>();

    public MediaGridAdapter(Context context, List<MediaBean> mediaList, int itemSize) {
        this.context = context;
        this.mediaList = mediaList;
        this.contentResolver = context.getContentResolver();
        this.itemSize = itemSize;
        // Thumbnails bypass Glide's memory cache and keep only the decoded resource on disk.
        requestOptions = new RequestOptions().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    }
    public void setItemClickListener(OnMediaClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    /**
     * Hides the mark if a holder is bound to this path and forgets the path either way; an unknown
     * path does nothing.
     */
    public void removeSelection(String path) {
        MediaViewHolder v = selectedHolders.get(path);
        if (v != null) {
            v.signView.setVisibility(View.GONE);
        }
        selectedHolders.remove(path);
    }

    @Override
    public void onBindViewHolder(final MediaViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final MediaBean bean = mediaList.get(position);
        final String path = bean.getPath();

        // Holders are recycled, so the holder's old path is forgotten and the mark reset first,
        // then shown again only if some entry in AppConfig.sources has this exact path.
        selectedHolders.values().remove(holder);
        holder.signView.setVisibility(View.GONE);
        for (final Integer key : AppConfig.sources.keySet()) {
            if (AppConfig.sources.get(key).getPath().equals(path)) {
                selectedHolders.put(path, holder);
                holder.signView.setVisibility(View.VISIBLE);
                break;
            }
        }

        // From Android 10 the item is loaded by its content URI; on older versions it is loaded by
        // its file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Glide.with(context)
                    .load(bean.getContentUri())
                    .apply(requestOptions)
                    .into(holder.thumbnailView);
        } else {
            Glide.with(context)
                    .load(bean.getPath())
                    .apply(requestOptions)
                    .into(holder.thumbnailView);
        }

        // Forces each cell to itemSize by itemSize pixels.
        final AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemSize, itemSize);
        holder.itemView.setLayoutParams(params);
        // A new listener is set on every bind and captures this holder and position;
        // setItemClickListener must have been called before the user clicks, because
        // itemClickListener is not null-checked here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(holder, position);
            }
        });
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(context).inflate(R.layout.item_grid, parent, false);
        return new MediaViewHolder(itemView);
    }

    public static class MediaViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnailView;
        public TextView signView;

        MediaViewHolder(View itemView) {
            super(itemView);
            signView = itemView.findViewById(R.id.grid_sign);
            thumbnailView = itemView.findViewById(R.id.grid_video);
        }
    }

    /**
     * Marks the holder only when the path has no holder yet, so an existing entry is kept rather
     * than replaced.
     */
    public void showSelection(String path, MediaViewHolder holder) {
        if (!selectedHolders.containsKey(path)) {
            selectedHolders.put(path, holder);
            holder.signView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the list and rebinds every item; the marks are rebuilt from AppConfig.sources
     * during the rebind.
     */
    public void setMediaList(List<MediaBean> mediaList) {
        this.mediaList = mediaList;
        notifyDataSetChanged();
    }

    public interface OnMediaClickListener {
        void onItemClick(MediaViewHolder holder, int position);
    }

}
