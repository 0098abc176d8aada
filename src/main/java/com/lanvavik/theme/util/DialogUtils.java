/*
 * Shows and dismisses dialogs without throwing: both skip a null dialog or one whose context is a
 * finishing activity, and swallow any Throwable raised.
 */
package com.lanvavik.theme.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class DialogUtils {
    public static void showDialog(Dialog dialog) {
        if (null == dialog) {
			return;
		}
        try {
            Context context = dialog.getContext();
            if (null != context && context instanceof Activity
                    && ((Activity) context).isFinishing()) {
                return;
            }
            // A dialog that is already showing is not shown again, so repeated calls have no extra
            // effect.
            if (null != dialog && dialog.isShowing()) {
                return;
            }
            dialog.show();
        } catch (Throwable e) {
        }
    }

    public static void dismissDialog(Dialog dialog) {
        if (null == dialog) {
			return;
		}
        try {
            Context context = dialog.getContext();
            // While the owning activity is finishing, dismiss is skipped as well, so the dialog is
            // left as it is.
            if (null != context && context instanceof Activity
                    && ((Activity) context).isFinishing()) {
                return;
            }
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Throwable e) {
        }
    }
}
