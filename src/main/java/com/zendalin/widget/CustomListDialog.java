/*
 * Shows a list in a dialog, full-screen or not, with a back button, an optional quick-jump search
 * bar and a slide-in animation for the rows. isShowQuick, the section array and a custom back
 * listener are read once by initView during onCreate, so they must be set before the dialog is
 * created. The bar and list methods need the views that initView finds, so they work only after
 * creation. The adapter is only stored by setListAdapter and is attached by shwoDialog or
 * notifyDataSetChanged.
 */
package com.zendalin.widget;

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

public class CustomListDialog extends Dialog {
	public boolean isFullScreen = false;
	
	public boolean isShowQuick = false;
	
	public Context context;
	
	public ImageButton goBack;
	public TextView title;
	public SearchBar quickBar;
	public ListView listView;
	public BaseAdapter adapter;
	public RefreshViewInterface refreshListener;
	public View.OnClickListener goBackListener;
	
	/**
	 * Held until initView, which hands it to the search bar when not null; setSearchBarSection2
	 * instead passes an array straight to an existing bar.
	 */
	String[] section = null;
	
	public CustomListDialog(Context context, RefreshViewInterface refreshListener, boolean isFullScreen) {
		super(context, R.style.Dialog);
		this.isFullScreen = isFullScreen;
		this.context = context;
		this.refreshListener = refreshListener;
	}
	
	public CustomListDialog(Context context, boolean isFullScreen) {
		super(context, R.style.Dialog);
		this.isFullScreen = isFullScreen;
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Either layout must provide the back button, list and search bar ids that initView looks
		// up.
		if (isFullScreen) {
			setContentView(R.layout.custom_simple_dialog);
		} else {
			setContentView(R.layout.custom_simple_dialog2);
		}
		initView();
	}
	
	public void setSearchBarSection(String[] section) {
		this.section = section;
	}
	
	public void setSearchBarSection2(String[] section) {
		quickBar.setSection(section);
	}
	
	private void initView() {
		
		goBack = (ImageButton) findViewById(R.id.custom_simple_dialog_goback);
		
		listView = (ListView) findViewById(R.id.custom_simple_dialog_list);
		
		quickBar = (SearchBar) findViewById(R.id.custom_simple_dialog_searchbar);
		if (isShowQuick) {
			quickBar.setVisibility(View.VISIBLE);
		}
		
		if (section != null) {
			quickBar.setSection(section);
		}
		
		// Keeps a listener set earlier through setGoBackListener; otherwise the back button just
		// closes the dialog.
		if (goBackListener == null) goBackListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomListDialog.this.dismiss();
			}
		};
		
		goBack.setOnClickListener(goBackListener);
		
		setListAnimation();
		
	}
	
	public void setIsShowQuickBar(boolean isShowQuick) {
		if (isShowQuick) {
			quickBar.setVisibility(View.VISIBLE);
		}else{
			quickBar.setVisibility(View.GONE);
		}
		quickBar.setIsUseDialog(isShowQuick);
	}
	
	public void setQuickBarData(List<String> filter) {
		quickBar.setVisibility(View.VISIBLE);
		quickBar.setListView(context, listView, filter);
	}
	
	public void setGoBackListener(View.OnClickListener l) {
		goBackListener = l;
	}	
	
	public void setListAdapter(BaseAdapter l) {
		adapter = l;
		if (quickBar != null) {		
			quickBar.removeWindow();
		}
	}
	
	/**
	 * show runs first so onCreate has built the views; the stored adapter and back listener are
	 * attached afterwards, which also picks up values set after creation.
	 */
	public void shwoDialog() {
		super.show();
		listView.setAdapter(adapter);
		goBack.setOnClickListener(goBackListener);
	}
	
	public void notifyDataSetChanged() {	
		// Reattach the adapter
		listView.setAdapter(adapter);
		goBack.setOnClickListener(goBackListener);

		// Reset the quick bar
		quickBar.removeWindow();
		quickBar.isFirst = true;
        
		// Replay the list animation
        setListAnimation();
    }
	
	@Override
	public void dismiss() {
        // Runs before super.dismiss, so every way of closing, including the default back button,
        // triggers the caller's refresh.
        if (refreshListener != null) {
            refreshListener.setRefreshData();
        }
        
        if (quickBar != null) {
        	quickBar.removeDialogView();
        }
        
        super.dismiss();
    }
	
	
	/**
	 * Each row fades in over 50ms while sliding down from one row height above its place over
	 * 100ms; the set lasts 100ms and the delay is 0.5, so each row starts 50ms after the one
	 * before and the third row starts at 100ms.
	 */
	public void setListAnimation() {
		AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);
        
        animation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(100);
        set.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        listView.setLayoutAnimation(controller);
	}
}
