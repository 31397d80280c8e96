/*
 * Holds a list row's title, checkbox, content, read-state image and date views for reuse.
 */
package com.rallevia.hremote.data;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

//UI变量临时参数类
public class ViewHolder {
    public TextView title = null;
    public CheckBox cb = null;
    public TextView content = null;
    public ImageView isRead = null;
    public TextView datetime = null;
}
