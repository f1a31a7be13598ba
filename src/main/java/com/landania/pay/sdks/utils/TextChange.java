/*
 * Watches input fields and, after each text change, decides whether the get-code and pay-confirm
 * buttons are enabled. The state is rebuilt from scratch each time from which of nine views hold
 * text, whichever view changed. There are five EditTexts and four TextViews: the card number,
 * customer name, certificate type and certificate id can each be counted from either its EditText
 * or its TextView. A fixed list of these combinations enables get-code, and combinations that also
 * include the message-code field enable pay-confirm.
 */
package com.landania.pay.sdks.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * @ClassName TextChange
 * 作用：输入监听，判断该出显示出可使用的按钮
 */
public class TextChange implements TextWatcher {

	/**
	 * Editable inputs; only their text length is read, never their content.
	 */
	private EditText et_cardNum;
	private EditText et_custName;
	private EditText et_certType;
	private EditText et_certifId;
	private EditText minsheng_et_messagecode;

	/**
	 * Display counterparts of the first four inputs. A non-empty one stands in for its EditText in
	 * the combinations that list it.
	 */
	private TextView tv_cardNum;
	private TextView tv_custName;
	private TextView tv_certifId;
	private TextView tv_certType;

	private Button minsheng_btn_getcode;
	private Button btn_pay_confirm;

	private Context context;

