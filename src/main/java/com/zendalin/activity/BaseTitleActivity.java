/*
 * Base for screens with the shared title bar. Its two-argument onCreate sets the layout and looks
 * up the title views. It then routes left and right button clicks to onLeftBtnClick and
 * onRightBtnClick, and finally calls initView, initData and setListener in that order.
 */
package com.zendalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendalin.listener.IActivityEvent;
import com.zendalin.listener.ITitleLayoutEvent;

/**
 * ActionBar显示窗口的基类
 * 
 *
 */
public abstract class BaseTitleActivity extends BaseActivity implements
		ITitleLayoutEvent, IActivityEvent
{

	/**
	 * title相关组件
	 */
	protected TextView	      txt_title	         = null;
	protected ImageButton	  imgBtn_title_left	 = null;
	protected Button	      btn_title_right	 = null;
	/**
	 * Found by initTitleLayout but given no click listener in this class.
	 */
	protected ImageButton	  imgbtn_title_right	 = null;

	protected void onCreate(Bundle savedInstanceState, int layoutResID)
	{
		super.onCreate(savedInstanceState);
		setContentView(layoutResID);

		// Must run after setContentView and before setTitleLayoutListener, since the listeners are
		// attached to the views found here.
		initTitleLayout();

		setTitleLayoutListener();

		initView();

		initData();

		setListener();

	}

	/**
	 * 初始化title相关组件。
	 */
	protected void initTitleLayout()
	{
		txt_title = (TextView) findViewById(R.id.title_bar_title);
		imgBtn_title_left = (ImageButton) findViewById(R.id.title_bar_left_btn);
		btn_title_right = (Button) findViewById(R.id.title_bar_right_btn);
		imgbtn_title_right = (ImageButton) findViewById(R.id.title_bar_right_imgbtn);
	}


	/**
	 * 设置Title标题
	 * 
	 * @param title
	 *            Title位置显示的文字
	 */
	protected void setTitle(String title)
	{
		// Valid only once initTitleLayout has set txt_title.
		txt_title.setText(title);
	}


	/**
	 * 设置Title按钮事件
	 */
	protected void setTitleLayoutListener()
	{
		imgBtn_title_left.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onLeftBtnClick();
			}
		});
	   btn_title_right.setOnClickListener(new View.OnClickListener()
	   {

	    @Override
	    public void onClick(View v)
	    {
		    onRightBtnClick();
	    }
		});
	}
}
