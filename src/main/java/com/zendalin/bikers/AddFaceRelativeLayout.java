package com.zendalin.bikers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.zendalin.activity.R;

/**
 * The face bar under a message being written: a face button that opens or closes the grid of
 * faces (closing the soft keyboard while the grid shows), and the grid, whose faces go into the
 * edit text at the cursor. isFlagStates tells whether the grid is open.
 */
public class AddFaceRelativeLayout extends RelativeLayout {

	private View mFaceUtil;
	private GridView mFaceGrid;
	private EditText mEditText;
	private boolean flagStates = false;

	public AddFaceRelativeLayout(Context context) {
		this(context, null);
	}

	public AddFaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.models_add_face, this, true);
		mFaceUtil = findViewById(R.id.models_face_util);
		mFaceGrid = (GridView) findViewById(R.id.models_face_grid);
		FaceRelativeLayout.bindFaces(mFaceGrid, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FaceRelativeLayout.insertFace(mEditText, (String) parent.getItemAtPosition(position));
			}
		});
		findViewById(R.id.models_face_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean show = !flagStates;
				if (show && mEditText != null) {
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				}
				setFaceVisibility(show);
			}
		});
	}

	public void setEditText(EditText editText) {
		this.mEditText = editText;
	}

	public boolean isFlagStates() {
		return flagStates;
	}

	public void setFaceVisibility(boolean visible) {
		flagStates = visible;
		mFaceGrid.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setFaceUtilVisibility(boolean visible) {
		mFaceUtil.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
