/*
 * Shows agreement text taken from the "content" intent extra in a TextView, and closes when the
 * back button is pressed.
 */
package com.zendalin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**      
 * 关于协议的原界面
 * 
 */

public class AgreeActivity extends Activity
{
	String content;
	TextView tv_content;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			content = getIntent().getStringExtra("content");
		}
		catch (Exception e)
		{
		}
		setContentView(R.layout.activity_agree);

		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						finish();
					}
				});
		
		tv_content = (TextView) findViewById(R.id.tv_content);
		// If the extra is missing, content stays null and the view shows empty text.
		tv_content.setText(content);
	}


}
