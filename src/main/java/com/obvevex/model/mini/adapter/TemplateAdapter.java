/*
 * Shows templates as cards with a preview image, a name and a formatted like count, and loads an
 * animated preview when the template has one. The preview size lives in the static itemWidth and
 * itemHeight, which every adapter instance shares. The first holder measures its root view after
 * layout and sets the height to 16/9 of the width, and later holders and binds reuse those values.
 * Touches on the button area and clicks on the preview both report the template and its position
 * to clickListener.
 */
package com.obvevex.model.mini.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.rastermill.FrameSequenceDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.danceman.e1124.t3vmstudio.R;
import com.obvevex.model.mini.bean.TemplateBean;
import com.obvevex.model.mini.util.AppUtils;

import java.util.ArrayList;

public class TemplateAdapter extends RecyclerView.Adapter {

    /**
     * Stays 0 until a root view has been measured; a value of 0 is the cue to measure instead of
     * applying a size.
     */
    public static int itemWidth = 0;
    public static int itemHeight = 0;
    private Context context;
    private ArrayList<TemplateBean> templates = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Public as well as settable; while it is null, taps are ignored.
     */
    public OnTemplateClickListener clickListener;

    public TemplateAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void addTemplates(ArrayList<TemplateBean> templateList) {
        templates.addAll(templateList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final TemplateViewHolder tHolder = (TemplateViewHolder) holder;
        final TemplateBean template = templates.get(position);

        // A bind re-applies the size only when the preview's current height differs; if no width
        // is known yet, it measures after layout the same way the holder constructor does.
        if (tHolder.previewImage.getHeight() != itemHeight) {
            if (itemWidth > 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tHolder.previewImage.getLayoutParams();
                params.width = itemWidth;
                params.height = itemHeight;

                tHolder.previewImage.setLayoutParams(params);
            } else {
                tHolder.rootView.post(() -> {
                    itemWidth = tHolder.rootView.getWidth();
                    // Example: a root width of 540 gives a height of 540 * 16 / 9 = 960, and
                    // integer division drops any fraction.
                    itemHeight = itemWidth * 16 / 9;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tHolder.previewImage.getLayoutParams();
                    params.width = itemWidth;
                    params.height = itemHeight;

                    tHolder.previewImage.setLayoutParams(params);
                });
            }
        }

        final String dynamicUrl = template.getPreview().getDynamic();
        // A non-null dynamic URL is decoded through Glide as a FrameSequenceDrawable; otherwise
        // the static image URL is loaded.
        if (dynamicUrl != null) {
            Glide.with(context).as(FrameSequenceDrawable.class).load(dynamicUrl).into(tHolder.previewImage);
        } else {
            Glide.with(context).load(template.getPreview().getImage()).into(tHolder.previewImage);
        }
        tHolder.nameText.setText(template.getName());
        tHolder.likeText.setText(AppUtils.formatCount(template.getLikeRecord()));

        // Shrinks the button to 0.8 while pressed and restores it on release or cancel. The click
        // fires on every ACTION_UP.
        tHolder.buttonLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tHolder.buttonLayout.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        tHolder.buttonLayout.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        if (clickListener != null) {
                            clickListener.onTemplateClick(template, position);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        tHolder.buttonLayout.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        break;
                }
                // Returning true consumes the whole gesture, so the layout's own click handling
                // does not run and only this listener acts.
                return true;
            }
        });

        // Tapping the preview reports the same template and position as the button does.
        tHolder.previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onTemplateClick(template, position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TemplateViewHolder(inflater.inflate(R.layout.item_main_list, parent, false));
    }

    public void setOnTemplateClickListener(OnTemplateClickListener listener) {
        this.clickListener = listener;
    }

    public static class TemplateViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout buttonLayout;
        public ImageView previewImage;
        public TextView nameText;
        public TextView likeText;
        public View rootView;

        TemplateViewHolder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.home_item_img);
            nameText = itemView.findViewById(R.id.home_item_name);
            likeText = itemView.findViewById(R.id.home_item_love);
            buttonLayout = itemView.findViewById(R.id.home_item_btn_view);

            rootView = itemView.findViewById(R.id.item_view);

            // A holder created after the size is known applies it at once; otherwise the width is
            // read later by posting to the root view, because a freshly inflated view still has a
            // width of 0.
            if (itemWidth > 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
                params.width = itemWidth;
                params.height = itemHeight;

                previewImage.setLayoutParams(params);
            } else {
                rootView.post(() -> resizeItemView());
            }
        }

        /**
         * Writes the shared static size, so every later holder and bind, in any instance, uses
         * this measurement.
         */
        private void resizeItemView() {
            itemWidth = rootView.getWidth();
            itemHeight = itemWidth * 16 / 9;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;

            previewImage.setLayoutParams(params);
        }
    }

    /**
     * Receives the tapped template and the adapter position captured at bind time.
     */
    public interface OnTemplateClickListener {
        void onTemplateClick(TemplateBean template, int position);
    }
}
