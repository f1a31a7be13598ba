package com.zendalin.improve.base.dialogs;

/**
 * 对话框的回调；打开对话框的界面实现它，对话框在 attach 时取得
 */
public interface BaseDialogListener {
}
