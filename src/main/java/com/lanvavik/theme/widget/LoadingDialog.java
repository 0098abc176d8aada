package com.lanvavik.theme.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavik.theme.util.ResourceHelper;

public class LoadingDialog extends Dialog {

    private ResourceHelper resources;

    public LoadingDialog(Context context) {
        super(context, ResourceHelper.getInstance(context).getStyleId("dialog"));
        resources = ResourceHelper.getInstance(context);
        setContentView(resources.getLayoutId("loading_progress"));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setMessage(int resid) {
        TextView tv = (TextView) findViewById(resources.getViewId("content"));
        tv.setText(resid);
    }
}
