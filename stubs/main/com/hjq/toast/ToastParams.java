/*
 * Stands in for com.hjq.toast.ToastParams (Toaster library, not served): the text and style of one toast.
 */
package com.hjq.toast;

import com.hjq.toast.style.CustomToastStyle;

public class ToastParams {
    public CharSequence text;
    public CustomToastStyle style;
}
