/*
 * An EditText with no behaviour of its own; it has only the inflation constructor, so it is
 * created from layout XML.
 */
package com.dradebex.hailiaosdk.sortlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 搜索输入框（通讯录、导入联系人界面的过滤框）
 */
public class ClearEditText extends EditText {

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
