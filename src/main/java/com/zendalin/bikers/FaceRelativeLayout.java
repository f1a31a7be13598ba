/*
 * Joins an edit text, a face button and a grid of faces that the layout declares as children. The
 * button swaps the soft keyboard for the grid and back, a face tapped in the grid replaces the
 * current selection, and a tap on the edit text hides the grid. The two static helpers are
 * package-level so another face bar can fill its grid and insert faces the same way.
 */
package com.zendalin.bikers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.zendalin.activity.R;

/**
 * A message input with faces: the face button swaps the soft keyboard for the grid of faces, a
 * face goes into the edit text at the cursor, a touch on the edit text brings the keyboard back.
 */
public class FaceRelativeLayout extends RelativeLayout {

	private EditText mEditText;
	private GridView mFaceGrid;

	public FaceRelativeLayout(Context context) {
		super(context);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Child views declared in XML only exist once inflation finishes, so the lookups happen here,
	 * not in the constructors; the layout must contain et_sendmessage, models_face_grid and
	 * models_face_btn.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mEditText = (EditText) findViewById(R.id.et_sendmessage);
		mFaceGrid = (GridView) findViewById(R.id.models_face_grid);
		bindFaces(mFaceGrid, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				insertFace(mEditText, (String) parent.getItemAtPosition(position));
			}
		});
		findViewById(R.id.models_face_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The grid's own visibility is the state, so no separate flag can drift from what
				// is shown.
				if (mFaceGrid.getVisibility() == View.VISIBLE) {
					mFaceGrid.setVisibility(View.GONE);
					imm.showSoftInput(mEditText, 0);
				} else {
					// The keyboard is closed before the grid appears so the two are not shown
					// together.
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
					mFaceGrid.setVisibility(View.VISIBLE);
				}
			}
		});
		mEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the grid is hidden here; the keyboard opens through the edit text's normal
				// touch handling.
				mFaceGrid.setVisibility(View.GONE);
			}
		});
	}

	/** 表情列表: faces from the models_faces array */
	static void bindFaces(GridView grid, AdapterView.OnItemClickListener listener) {
		Context context = grid.getContext();
		grid.setAdapter(new ArrayAdapter<String>(context, R.layout.models_face_item,
				context.getResources().getStringArray(R.array.models_faces)));
		grid.setOnItemClickListener(listener);
	}

	/** 在光标处插入表情 */
	static void insertFace(EditText editText, String face) {
		if (editText == null) {
			return;
		}
		// A selection index is -1 when the text has none, and clamping to 0 then inserts at the
		// start.
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		// A backward selection has start after end, so min and max order them; for selection 5..2
		// the text from 2 to 5 is replaced by the face.
		editText.getText().replace(Math.min(start, end), Math.max(start, end), face);
	}
}
