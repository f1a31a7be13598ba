/*
 * Edits a ConditionInfo record for four car condition questions and hands it back as JSON through
 * pick. onDataInit parses the incoming JSON once and copies its answers into the four
 * CarConditionLayout widgets. Each widget's listener then writes 2, 1 or 0 back into the record.
 * Choosing "has" on the skeleton row opens SkeletonSelectActivity with the current item ids, and
 * onActivityResult parses the returned comma-separated list back into the scratches list. Save
 * returns the record only when at least one question is answered, and cancel returns an empty
 * string.
 */
package com.zendalin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn._273.framework.app.PickerActivity;
import cn._273.framework.util.Log;

import com.zendalin.model.ConditionInfo;
import com.zendalin.widget.CarConditionLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class CarCommitmentPickerActivity extends PickerActivity {

	private Context mContext;
	private Button saveBtn, cancelBtn;
	private ConditionInfo conditionInfo;
	private TextView titleText = null;
	private ImageButton backIB = null;

	private CarConditionLayout mCarSkeleton = null;
	private CarConditionLayout mCarDip = null;
	private CarConditionLayout mCarEngine = null;
	private CarConditionLayout mCarKilometer = null;

	private TextView alterTV = null;

	// Condition states: 2 = has the problem, 1 = does not, 0 = not chosen
	private final int select_has = 2;
	private final int select_no = 1;
	private final int no_selected = 0;

	/**
	 * Request code for SkeletonSelectActivity. The reply is accepted only when it also carries the
	 * custom result code below, not Activity.RESULT_OK.
	 */
	private final int REQUEST_SKELETON_SELECT = 0x1001;
	private final int RESULT_OK_SkeletonSelect = 0x07CE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigationBarHidden(true);
		setContentView(R.layout.activity_car_commitment_picker);
		mContext = this;

		initView();
		addLinstener();
	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.title_bar_user);
		titleText.setText(R.string.condition_of_commitment);
		backIB = (ImageButton) findViewById(R.id.publish_sell_return);

		mCarSkeleton = (CarConditionLayout) findViewById(R.id.car_skeleton_condition);
		mCarSkeleton.setTitle(getString(R.string.car_skeleton_incident_error));

		mCarDip = (CarConditionLayout) findViewById(R.id.car_dip_condition);
		mCarDip.setTitle(getString(R.string.car_dip_error));

		mCarEngine = (CarConditionLayout) findViewById(R.id.car_engine_condition);
		mCarEngine.setTitle(getString(R.string.car_engine_error));

		mCarKilometer = (CarConditionLayout) findViewById(R.id.car_kilometer_condition);
		mCarKilometer.setTitle(getString(R.string.car_kilometer_error));

		alterTV = (TextView) findViewById(R.id.see_car_layout_alert);

		saveBtn = (Button) findViewById(R.id.save);
		cancelBtn = (Button) findViewById(R.id.cancel);
	}

	/**
	 * Copies the parsed record into the widgets and skips any answer that is null. The skeleton
	 * item count is shown only when that answer is 2, so a stored list whose answer is 1 is not
	 * displayed.
	 */
	private void initData() {

		if (conditionInfo.getScratched() != null) {

			mCarSkeleton.setSelected(conditionInfo.getScratched(), true);

			if (conditionInfo.getScratched() == select_has) {
				setSkeletonDetails(conditionInfo.getScratches());
			}

		}

		if (conditionInfo.getEngine_fixed() != null) {

			mCarEngine.setSelected(conditionInfo.getEngine_fixed(), true);
		}

		if (conditionInfo.getSoaked() != null) {

			mCarDip.setSelected(conditionInfo.getSoaked(), true);
		}

		if (conditionInfo.getOdometer_fixed() != null) {

			mCarKilometer.setSelected(conditionInfo.getOdometer_fixed(), true);
		}

	}

	private void addLinstener() {

		backIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		// Every handler below writes into conditionInfo, so each relies on onDataInit having
		// filled it first. Any selection hides the alert that save shows.
		mCarSkeleton.setOnItemSelectedListener(new CarConditionLayout.IOnItemSelectListener() {

			@Override
			public void onItemSelect(boolean isHave, boolean selected) {
				if (selected) {
					alterTV.setVisibility(View.GONE);
					if (isHave) {
						conditionInfo.setScratched(select_has);
						Intent intent = new Intent(mContext,
								SkeletonSelectActivity.class);
						// A list holding 3 and 5 prints as "[3, 5]" and is sent as "3, 5". An
						// empty list prints as "[]", becomes empty, and the extra is left off.
						String selectedItems = conditionInfo.getScratches()
								.toString();
						// strip the surrounding brackets of the list's string form
						selectedItems = selectedItems.substring(1, selectedItems.length() - 1);
						if (!TextUtils.isEmpty(selectedItems)) {
							intent.putExtra("extra_selected_items", selectedItems);
						}
						startActivityForResult(intent,
								REQUEST_SKELETON_SELECT);
					} else {
						// Answering no or deselecting drops any chosen items, so a later save
						// carries no stale list.
						conditionInfo.setScratched(select_no);
						conditionInfo.getScratches().clear();
					}
				} else {
					conditionInfo.setScratched(no_selected);
					conditionInfo.getScratches().clear();
				}

			}
		}, false);

		mCarDip.setOnItemSelectedListener(new CarConditionLayout.IOnItemSelectListener() {

			@Override
			public void onItemSelect(boolean isHave, boolean selected) {

				if (selected) {
					alterTV.setVisibility(View.GONE);
					if (isHave) {
						conditionInfo.setSoaked(select_has);
					} else {
						conditionInfo.setSoaked(select_no);
					}
				} else {
					conditionInfo.setSoaked(no_selected);
				}
			}
		});

		mCarEngine.setOnItemSelectedListener(new CarConditionLayout.IOnItemSelectListener() {

			@Override
			public void onItemSelect(boolean isHave, boolean selected) {

				if (selected) {
					alterTV.setVisibility(View.GONE);
					if (isHave) {
						conditionInfo.setEngine_fixed(select_has);
					} else {
						conditionInfo.setEngine_fixed(select_no);
					}
				} else {
					conditionInfo.setEngine_fixed(no_selected);
				}
			}
		});

		mCarKilometer.setOnItemSelectedListener(new CarConditionLayout.IOnItemSelectListener() {

			@Override
			public void onItemSelect(boolean isHave, boolean selected) {
				if (selected) {
					alterTV.setVisibility(View.GONE);
					if (isHave) {
						conditionInfo.setOdometer_fixed(select_has);
					} else {
						conditionInfo.setOdometer_fixed(select_no);
					}
				} else {
					conditionInfo.setOdometer_fixed(no_selected);
				}
			}
		});

		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An answer counts as missing when it is null or 0, while 1 and 2 both count as
				// answered.
				boolean scratchedUnanswered = (conditionInfo.getScratched() == null || conditionInfo
						.getScratched().intValue() == 0) ? true : false;
				boolean engineUnanswered = (conditionInfo.getEngine_fixed() == null || conditionInfo
						.getEngine_fixed().intValue() == 0) ? true : false;
				boolean soakedUnanswered = (conditionInfo.getSoaked() == null || conditionInfo
						.getSoaked().intValue() == 0) ? true : false;
				boolean odometerUnanswered = (conditionInfo.getOdometer_fixed() == null || conditionInfo
						.getOdometer_fixed().intValue() == 0) ? true : false;

				// nothing chosen at all: show the alert instead of saving
				if (scratchedUnanswered && engineUnanswered && soakedUnanswered && odometerUnanswered)
					alterTV.setVisibility(View.VISIBLE);
				else
					pick("", new Gson().toJson(conditionInfo));
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cancel still calls pick, with an empty string as the result.
				pick("", "");
			}
		});
	}

	@Override
	public void onDataInit(CharSequence tag, Object data) {

		super.onDataInit(tag, data);
		Log.d(tag, data);

		// Only the first call parses. Later calls leave the record and any edits made to it
		// unchanged.
		if (conditionInfo == null) {
			conditionInfo = new Gson().fromJson(data.toString(),
					ConditionInfo.class);

			// The handlers call clear and toString on this list directly, so a missing list is
			// replaced with an empty one here.
			if (conditionInfo.getScratches() == null) {
				conditionInfo
						.setScratches(new ArrayList<Integer>());
			}

			initData();
		}
	}

	/**
	 * Counts the non-null entries: [3, null, 5] gives 2 and sets the have text with that count,
	 * while a null or empty list clears the row. A null argument also resets conditionInfo's list
	 * to a new empty one.
	 */
	public void setSkeletonDetails(ArrayList<Integer> selectItems) {

		int _total = 0;

		if (selectItems == null) {
			conditionInfo
					.setScratches(new ArrayList<Integer>());
		}

		if (null != selectItems && !selectItems.isEmpty()) {
			for (Integer integer : selectItems) {
				if (null != integer) {
					_total += 1;
				}
			}
		}

		if (_total == 0)
			mCarSkeleton.clearSelected();
		else
			mCarSkeleton.setHaveText(getString(R.string.have_count_error,
					Integer.valueOf(_total)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request, any other result code or a missing extra leaves the record unchanged.
		if (resultCode == RESULT_OK_SkeletonSelect
				&& requestCode == REQUEST_SKELETON_SELECT && data != null) {
			if (data.hasExtra("extra_selected_items")) {
				updateCarSkeleton(data.getStringExtra("extra_selected_items"));
			}
		}
	}

	/**
	 * Rebuilds the list from the returned comma string: "3, 5" splits into "3" and " 5", which are
	 * trimmed to 3 and 5. A token that is not a number makes parseInt throw. An empty string
	 * leaves the list empty, which sets the answer back to 0 and clears the row.
	 */
	private void updateCarSkeleton(String selectItems) {

		StringTokenizer st = new StringTokenizer(selectItems, ",");

		conditionInfo.getScratches().clear();
		while (st.hasMoreTokens()) {
			conditionInfo.getScratches().add(
					Integer.parseInt(st.nextToken().trim()));
		}

		if (conditionInfo.getScratches().isEmpty()) {
			conditionInfo.setScratched(no_selected);
		} else {
			conditionInfo.setScratched(select_has);
		}
		mCarSkeleton.setSelected(conditionInfo.getScratched(), true);
		setSkeletonDetails(conditionInfo.getScratches());
	}
}
