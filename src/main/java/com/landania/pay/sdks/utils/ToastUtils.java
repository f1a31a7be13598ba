package com.landania.pay.sdks.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {
	
	/**
	 * One Toast is shared by all calls and is built with the application context of the first
	 * context passed. Each show replaces its view with a new TextView.
	 */
	private static Toast toast;

   /**
    * Posts to the main looper, so it may be called from any thread. The shared toast is touched
    * only inside the posted run.
    */
   public static void show(final Context context,final Object name) {
		//在主线程中显示toast
		new Handler(context.getMainLooper()).post(new Runnable() {
			public void run() {
				if (toast == null) {
					toast = new Toast(context.getApplicationContext());
				}
				//控制toast显示的位置
				toast.setGravity(Gravity.CENTER, 0, 0);
				
				//自定义toast的组成部分，TextView
				TextView tv = new TextView(context);
				
				//设置TextView显示的文本内容
				
				if(name instanceof String){
					tv.setText((CharSequence) name);
		        }
		        // An Integer is treated as a string resource id. Any other type shows an empty
		        // text.
		        if(name instanceof Integer){
		        	tv.setText((Integer) name);
		        }
				
				//设置文本字体大小
				tv.setTextSize(18);
				//设置文本颜色
				tv.setTextColor(Color.WHITE);
				
				tv.setPadding(10, 10, 10, 10);
				
				//设置文本框的背景
				tv.setBackgroundResource(context.getResources().getIdentifier("cmbc_toast_bg", "drawable", context.getPackageName()));
				
				//设置toast显示的内容是一个文本框
				toast.setView(tv);
				//设置toast显示的时长，可为Toast.LENGTH_LONG
				toast.setDuration(Toast.LENGTH_SHORT);
				
				//显示toast
				toast.show();
			}
		});
	}
   
   //关闭Toast
	public static void close(){
		//调用Toast对象的cancel()方法来立即关闭toast显示
		if(toast != null){
			// Unlike show, this is not posted, so cancel runs on the caller's thread.
			toast.cancel();
		}
	}
	
	/**
	 * Only null counts as an error. It returns true after posting the server-error toast.
	 */
	public static boolean checkJsonError(Context context, Object obj){
		if(obj == null){
			ToastUtils.show(context, "服务器错误，请稍后重试");
			return true;
		}else{
		    return false;
		}
	}	 
}
