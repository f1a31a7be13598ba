/*
 * Builds a themed Dialog from a content view. The Builder collects a title, a title icon, a layout
 * and cancel flags, and create() writes the title and icon into views the layout must contain
 * before applying everything to a new RawDialog. Subclass builders call create() first and then
 * fill in their own views, so the content view has to be set before create() runs.
 */
package com.zendalin.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendalin.activity.R;

public class RawDialog extends Dialog{

	public RawDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public RawDialog(Context context, int theme) {
		super(context, theme);
	}

	public RawDialog(Context context) {
		super(context);
	}
	
	public interface OnPositiveButtonClickListener {
		void onClick(String text);
	}
	
	
	/**
	 * 相当于是Dialog的接口，具体的Dialog继承于该类
	 *
	 */
	public static class Builder {
		/**
		 * Zero sentinels: a size or resource id equal to these means "not set", so the setters and
		 * create() skip it.
		 */
		protected final static  float UNDEFINE_SIZE = 0f;
		protected final static int DRAWABLE_WIDTH = 35;
		protected final static int DRAWABLE_HEIGHT= 35;
		protected final static int UNDEFINE_ID= 0;

		private Context context = null;
		private String title = null;
		private int titleIconId = UNDEFINE_ID;
		private View contentView = null;

		private boolean cancelable = true;
		private boolean cancelableOnTouchOut = true;

		public Builder(Context context) {
			this.context = context;
		}

		public View getContentView() {
			return contentView;
		}
		public Context getContext(){
			return context;
		}

		public Builder setTitle(int titleId) {
			// Passing UNDEFINE_ID (0) leaves any earlier title in place instead of clearing it.
			if(titleId != UNDEFINE_ID){
				this.title = (String) context.getText(titleId);
			}
			return this;
		}
		
		public Builder setTitle(String title){
			this.title = title;
			return this;
		}

		public Builder setTitleIconId(int titleIconId){
			if(titleIconId != UNDEFINE_ID){
				this.titleIconId = titleIconId;
			}
			return this;
		}

		public Builder setContentView(int viewId) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the view stays detached until create() hands it to the
			// dialog.
			this.contentView = inflater.inflate(viewId, null);
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}
		
		/**
		 * 设置点击对话框外部时是否取消对话框
		 * 
		 * @return
		 */
		public Builder setCanceledOnTouchOutside(boolean flag){
			this.cancelableOnTouchOut = flag;
			return this;
		}

		public RawDialog create() {
			RawDialog dialog = new RawDialog(context, R.style.Dialog);

			//弹出标题名称与图标
			if(contentView != null){
				if (title != null) {
					((TextView) contentView.findViewById(R.id.dialog_title_txt)).setText(title);
				}

				if (titleIconId != UNDEFINE_ID) {
					Drawable drawable = context.getResources().getDrawable(titleIconId);
					ImageView titleIcon = ((ImageView)contentView.findViewById(R.id.dialog_title_ic));
					titleIcon.setImageDrawable(drawable);
				}
			}

			dialog.setContentView(contentView);
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(cancelableOnTouchOut);
			return dialog;
		}
	}
}
