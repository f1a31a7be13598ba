/*
 * A themed list dialog that chooses a full-screen or compact layout in onCreate, then finds the
 * back button, list and search bar in initView. Values stored before the first show (isShowQuick,
 * section, goBackListener) are read there once. Methods that touch quickBar or listView directly
 * need onCreate to have run first. The adapter is attached only in shwoDialog and
 * notifyDataSetChanged, and dismiss calls the refresh callback before the dialog closes.
 */
package com.zendalin.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.activity.deal.RefreshViewInterface;

import java.util.List;

public class CustomListDialog extends Dialog  {
	public Context context;
	/**
	 * 全屏List对话框,小列表
	 */
	public boolean isFullScreen = false;
	public boolean isShowQuick =false;
	/**
	 * 返回按钮
	 */
	public ImageButton goBack;
	
	public View.OnClickListener goBackListener;
	
	/**
	 * 标题栏
	 */
	public TextView title;
	
	/**
	 * 列表
	 */
	public ListView listView;
	
	String[] section = null;
	
	public SearchBar quickBar ;
	
	/**
	 * 适配器
	 */
	public BaseAdapter adapter;
	
	/**
	 * 标题
	 */
	public String titleText;
	
	public RefreshViewInterface refreshListener;
	
	/**
	 * This constructor leaves isFullScreen false, so the compact layout is used, and the listener
	 * is called on every dismiss.
	 */
	public CustomListDialog(Context context,RefreshViewInterface refreshListener) {
		super(context, R.style.Dialog);
		this.context =context;
		this.refreshListener =refreshListener;// 加入刷新监听接口
	}

	/**
	 * No refresh listener is set here, so dismiss skips the refresh call.
	 */
	public CustomListDialog(Context context,boolean isFullScreen) {
		super(context, R.style.Dialog);
		this.isFullScreen=isFullScreen;
		this.context =context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(isFullScreen){
			setContentView(R.layout.custom_simple_dialog);
		}else{
			setContentView(R.layout.custom_simple_dialog2);
		}
		initView();
	}
	
	/**
	 * The array is only stored until initView applies it; once the views exist,
	 * setSearchBarSection2 applies a section directly.
	 */
	public void setSearchBarSection(String[] section){
	    	this.section = section;
	    }
	 public void setSearchBarSection2(String[] section){
		 quickBar.setSection(section);
		    }
	private void initView(){
		goBack = (ImageButton)findViewById(R.id.custom_simple_dialog_goback);
		listView = (ListView)findViewById(R.id.custom_simple_dialog_list);
		quickBar = (SearchBar)findViewById(R.id.custom_simple_dialog_searchbar);
		if(isShowQuick){
			quickBar.setVisibility(View.VISIBLE);
		}
		if(section != null){
			quickBar.setSection(section);
		}
		// The default is created only when no listener was set before onCreate. It closes through
		// the overridden dismiss, so the refresh callback still runs.
		if (goBackListener == null) goBackListener= new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 返回
				CustomListDialog.this.dismiss();
			}
		};
		
		goBack.setOnClickListener(goBackListener);
		setListAnimation();
	}
	public void setIsShowQuickBar(boolean isShow) {
		if (isShow) {
			quickBar.setVisibility(View.VISIBLE);
		} else {
			quickBar.setVisibility(View.GONE);
		}
		quickBar.setIsUseDialog(isShow);
	}
	public void setQuickBarData(List<java.lang.String> dataList) {
		quickBar.setVisibility(View.VISIBLE);
		quickBar.setListView(context, listView, dataList);
	}
	
	/**
	 * 重写返回监听器
	 * @param goBackListener
	 */
	public void setGoBackListener(View.OnClickListener goBackListener ){
		this.goBackListener = goBackListener;
	}
	/**
	 * 设置列表适配器
	 * @param adapter
	 */
	public void setListAdapter(BaseAdapter adapter){
		// The adapter is not attached here; it reaches the list only in shwoDialog or
		// notifyDataSetChanged.
		this.adapter = adapter;
		if(quickBar != null){
			quickBar.removeWindow();
		}
	}

	/**
	 * 显示Dialog(要设置列表适配器)
	 */
	public void shwoDialog(){
		// show runs first so that onCreate has created listView and goBack before they are used.
		// Rebinding goBack also applies a listener set after creation.
		super.show();
		listView.setAdapter(adapter);
		goBack.setOnClickListener(goBackListener);
	}
	
	public void notifyDataSetChanged(){
		listView.setAdapter(adapter);
		goBack.setOnClickListener(goBackListener);
		quickBar.removeWindow();
		quickBar.isFirst = true;
		setListAnimation();
	}
	
	/**
	 * 重写关闭列表
	 */
	@Override
	public void dismiss() {
		// The refresh runs before super.dismiss, while the dialog is still showing.
		if (refreshListener != null) {
			refreshListener.setRefreshData();// 调用刷新
		}
		if (quickBar != null) {
			quickBar.removeDialogView();
		}
		super.dismiss();
	}
	
	public void setListAnimation(){
		// The constructor argument true makes both animations share one interpolator.
		AnimationSet set = new AnimationSet(true);
		//透明变化
		Animation animation= new AlphaAnimation(0f, 1f);
		animation.setDuration(50);
		set.addAnimation(animation);
		//移动变化
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);
		
		// The 0.5 delay starts each row half of the animation's duration after the previous row.
		LayoutAnimationController controller= new LayoutAnimationController(set,0.5f);
		listView.setLayoutAnimation(controller);
		
	}
}
