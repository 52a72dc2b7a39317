package com.common.lib.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.danceman.e1124.t3vmstudio.R;
import com.obvevex.model.mini.bean.TemplateBean;

/**
 * Shows a template's preview image and name; the use button hands the template to the listener.
 */
public class TemplateDialog extends Dialog {
    private final ImageView imageView;
    private final TextView nameView;
    private TemplateBean template;

    public interface OnUseListener {
        void onUse(TemplateBean bean);
    }

    public TemplateDialog(Context context, OnUseListener listener) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_template);
        imageView = findViewById(R.id.template_image);
        nameView = findViewById(R.id.template_name);
        findViewById(R.id.template_use).setOnClickListener(v -> listener.onUse(template));
    }

    public void setTemplate(TemplateBean bean) {
        template = bean;
        nameView.setText(bean.getName());
        Glide.with(getContext()).load(bean.getPreview().getImage()).into(imageView);
    }
}
