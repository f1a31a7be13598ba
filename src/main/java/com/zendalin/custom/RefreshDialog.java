/*
 * Builds a message dialog on top of the parent builder. create() lets the parent build the dialog
 * and fill the title, then fills the layout's dialog_msg text as HTML, shows or hides its
 * dialog_icon image and can enlarge the text. A content view holding dialog_msg must be set before
 * create(), because its views are looked up and used directly.
 */
package com.zendalin.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendalin.activity.R;

public class RefreshDialog extends CustomDialog {

	public RefreshDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public RefreshDialog(Context context, int theme) {
		super(context, theme);
	}

	public RefreshDialog(Context context) {
		super(context);
	}

	/**
	 * 相当于是Dialog接口，个性Dialog继承于该类
	 *
	 */
	public static class Builder extends CustomDialog.Builder {
		private String message = null;
		/**
		 * These default to UNDEFINE_ID and UNDEFINE_SIZE, meaning no icon and the layout's own
		 * text size.
		 */
		private int messageIconId = UNDEFINE_ID;
		private float textSize = UNDEFINE_SIZE;

		public Builder(Context context) {
			super(context);
		}

		public Builder setMessage(int messageId) {
			this.message = (String) getContext().getText(messageId);
			return this;
		}

		/**
		 * 必不可少的设置
		 * @Description 设置弹出框的文本内容
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 如果传递参数为 {@link UNDEFINE_ID}，默认为没有任何图标
		 * @Description 设置弹出框之前的图标显示
		 * @param messageIconId
		 * @return
		 */
		public Builder setMessageIconId(int messageIconId){
			this.messageIconId = messageIconId;
			return this;
		}
		
		/**
		 * 设置组件为大字体样式
		 * @return
		 */
		public Builder setBigTextSize(){
			// create() reads this as 15 sp; any value other than UNDEFINE_SIZE (0) overrides the
			// layout's size.
			this.textSize = 15;
			return this;
		}

		/**
		 * 必不可少的设置
		 * @Description 利用前面的基本配置类创建Dialog
		 * @return
		 */
		@Override
		public RawDialog create() {
			RawDialog dialog = super.create();
			View contentView = getContentView();

			//设置文本内容
			TextView tv_message = ((TextView)contentView.findViewById(R.id.dialog_msg));

			if (message != null) {
				// The message is parsed as HTML, so tags such as <b> are rendered and a literal
				// '<' must be escaped.
				tv_message.setText(Html.fromHtml(message));
				tv_message.setVisibility(View.VISIBLE);
				
				//设置文本对应的图标
				ImageView iv_message = (ImageView) contentView.findViewById(R.id.dialog_icon);
				// The icon is only handled when there is a message; with no message the whole text
				// view is hidden and the icon keeps its layout state.
				if (messageIconId != UNDEFINE_ID) {
					iv_message.setImageResource(messageIconId);
					iv_message.setVisibility(View.VISIBLE);
				}else{
					iv_message.setVisibility(View.GONE);
				}
				
				//设置大字体样式
				if(textSize!=UNDEFINE_SIZE){
					tv_message.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
				}
			}else{
				tv_message.setVisibility(View.GONE);
			}

			dialog.setContentView(contentView);
			
			return dialog;
		}
	}
}
