/*
 * Numeric on-screen keypad that edits a bound EditText at its cursor. The constructors only keep
 * the Context; once the XML children are inflated, onFinishInflate builds twelve keys (1 to 9,
 * clear, 0, delete) into the grid adapter and wires the click and long-click handlers. Nothing is
 * edited until setEdit supplies the target field, which also reads its maximum length so typing
 * stops at that limit. Each key click goes through onKeyClick, which splits the text at the cursor
 * and rebuilds it.
 */
package com.zendalin.huishoukuan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zendalin.activity.R;
import com.zendalin.huishoukuan.adapter.KeyBoardAdapter;
import com.zendalin.huishoukuan.entities.Key;
import com.zendalin.huishoukuan.util.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 自定义键盘类
 */
public class KeyBoard extends LinearLayout {

	// 按键列表
	private GridView mKeyGrid = null;
	// 按键Adapter
	private KeyBoardAdapter mKeyBoardAdapter = null;
	// 按键列表数据
	private ArrayList<Key> mKeys = new ArrayList<Key>();
	// 上下文Context
	private Context mContext = null;
	// 编辑控件
	private EditText mEditText = null;
	// 编辑框最大长度限制
	private int mMaxInputLen = -1;

	public KeyBoard(Context context) {
		super(context);
		init();
	}

	public KeyBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi") public KeyBoard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 保存上下文
	 */
	private void init() {
		mContext = getContext();
	}

	@Override protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs only after XML inflation, because keyboard_gridview must already be a child; a
		// KeyBoard built purely in code never gets keys or listeners.
		initView();
		addListener();
	}

	private void initView() {
		mKeyGrid = (GridView) findViewById(R.id.keyboard_gridview);
		initKeyDatas();
		mKeyBoardAdapter = new KeyBoardAdapter(mContext, mKeys);
		mKeyGrid.setAdapter(mKeyBoardAdapter);
	}

	/**
	 * List order is grid order: positions 0 to 8 hold digits 1 to 9, position 9 the clear key
	 * (type 4099), 10 the digit 0 and 11 the delete key (type 4098), which shows only a drawable.
	 */
	private void initKeyDatas() {
		for (int i = 1; i < 10; i++) {
			Key item = new Key();
			item.setKey(i + "");
			mKeys.add(item);
		}
		Key clearKey = new Key();
		clearKey.setType(4099);
		clearKey.setKey(mContext.getString(R.string.clear));
		mKeys.add(clearKey);

		Key zeroItem = new Key();
		zeroItem.setKey(0 + "");
		mKeys.add(zeroItem);

		Key deleteItem = new Key();
		deleteItem.setType(4098);
		deleteItem.setDrawableId(R.drawable.keyboard_key_delete_bg);
		mKeys.add(deleteItem);
	}

	/**
	 * 按键监听API
	 *
	 */
	private void addListener() {
		// 对按键添加OnItemClick监听事件
		mKeyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position >= 0 && position < mKeys.size()) {
					Key item = mKeys.get(position);
					onKeyClick(item);
				}
			}
		});

		// 对按键添加OnItemLongClick监听事件
		mKeyGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mEditText != null) {
					String text = getEditText();
					// 当编辑框中没有任何字符时不用执行删除操作
					if (!TextUtils.isEmpty(text)) {
						Utils.vibration(mContext, 50);
						// 获取当前光标后面的字符串
						String behind = text.substring(getEditSelection(), text.length());
						if (position >= 0 && position < mKeys.size()) {
							Key item = mKeys.get(position);
							if (item.getType() == 4098) {
								mEditText.setText(behind);
							}
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * 获取编辑框当前文本
	 */
	private String getEditText() {
		return mEditText != null ? mEditText.getText().toString() : "";
	}

	/**
	 * 获取编辑框当前光标位置
	 */
	private int getEditSelection() {
		return mEditText != null ? mEditText.getSelectionStart() : 0;
	}

	/**
	 * 按键事件
	 * 
	 * @param item
	 *            按键控件中的某一个键
	 */
	private void onKeyClick(Key item) {

		if (mEditText != null) {
			// Example: text "123" with cursor 1 gives front "1" and behind "23"; typing 9 yields
			// "1923" with cursor 2, while delete yields "23" with cursor 0.
			int selection = getEditSelection();
			String text = getEditText();
			String front = "";
			String behind = "";

			if (!TextUtils.isEmpty(text)) {
				front = text.substring(0, selection);
				if (selection < text.length()) {
					behind = text.substring(selection, text.length());
				}
			}

			switch (item.getType()) {
			// 可打印字符键
			case 4097:
				// A limit of -1 means no LengthFilter was found; otherwise input stops once the
				// length reaches it, e.g. a max of 6 blocks a seventh digit.
				if (mMaxInputLen < 0 || text.length() < mMaxInputLen) {
					mEditText.setText(front + item.getKey() + behind);
					mEditText.setSelection(selection + 1);
				}
				break;
			// 删除键
			case 4098:
				if (!TextUtils.isEmpty(front)) {
					if (front.length() > 0) {
						mEditText.setText(front.subSequence(0, front.length() - 1) + behind);
					}
					mEditText.setSelection(selection - 1);
				}
				break;
			// 功能键
			case 4099:
				// Clear empties the whole field regardless of where the cursor is.
				mEditText.setText("");
				break;
			}
		}
	}

	/**
	 * 注册对数字键盘的控制
	 * 
	 * @param et
	 *            要控制的编辑框
	 */
	public void setEdit(EditText et) {
		// Must be called before key presses have any effect; passing null turns the keypad off and
		// resets the limit to -1.
		mEditText = et;
		// 获取输入框最大长度限制
		mMaxInputLen = getEditTextMaxLen(et);
	}

	/**
	 * 解析EditText控件的最大输入长度
	 * 
	 * @param et
	 * @return 最大长度，未设置时为-1
	 */
	private int getEditTextMaxLen(EditText et) {
		// Reads the private mMax of each InputFilter.LengthFilter by reflection, so the last such
		// filter wins; a reflection failure is printed and leaves the value found so far.
		int maxLength = -1;
		if (et != null) {
			try {
				InputFilter[] inputFilters = et.getFilters();
				for (InputFilter filter : inputFilters) {
					Class<?> c = filter.getClass();
					if (c.getName().equals("android.text.InputFilter$LengthFilter")) {
						Field[] f = c.getDeclaredFields();
						for (Field field : f) {
							if (field.getName().equals("mMax")) {
								field.setAccessible(true);
								maxLength = (Integer) field.get(filter);
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return maxLength;
	}
}
