package com.lanvavik.theme.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.theme.util.ResourceHelper;

/**
 * A dialog with an icon, a title, a summary and one or two buttons.
 */
public class ActionDialog extends Dialog implements View.OnClickListener {
    public interface OnActionListener {
        /**
         * @param viewId the id of the button tapped: btn_left or btn_right.
         */
        void onAction(int viewId);
    }

    private OnActionListener listener;

    /**
     * @param rightTextId the right button's text, or 0 for no right button.
     */
    public ActionDialog(Context context, int iconId, String title, String summary, int leftTextId,
            int rightTextId) {
        super(context, ResourceHelper.getInstance(context).getStyleId("dialog"));
        ResourceHelper resources = ResourceHelper.getInstance(context);
        setContentView(resources.getLayoutId("action_dialog"));
        ((ImageView) findViewById(resources.getViewId("icon"))).setImageResource(iconId);
        ((TextView) findViewById(resources.getViewId("title"))).setText(title);
        ((TextView) findViewById(resources.getViewId("summary"))).setText(summary);
        Button left = (Button) findViewById(resources.getViewId("btn_left"));
        left.setText(leftTextId);
        left.setOnClickListener(this);
        Button right = (Button) findViewById(resources.getViewId("btn_right"));
        if (rightTextId == 0) {
            right.setVisibility(View.GONE);
        } else {
            right.setText(rightTextId);
            right.setOnClickListener(this);
        }
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onAction(v.getId());
        }
    }
}