	/**
	 * The TextViews arrive in the order card number, name, certificate id, certificate type, which
	 * differs from the field order, so callers must pass them in exactly this sequence.
	 */
	public TextChange(Context context, EditText et_cardNum,
			EditText et_custName, EditText et_certType, EditText et_certifId,
			EditText minsheng_et_messagecode, TextView tv_cardNum,
			TextView tv_custName, TextView tv_certifId, TextView tv_certType,
			Button minsheng_btn_getcode,Button btn_pay_confirm) {

		this.context = context;

		this.et_cardNum = et_cardNum;
		this.et_custName = et_custName;
		this.et_certType = et_certType;
		this.et_certifId = et_certifId;
		this.minsheng_et_messagecode = minsheng_et_messagecode;

		this.tv_cardNum = tv_cardNum;
		this.tv_custName = tv_custName;
		this.tv_certType = tv_certType;
		this.tv_certifId = tv_certifId;

		this.minsheng_btn_getcode = minsheng_btn_getcode;
		this.btn_pay_confirm = btn_pay_confirm;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Called on each change of a field this watcher is attached to. The parameters s, start,
	 * before and count are ignored, because the rules read all nine views directly.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Numbering used in the rule comments below: 1 to 5 are the card number, name, certificate
		// type, certificate id and message code from the EditTexts. 6 to 9 are the card number,
		// name, certificate type and certificate id from the TextViews.
		boolean Sign1, Sign2, Sign3, Sign4, Sign5;
		boolean Sign6, Sign7, Sign8, Sign9;
	/*
	 * 获得各输入项是否非空的Boolean值，若所需项都不是空，则启用按钮
	 * */
		Sign1 = et_cardNum.getText().length() > 0 ? true : false;
		Sign2 = et_custName.getText().length() > 0 ? true : false;
		Sign3 = et_certType.getText().length() > 0 ? true : false;
		Sign4 = et_certifId.getText().length() > 0 ? true : false;
		Sign5 = minsheng_et_messagecode.getText().length() > 0 ? true : false;

		Sign6 = tv_cardNum.getText().length() > 0 ? true : false;
		Sign7 = tv_custName.getText().length() > 0 ? true : false;
		Sign8 = tv_certType.getText().length() > 0 ? true : false;
		Sign9 = tv_certifId.getText().length() > 0 ? true : false;

		// Each rule below can only turn a button on, so the final state is the OR of all matching
		// rules, and the order in which they are checked does not matter.
		minsheng_btn_getcode.setEnabled(false);
		btn_pay_confirm.setEnabled(false);

		
		// 1 2 3 4
		if (Sign1 == Boolean.TRUE 
				&& Sign2 == Boolean.TRUE
				&& Sign3 == Boolean.TRUE 
				&& Sign4 == Boolean.TRUE) {

			// Both buttons are disabled first, so a field cleared after a rule matched
			// leaves its button disabled until a rule matches again.
			minsheng_btn_getcode.setEnabled(true);
			// The background drawable is set only when a button is enabled. Disabling at the top
			// does not restore it, so a button keeps this drawable once it has been enabled.
			minsheng_btn_getcode.setBackgroundResource(context.getResources().getIdentifier("cmbc_btn_selector", "drawable", context.getPackageName()));
		}
		// 6 7 8 9
		if (Sign6 == Boolean.TRUE 
				&& Sign7 == Boolean.TRUE
				&& Sign8 == Boolean.TRUE
				&& Sign9 == Boolean.TRUE) {

			minsheng_btn_getcode.setEnabled(true);
			minsheng_btn_getcode.setBackgroundResource(context.getResources().getIdentifier("cmbc_btn_selector", "drawable", context.getPackageName()));
		}
		// 1 2 3 4 5
		if (Sign1 == Boolean.TRUE 
				&& Sign2 == Boolean.TRUE
				&& Sign3 == Boolean.TRUE 
				&& Sign4 == Boolean.TRUE
				&& Sign5 == Boolean.TRUE) {
			// Every pay-confirm rule includes field 5, so pay-confirm is never enabled while the
			// message code is empty.
			btn_pay_confirm.setEnabled(true);
			btn_pay_confirm.setBackgroundResource(context.getResources().getIdentifier("cmbc_btn_consume_bg", "drawable", context.getPackageName()));
		}
		// 6 7 8 9 5
		if (Sign6 == Boolean.TRUE 
				&& Sign7 == Boolean.TRUE
				&& Sign8 == Boolean.TRUE
				&& Sign9 == Boolean.TRUE
				&& Sign5 == Boolean.TRUE) {

			btn_pay_confirm.setEnabled(true);
			btn_pay_confirm.setBackgroundResource(context.getResources().getIdentifier("cmbc_btn_consume_bg", "drawable", context.getPackageName()));
		}
		
		// 1 2 3 9
		if (Sign1 == Boolean.TRUE 
				&& Sign2 == Boolean.TRUE
				&& Sign3 == Boolean.TRUE 
				&& Sign9 == Boolean.TRUE) {

			// Combination 1 2 3 9 enables only get-code. No pay-confirm rule pairs it with 5, so
			// typing a message code in this state leaves pay-confirm disabled unless some other
			// rule matches.
			minsheng_btn_getcode.setEnabled(true);
			minsheng_btn_getcode.setBackgroundResource(context.getResources().getIdentifier("cmbc_btn_selector", "drawable", context.getPackageName()));
		}
		// 1 2 8 9 5
		if (Sign1 == Boolean.TRUE 
				&& Sign2 == Boolean.TRUE
				&& Sign8 == Boolean.TRUE 
				&& Sign9 == Boolean.TRUE
				&& Sign5 == Boolean.TRUE) {

			btn_pay_confirm.setEnabled(true);
			btn_pay_confirm.setBackgroundResource(context.getResources().getIdentifier("cmbc_btn_consume_bg", "drawable", context.getPackageName()));
		}
		// 1 2 8 9
		if (Sign1 == Boolean.TRUE 
				&& Sign2 == Boolean.TRUE
				&& Sign8 == Boolean.TRUE 
				&& Sign9 == Boolean.TRUE) {

			minsheng_btn_getcode.setEnabled(true);
			minsheng_btn_getcode.setBackgroundResource(context.getResources().getIdentifier("cmbc_btn_selector", "drawable", context.getPackageName()));
		}
		// 1 7 8 9
		if (Sign1 == Boolean.TRUE 
				&& Sign7 == Boolean.TRUE
				&& Sign8 == Boolean.TRUE 
				&& Sign9 == Boolean.TRUE) {

			// Example: the card number is typed (1) while the name, certificate type and id are
			// shown in TextViews (7, 8, 9), so get-code is enabled here. Once a message code is
			// typed (5), the next rule also enables pay-confirm.
			minsheng_btn_getcode.setEnabled(true);
			minsheng_btn_getcode.setBackgroundResource(context.getResources().getIdentifier("cmbc_btn_selector", "drawable", context.getPackageName()));
		}
		// 1 7 8 9 5
		if (Sign1 == Boolean.TRUE 
				&& Sign7 == Boolean.TRUE
				&& Sign8 == Boolean.TRUE 
				&& Sign9 == Boolean.TRUE
				&& Sign5 == Boolean.TRUE) {

			btn_pay_confirm.setEnabled(true);
			btn_pay_confirm.setBackgroundResource(context.getResources().getIdentifier("cmbc_btn_consume_bg", "drawable", context.getPackageName()));
		}
		// 1 2 8 4 5
		if (Sign1 == Boolean.TRUE 
				&& Sign2 == Boolean.TRUE
				&& Sign8 == Boolean.TRUE 
				&& Sign4 == Boolean.TRUE
				&& Sign5 == Boolean.TRUE) {

			btn_pay_confirm.setEnabled(true);
			btn_pay_confirm.setBackgroundResource(context.getResources().getIdentifier("cmbc_btn_consume_bg", "drawable", context.getPackageName()));
		}
		// 1 2 8 4
		if (Sign1 == Boolean.TRUE 
				&& Sign2 == Boolean.TRUE
				&& Sign8 == Boolean.TRUE 
				&& Sign4 == Boolean.TRUE) {

			minsheng_btn_getcode.setEnabled(true);
			minsheng_btn_getcode.setBackgroundResource(context.getResources().getIdentifier("cmbc_btn_selector", "drawable", context.getPackageName()));
		}
		// 1 7 3 4 5
		if (Sign1 == Boolean.TRUE 
				&& Sign7 == Boolean.TRUE
				&& Sign3 == Boolean.TRUE
				&& Sign4 == Boolean.TRUE 
				&& Sign5 == Boolean.TRUE) {

			btn_pay_confirm.setEnabled(true);
			btn_pay_confirm.setBackgroundResource(context.getResources().getIdentifier("cmbc_btn_consume_bg", "drawable", context.getPackageName()));
		}
		// 1 7 3 4
		if (Sign1 == Boolean.TRUE 
				&& Sign7 == Boolean.TRUE
				&& Sign3 == Boolean.TRUE
				&& Sign4 == Boolean.TRUE) {

			minsheng_btn_getcode.setEnabled(true);
			minsheng_btn_getcode.setBackgroundResource(context.getResources().getIdentifier("cmbc_btn_selector", "drawable", context.getPackageName()));
		}
		
		// 6 7 3 4
		if (Sign6 == Boolean.TRUE 
				&& Sign7 == Boolean.TRUE
				&& Sign3 == Boolean.TRUE
				&& Sign4 == Boolean.TRUE) {

			// This rule and all the remaining ones require the card-number TextView (6), combined
			// with typed or shown name and certificate fields.
			minsheng_btn_getcode.setEnabled(true);
			minsheng_btn_getcode.setBackgroundResource(context.getResources().getIdentifier("cmbc_btn_selector", "drawable", context.getPackageName()));
		}
		// 6 7 3 4 5
		if (Sign6 == Boolean.TRUE 
				&& Sign7 == Boolean.TRUE
				&& Sign3 == Boolean.TRUE
				&& Sign4 == Boolean.TRUE 
				&& Sign5 == Boolean.TRUE) {

			btn_pay_confirm.setEnabled(true);
			btn_pay_confirm.setBackgroundResource(context.getResources().getIdentifier("cmbc_btn_consume_bg", "drawable", context.getPackageName()));
		}
		
		// 6 2 3 4
		if (Sign6 == Boolean.TRUE 
				&& Sign2 == Boolean.TRUE
				&& Sign3 == Boolean.TRUE
				&& Sign4 == Boolean.TRUE) {

			minsheng_btn_getcode.setEnabled(true);
			minsheng_btn_getcode.setBackgroundResource(context.getResources().getIdentifier("cmbc_btn_selector", "drawable", context.getPackageName()));
		}
		// 6 2 3 4 5
		if (Sign6 == Boolean.TRUE 
				&& Sign2 == Boolean.TRUE
				&& Sign3 == Boolean.TRUE
				&& Sign4 == Boolean.TRUE 
				&& Sign5 == Boolean.TRUE) {

			btn_pay_confirm.setEnabled(true);
			btn_pay_confirm.setBackgroundResource(context.getResources().getIdentifier("cmbc_btn_consume_bg", "drawable", context.getPackageName()));
		}
		
		// 6 7 3 9
		if (Sign6 == Boolean.TRUE 
				&& Sign7 == Boolean.TRUE
				&& Sign3 == Boolean.TRUE
				&& Sign9 == Boolean.TRUE) {

			minsheng_btn_getcode.setEnabled(true);
			minsheng_btn_getcode.setBackgroundResource(context.getResources().getIdentifier("cmbc_btn_selector", "drawable", context.getPackageName()));
		}
		// 6 7 3 9 5
		if (Sign6 == Boolean.TRUE 
				&& Sign7 == Boolean.TRUE
				&& Sign3 == Boolean.TRUE
				&& Sign9 == Boolean.TRUE 
				&& Sign5 == Boolean.TRUE) {

			btn_pay_confirm.setEnabled(true);
			btn_pay_confirm.setBackgroundResource(context.getResources().getIdentifier("cmbc_btn_consume_bg", "drawable", context.getPackageName()));
		}
		
		// 6 2 8 9
		if (Sign6 == Boolean.TRUE 
				&& Sign2 == Boolean.TRUE
				&& Sign8 == Boolean.TRUE
				&& Sign9 == Boolean.TRUE) {

			minsheng_btn_getcode.setEnabled(true);
			minsheng_btn_getcode.setBackgroundResource(context.getResources().getIdentifier("cmbc_btn_selector", "drawable", context.getPackageName()));
		}
		// 6 2 8 9 5
		if (Sign6 == Boolean.TRUE 
				&& Sign2 == Boolean.TRUE
				&& Sign8 == Boolean.TRUE
				&& Sign9 == Boolean.TRUE 
				&& Sign5 == Boolean.TRUE) {

			btn_pay_confirm.setEnabled(true);
			btn_pay_confirm.setBackgroundResource(context.getResources().getIdentifier("cmbc_btn_consume_bg", "drawable", context.getPackageName()));
		}
		
	}

	/**
	 * Does nothing; onTextChanged already sees the updated text and does all the work.
	 */
	@Override
	public void afterTextChanged(Editable s) {

	}

}
