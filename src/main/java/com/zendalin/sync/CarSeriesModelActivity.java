/*
 * Lets the user pick a car series and then a model for a brand, and hands the choice back to the
 * caller as a result intent. Intent extras set the starting state: with a brand id the series list
 * loads, and without one a brand request is recorded. m273 chooses between two row shapes (keys
 * "text" and "model_year", or "name" and "model_name") and two request setups. loadCarDbData is
 * the single entry point for loading. It records its arguments for footer retries, decides which
 * of the two DataListViews is visible, and configures the matching HTTP model before pullData.
 * Item clicks fill the mReturn* fields and end through finishFront, while onStatusChange drives
 * the footer that both lists share.
 */
package com.zendalin.sync;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn._273.framework.util.NSIndexPath;
import cn._273.framework.util.RecordMap;
import cn._273.framework.widget.DataListView;
import cn._273.framework.widget.DataListView.OnGetParamsListener;
import cn._273.framework.widget.DataListView.OnItemClickListener;
import cn._273.framework.widget.DataListView.OnItemUpdateListener;
import cn._273.framework.widget.DataListView.OnSectionHeaderUpdateListener;
import cn._273.framework.widget.DataListView.OnStatusChangeListener;
import cn._273.framework.widget.DataListViewItem;
import cn._273.framework.widget.DataStatus;

import com.zendalin.activity.CoreActivity;
import com.zendalin.activity.R;
import com.zendalin.custom.NormalDialog;
import com.zendalin.custom.RawDialog;
import com.zendalin.httpmodel.GetCarModelHttpModel;
import com.zendalin.httpmodel.GetCarSeriesHttpModel;
import com.zendalin.sync.util.Search;
import com.zendalin.sync.widget.BrandSeriesLayout;
import com.zendalin.util.Car273Util;
import com.zendalin.util.NetUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the row binder and status listener for both lists; onItemUpdate tells them apart by
 * view id, and onStatusChange treats them alike through their first footer view.
 */
public class CarSeriesModelActivity extends CoreActivity implements OnItemUpdateListener, OnStatusChangeListener {

    // 返回的id和名称
    public static final String EXTRA_RETURN_SERIES_ID = "extra_return_series_id";
    public static final String EXTRA_RETURN_SERIES_NAME = "extra_return_series_name";
    /**
     * Holds an int id for a picked or typed model (-1 for typed text), but the search and "all"
     * return paths put an empty String under this key instead, so a reader must expect either
     * type.
     */
    public static final String EXTRA_RETURN_MODEL_ID = "extra_return_model_id";
    public static final String EXTRA_RETURN_MODEL_NAME = "extra_return_model_name";
    public static final String EXTRA_RETURN_BRAND_ID = "extra_return_brand_id";
    public static final String EXTRA_RETURN_BRAND_NAME = "extra_return_brand_name";
    /**
     * Read as an int extra; every return path copies it back under EXTRA_RETURN_BRAND_ID, and 0
     * stands in when it is absent.
     */
    public static final String EXTRA_BRAND_ID = "extra_brand_id";
    /**
     * Key for the combined display name kept in mReturnName; for example, brand B, series S and
     * model M give "B S M" on the non-m273 path.
     */
    public static final String EXTRA_RETURN_TOTAL_NAME = "extra_total_name";
    public static final String EXTRA_BRAND_NAME = "extra_brand_name";
    /**
     * When true, a row whose label equals R.string.search_all counts as an "all" choice, so the
     * series or model name is returned empty.
     */
    public static final String EXTRA_HAS_ALL = "extra_has_all";
    public static final String EXTRA_IS_SHOW = "extra_is_show";
    /**
     * When true, a series click returns at once with an empty model instead of loading the model
     * list.
     */
    public static final String EXTRA_IS_COMEFROM_SERCH = "is_comefrom_serch"; // 是否是搜索调用
    private ImageButton mBackIb = null; // 标题栏的返回按钮
    private TextView titleTv = null;
    private BrandSeriesLayout mBrandLayout = null; // 品牌层
    private BrandSeriesLayout mSeriesLayout = null; // 车系层
    private DataListView mSeriesdataList = null; // 车系列表层
    private DataListView mModeldataList = null; // 车型列表层
    private LinearLayout mRetryLayout = null; // 重新加载按钮层


    private Search mSearchType = Search.CAR_BRAND; // 请求的车型类型
    /**
     * Sent trimmed as the "type" request parameter only when m273 is false; the "extra_type"
     * string extra replaces it when present.
     */
    private String mTypeId = "58";
    private String mBrandId = ""; // 品牌ID
    private String mSeriesId = ""; // 车系ID
    /**
     * Starts as the brand name plus a trailing space, and a model click or the typed-model dialog
     * appends to it before it is returned as the total name.
     */
    private String mReturnName = ""; // 确定品牌时，返回的名称


    private int mReturnModelId = 0; // 确定品牌时，返回的车型id
    /**
     * Keeps its previous value, initially 0, when a clicked series id fails to parse as an int.
     */
    private int mReturnSeriesId = 0; // 确定品牌时，返回的车系id
    private String mReturnSerialName = ""; // 确定品牌时，返回的车系名称
    private String mReturnModelName = ""; // 确定品牌时，返回的车型名称
    private boolean mHasAll = false; // 是否需要全部选项
    private boolean mIs_comefrom_serch = false;
    private boolean mIsLocalBrandAndSeries = false; // 品牌和车系都在本地
    /**
     * Read from "extra_is_local_data" only when a brand id extra is present; it selects the row
     * keys, the header display and which Search types are used.
     */
    private boolean m273 = false;

    private GetCarSeriesHttpModel seriesHttpModel = null;
    private GetCarModelHttpModel modelHttpModel = null;

    /**
     * Written at the start of every loadCarDbData call so the no-argument overload used by the
     * footer taps can repeat exactly the last request.
     */
    private Search lastType = null;
    private String lastBrandId = "";
    private String lastSeriesId = "";
    private boolean is_show = false;// 是否显示车型输入入口
    /**
     * Taken from "extra_level"; only the value 2 matters, and only on the non-m273 path, where a
     * series click returns without querying models.
     */
    private int level;

    /**
     * Extras are read first because initView uses is_show. initView must run before addListener,
     * which attaches to the views it finds. initData comes last because its load needs the params
     * and status listeners already in place.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_series_model);

        // mTypeId keeps its default unless the caller supplies this extra, which may be null if
        // the extra holds a non-string value.
        if (getIntent().hasExtra("extra_type")) {
            mTypeId = getIntent().getStringExtra("extra_type");
        }

        is_show = getIntent().getBooleanExtra(EXTRA_IS_SHOW, false);
        mHasAll = getIntent().getBooleanExtra(EXTRA_HAS_ALL, false);
        mIs_comefrom_serch = getIntent().getBooleanExtra(EXTRA_IS_COMEFROM_SERCH, false);
        level = getIntent().getIntExtra("extra_level", 0);

        initView();
        addListener();
        initData();

    }

    private void initView() {
        // 标题栏的返回按钮
        this.mBackIb = (ImageButton) this.findViewById(R.id.publish_sell_return);
        this.mBackIb.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        this.findViewById(R.id.title_bar_right_btn).setVisibility(View.GONE);
        // 标题内容
        this.titleTv = (TextView) this.findViewById(R.id.title_bar_user);
        // The brand layout never shows the input entry, while the series layout shows it only when
        // EXTRA_IS_SHOW was true.
        this.titleTv.setText(this.getString(R.string.layout_addbrand_cartype));

        // 品牌层
        this.mBrandLayout = (BrandSeriesLayout) this.findViewById(R.id.car_brand_layout);
        this.mBrandLayout.setInputViewVisibility(false);

        // 车系层
        this.mSeriesLayout = (BrandSeriesLayout) this.findViewById(R.id.car_series_layout);
        this.mSeriesLayout.setInputViewVisibility(is_show);

        // 车系列表层
        mSeriesdataList = (DataListView) this.findViewById(R.id.car_series_list_273);
        // The series and model lists each own one HTTP model instance, kept in a field so that
        // loadCarDbData can reconfigure it before each pull.
        seriesHttpModel = new GetCarSeriesHttpModel();
        mSeriesdataList.setModel(seriesHttpModel);
        mSeriesdataList.setItemView(R.layout.car_brand_list_item_simple);
        mSeriesdataList.setSectionHeaderView(R.layout.search_pop_list_item2_simple);
        // Footer view 0 of each list is the loading/error footer that onStatusChange,
        // ShowNetError* and the retry click handlers all look up by index.
        mSeriesdataList.addFooterView(R.layout.custom_list_footer);

        // 车型列表层
        mModeldataList = (DataListView) this.findViewById(R.id.car_model_list_273);
        modelHttpModel = new GetCarModelHttpModel();
        mModeldataList.setModel(modelHttpModel);
        mModeldataList.setItemView(R.layout.search_pop_list_item2);
        mModeldataList.setSectionHeaderView(R.layout.search_pop_list_item2_simple);
        mModeldataList.addFooterView(R.layout.custom_list_footer);
        // Only the model list hides its index view; the series list keeps its default.
        mModeldataList.setIndexViewHidden(true);

        // 重新加载按钮层
        this.mRetryLayout = (LinearLayout) this.findViewById(R.id.index_select_loading_fail_layout);
    }

    /**
     * Two brand states. When a brand id is known, the series list loads, using LOCAL_CAR_SERIES
     * when m273 is true and CAR_SERIES otherwise. When no brand id is known, the brand layout is
     * hidden and a LOCAL_CAR_BRAND request is issued.
     */
    private void initData() {
        // 判断品牌id来源，如果有
        if (getIntent().hasExtra(EXTRA_BRAND_ID)) {
            // The int extra becomes a string for the "brand_id" param; for example, 12 becomes
            // "12".
            mBrandId = "" + getIntent().getIntExtra(EXTRA_BRAND_ID, 0);
            mSearchType = Search.CAR_SERIES; // 品牌已选定，默认先显示车系层
            m273 = getIntent().getBooleanExtra("extra_is_local_data", false);
            if (m273) {
                mSearchType = Search.LOCAL_CAR_SERIES;
            }
            loadCarDbData(mSearchType, mBrandId, "");
        }

        // 品牌名称
        if (getIntent().hasExtra(EXTRA_BRAND_NAME)) {
            String brandName = getIntent().getStringExtra(EXTRA_BRAND_NAME);
            if (!TextUtils.isEmpty(brandName)) {
                // The trailing space separates the brand from whatever is appended later; for
                // example, brand B seeds "B ".
                mReturnName = brandName + " ";
                mBrandLayout.setName(brandName);
            }
        }
        if (!getIntent().hasExtra(EXTRA_BRAND_ID)) {
            mIsLocalBrandAndSeries = true;
            mBrandLayout.setVisibility(View.GONE);
            mSearchType = Search.LOCAL_CAR_BRAND; // 品牌未知，读品牌
            // loadCarDbData has no switch case for LOCAL_CAR_BRAND, so with a network this call
            // only records it as the last request; without a network it falls to the model-list
            // error footer.
            loadCarDbData(mSearchType, "", "");
        }

    }

    private void addListener() {
        // 品牌层点击返回
        this.mBrandLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tapping the brand row closes the screen without a result, letting the caller
                // reopen brand selection.
                finish();
            }
        });

        // 车系层点击显示车系列表层
        this.mSeriesLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the shown series name returns to the series list and hides the name row,
                // so the model list is left without a chosen series label.
                showSeriesDataListOrNo(true);
                showSeriesTitle("", false);
            }
        });

        // Opens a dialog where the user types a model name instead of choosing one from the list.
        this.mSeriesLayout.setOnInputViewLinstener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_input_car_series, null);
                NormalDialog.Builder builder = new NormalDialog.Builder(context);
                builder.setContentView(view);
                final EditText inputEdt = (EditText) view.findViewById(R.id.dialog_edt);
                // 过滤表情
                inputEdt.setFilters(new InputFilter[] { new InputFilter() {
                    // Compiled once per filter instance and applied to each inserted chunk of
                    // text.
                    Pattern emoji = Pattern.compile(
                            "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", // 处理emoji表情
                            Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                            int dend) {
                        Matcher emojiMatcher = emoji.matcher(source);
                        // If any part of the inserted text matches, the whole insertion is
                        // replaced by an empty string; returning null keeps the input unchanged.
                        if (emojiMatcher.find()) {
                            return "";
                        }
                        return null;
                    }
                } });
                // 输入超过50个字检测
                inputEdt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Typing past 50 characters cuts the text back to its first 50. This
                        // setText fires the watcher again with length 50, which passes, so there
                        // is no loop; the cursor then moves to the end and a toast is shown.
                        if (s.length() > 50) {
                            inputEdt.setText(s.subSequence(0, 50));
                            inputEdt.setSelection(inputEdt.getText().toString().length());
                            Toast.makeText(inputEdt.getContext(), "您输入超过五十个字了！", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                builder.setBigTextSize();
                builder.setPositiveButton(R.string.dialog_submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String inputModelName = inputEdt.getText().toString();
                        // Only the trimmed text is checked for emptiness, so a whitespace-only
                        // entry is refused, while the untrimmed text is what gets returned.
                        if (!TextUtils.isEmpty(inputModelName.trim())) {
                            Intent i = new Intent();
                            // Appends directly after the brand's trailing space; for example, "B "
                            // plus "X1" gives "B X1", with no series name included.
                            mReturnName += inputModelName;
                            i.putExtra(EXTRA_RETURN_BRAND_ID, getIntent().getIntExtra(EXTRA_BRAND_ID, 0));
                            i.putExtra(EXTRA_RETURN_BRAND_NAME, getIntent().getStringExtra(EXTRA_BRAND_NAME));
                            i.putExtra(EXTRA_RETURN_SERIES_ID, mReturnSeriesId);
                            i.putExtra(EXTRA_RETURN_SERIES_NAME, mReturnSerialName);
                            // -1 marks a model typed by hand rather than picked from the list, in
                            // contrast to the list ids and the 0 used for series-only returns.
                            i.putExtra(EXTRA_RETURN_MODEL_ID, -1);
                            i.putExtra(EXTRA_RETURN_MODEL_NAME, inputModelName);
                            i.putExtra(EXTRA_RETURN_TOTAL_NAME, mReturnName);
                            Car273Util.closeKeyBoard(context, inputEdt);
                            finishFront(i);
                        } else {
                            Car273Util.showToast(CarSeriesModelActivity.this, "输入车型为空", false);
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                RawDialog dialog = builder.create();
                dialog.show();

            }
        });

        // Returning true consumes each touch event, and every event reloads using the current
        // mSearchType, mBrandId and mSeriesId rather than the last* values.
        this.mRetryLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                loadCarDbData(mSearchType, mBrandId, mSeriesId);
                return true;
            }
        });

        mSeriesdataList.setOnItemUpdateListener(this); // 更新车系列表视图
        mSeriesdataList.setOnStatusChangeListener(this); // 更新车系列表状态
        mModeldataList.setOnItemUpdateListener(this); // 更新车系下的型号列表视图
        mModeldataList.setOnStatusChangeListener(this); // 更新车系下的型号列表状态

        // 车系标题更新
        mSeriesdataList.setOnSectionHeaderUpdateListener(new OnSectionHeaderUpdateListener() {
            @Override
            public void onSectionHeaderUpdate(DataListView dataListView, DataListViewItem header, int section,
                    String title) {
                // m273 lists show section titles; otherwise the header's text view is hidden, so
                // sections appear without labels.
                if (m273) {
                    ((TextView) header.get(R.id.search_pop_list_item2_simple)).setText(title);
                } else {
                    ((TextView) header.get(R.id.search_pop_list_item2_simple)).setVisibility(View.GONE);
                }
            }
        });

        // 车系点击
        mSeriesdataList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(DataListView listView, NSIndexPath indexPath, Object data) {
                // Rows arrive as maps from the list model; the m273 branch reads "id" and "text",
                // the other branch reads "id" and "name".
                HashMap<String, Object> map = (HashMap<String, Object>) data;
                if (m273) {
                    // 车系ID和名称
                    mSeriesId = (String) map.get("id");
                    mReturnSerialName = (String) map.get("text");
                    // A non-numeric id leaves mReturnSeriesId unchanged, while mSeriesId still
                    // takes the raw string used for the next model query.
                    try {
                        mReturnSeriesId = Integer.parseInt((String) map.get("id"));
                    } catch (NumberFormatException e) {
                    }

                    if (mIs_comefrom_serch) { // 搜索返回
                        // For the "all" row, the series name is cleared, but the series id parsed
                        // above is still returned.
                        if (mHasAll && map.containsKey("text")
                                && CarSeriesModelActivity.this.getString(R.string.search_all).equals(map.get("text"))) {
                            mReturnSerialName = "";
                        }

                        Intent i = new Intent();
                        i.putExtra(EXTRA_RETURN_MODEL_ID, "");
                        i.putExtra(EXTRA_RETURN_SERIES_ID, mReturnSeriesId);
                        i.putExtra(EXTRA_RETURN_BRAND_ID, getIntent().getIntExtra(EXTRA_BRAND_ID, 0));
                        i.putExtra(EXTRA_RETURN_MODEL_NAME, "");
                        i.putExtra(EXTRA_RETURN_SERIES_NAME, mReturnSerialName);
                        i.putExtra(EXTRA_RETURN_BRAND_NAME, getIntent().getStringExtra(EXTRA_BRAND_NAME));
                        finishFront(i);
                    } else {
                        // Outside search, the "all" row returns immediately with empty series and
                        // model values, and with only the brand in the total name, such as "B ".
                        if (mHasAll && map.containsKey("text")
                                && CarSeriesModelActivity.this.getString(R.string.search_all).equals(map.get("text"))) {
                            Intent i = new Intent();
                            i.putExtra(EXTRA_RETURN_TOTAL_NAME, mReturnName);
                            i.putExtra(EXTRA_RETURN_MODEL_ID, "");
                            i.putExtra(EXTRA_RETURN_SERIES_ID, "");
                            i.putExtra(EXTRA_RETURN_BRAND_ID, getIntent().getIntExtra(EXTRA_BRAND_ID, 0));
                            i.putExtra(EXTRA_RETURN_MODEL_NAME, "");
                            i.putExtra(EXTRA_RETURN_SERIES_NAME, "");
                            i.putExtra(EXTRA_RETURN_BRAND_NAME, getIntent().getStringExtra(EXTRA_BRAND_NAME));
                            finishFront(i);
                            return;
                        }
                        // 显示车系名称并刷新车型列表
                        mSearchType = Search.LOCAL_CAR_MODEL;
                        showSeriesTitle((String) map.get("text"), true);
                        // The model list's params listener reads mSeriesId, which was set above,
                        // so it must be assigned before this pull.
                        loadCarDbData(mSearchType, mBrandId, mSeriesId);
                    }
                } else {
                    mSeriesId = (String) map.get("id");
                    // 车系名称
                    mReturnSerialName = (String) map.get("name");
                    try {
                        mReturnSeriesId = Integer.parseInt((String) map.get("id"));
                    } catch (NumberFormatException e) {
                    }

                    // The level check comes before the search check, so with level 2 a search
                    // caller also gets model id 0 instead of an empty string.
                    if (level == 2) {
                        // 确定车系时，直接返回,不需要查询车型
                        Intent i = new Intent();
                        i.putExtra(EXTRA_RETURN_MODEL_ID, 0);
                        i.putExtra(EXTRA_RETURN_SERIES_ID, mReturnSeriesId);
                        i.putExtra(EXTRA_RETURN_BRAND_ID, getIntent().getIntExtra(EXTRA_BRAND_ID, 0));
                        i.putExtra(EXTRA_RETURN_MODEL_NAME, "");
                        i.putExtra(EXTRA_RETURN_SERIES_NAME, mReturnSerialName);
                        i.putExtra(EXTRA_RETURN_BRAND_NAME, getIntent().getStringExtra(EXTRA_BRAND_NAME));
                        finishFront(i);
                    } else if (mIs_comefrom_serch) { // 搜索返回
                        // 判断是否为“全部车系”并清空名称
                        if (mHasAll && map.containsKey("name")
                                && CarSeriesModelActivity.this.getString(R.string.search_all).equals(map.get("name"))) {
                            mReturnSerialName = "";
                        }

                        Intent i = new Intent();
                        i.putExtra(EXTRA_RETURN_MODEL_ID, "");
                        i.putExtra(EXTRA_RETURN_SERIES_ID, mReturnSeriesId);
                        i.putExtra(EXTRA_RETURN_BRAND_ID, getIntent().getIntExtra(EXTRA_BRAND_ID, 0));
                        i.putExtra(EXTRA_RETURN_MODEL_NAME, "");
                        i.putExtra(EXTRA_RETURN_SERIES_NAME, mReturnSerialName);
                        i.putExtra(EXTRA_RETURN_BRAND_NAME, getIntent().getStringExtra(EXTRA_BRAND_NAME));
                        finishFront(i);
                    } else {
                        // 判断是否为“全部车系”,直接返回
                        // 品牌+全部车系
                        if (mHasAll && map.containsKey("name")
                                && CarSeriesModelActivity.this.getString(R.string.search_all).equals(map.get("name"))) {
                            Intent i = new Intent();
                            i.putExtra(EXTRA_RETURN_TOTAL_NAME, mReturnName);
                            i.putExtra(EXTRA_RETURN_MODEL_ID, "");
                            i.putExtra(EXTRA_RETURN_SERIES_ID, "");
                            i.putExtra(EXTRA_RETURN_BRAND_ID, getIntent().getIntExtra(EXTRA_BRAND_ID, 0));
                            i.putExtra(EXTRA_RETURN_MODEL_NAME, "");
                            i.putExtra(EXTRA_RETURN_SERIES_NAME, "");
                            i.putExtra(EXTRA_RETURN_BRAND_NAME, getIntent().getStringExtra(EXTRA_BRAND_NAME));
                            finishFront(i);
                            return;
                        }

                        // 显示车系名称并刷新车型列表
                        mSearchType = Search.CAR_MODEL;
                        showSeriesTitle((String) map.get("name"), true);
                        loadCarDbData(mSearchType, mBrandId, mSeriesId);
                    }
                }
            }
        });

        // 车型标题更新
        mModeldataList.setOnSectionHeaderUpdateListener(new OnSectionHeaderUpdateListener() {
            @Override
            public void onSectionHeaderUpdate(DataListView dataListView, DataListViewItem header, int section,
                    String title) {
                if (m273) {
                    ((TextView) header.get(R.id.search_pop_list_item2_simple)).setText(title);
                } else {
                    ((TextView) header.get(R.id.search_pop_list_item2_simple)).setVisibility(View.GONE);
                }
            }
        });

        // 车型点击
        mModeldataList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(DataListView listView, NSIndexPath indexPath, Object data) {
                // The id string is parsed with parseInt, so the row id must be numeric; m273 ids
                // are cast to String, and other ids are stringified first.
                HashMap<String, Object> map = (HashMap<String, Object>) data;
                String name = "";
                Intent i = new Intent();
                int id = 0;
                if (m273) {
                    id = Integer.parseInt((String) map.get("id"));
                    name = (String) map.get("text");
                    // Appends year and model with no separator; for example, "B " plus year Y and
                    // model M gives "BY款M", and the series name is not added here.
                    mReturnName += (String) map.get("model_year") + "款" + (String) map.get("text");
                    mReturnModelId = Integer.parseInt((String) map.get("id"));
                    // The returned model name gets a leading space and the year; an "all" row with
                    // mHasAll clears it below.
                    mReturnModelName = " " + (String) map.get("model_year") + "款" + (String) map.get("text");

                    if (mHasAll && map.containsKey("text")
                            && CarSeriesModelActivity.this.getString(R.string.search_all).equals(map.get("text"))) {
                        mReturnModelName = "";
                    }

                } else {
                    id = Integer.parseInt("" + map.get("id"));
                    name = (String) map.get("model_name");
                    // For example, "B " plus series S and model M gives "B S M".
                    mReturnName += (mReturnSerialName + " " + (String) map.get("model_name"));
                    mReturnModelId = Integer.parseInt("" + map.get("id"));
                    mReturnModelName = (String) (map.get("model_name"));

                    // This branch clears the name for the "all" label even when mHasAll is false.
                    if (map.containsKey("model_name")
                            && CarSeriesModelActivity.this.getString(R.string.search_all).equals(map.get("model_name"))) {
                        mReturnModelName = "";
                    }
                }
                // The id is the parsed row id, not mReturnModelId, though the two hold the same
                // value here.
                i.putExtra(EXTRA_RETURN_MODEL_ID, id);
                i.putExtra(EXTRA_RETURN_SERIES_ID, mReturnSeriesId);
                i.putExtra(EXTRA_RETURN_BRAND_ID, getIntent().getIntExtra(EXTRA_BRAND_ID, 0));
                i.putExtra(EXTRA_RETURN_MODEL_NAME, mReturnModelName);
                i.putExtra(EXTRA_RETURN_SERIES_NAME, mReturnSerialName);
                i.putExtra(EXTRA_RETURN_BRAND_NAME, getIntent().getStringExtra(EXTRA_BRAND_NAME));
                i.putExtra(EXTRA_RETURN_TOTAL_NAME, mReturnName);
                finishFront(i);
            }
        });

        // 车系列表传递的参数
        mSeriesdataList.setOnGetParamsListener(new OnGetParamsListener() {
            @Override
            public RecordMap getParams(DataListView listView) {
                // The series request sends the brand id; "type" is added only for non-m273
                // requests.
                RecordMap params = new RecordMap();
                params.put("brand_id", mBrandId);
                if (!m273) {
                    params.put("type", mTypeId.trim());
                }
                return params;
            }
        });

        // 车型列表传递的参数
        mModeldataList.setOnGetParamsListener(new OnGetParamsListener() {
            @Override
            public RecordMap getParams(DataListView listView) {
                // The model request sends the series id chosen by the last series click, or an
                // empty string if no series has been chosen yet.
                RecordMap params = new RecordMap();
                params.put("series_id", mSeriesId);
                if (!m273) {
                    params.put("type", mTypeId.trim());
                }
                return params;
            }
        });
        // 车系网络不正常
        mSeriesdataList.getFooterView(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = getResources().getString(R.string.mysell_load_fail);
                TextView textView = (TextView) mSeriesdataList.getFooterView(0).findViewById(R.id.pulldown_footer_text);
                // Retries only when the footer currently shows R.string.mysell_load_fail; any
                // other footer text ignores the click.
                if (textView.getText().equals(str)) {
                    loadCarDbData();
                }
            }
        });
        // 车型网络不正常
        mModeldataList.getFooterView(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = getResources().getString(R.string.mysell_load_fail);
                TextView textView = (TextView) mModeldataList.getFooterView(0).findViewById(R.id.pulldown_footer_text);
                if (textView.getText().equals(str)) {
                    loadCarDbData();
                }
            }
        });

    }

    /**
     * The two lists are shown one at a time: true shows series, false shows models.
     */
    private void showSeriesDataListOrNo(boolean show) {
        if (show) {
            this.mSeriesdataList.setVisibility(View.VISIBLE);
            this.mModeldataList.setVisibility(View.GONE);
        } else {
            this.mSeriesdataList.setVisibility(View.GONE);
            this.mModeldataList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With show false the name is left as it was and only the row is hidden.
     */
    private void showSeriesTitle(String name, boolean show) {
        if (show) {
            this.mSeriesLayout.setVisibility(View.VISIBLE);
            this.mSeriesLayout.setName(name);
        } else {
            this.mSeriesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Back finishes without calling setResult, so the caller receives RESULT_CANCELED with no
     * data.
     */
    public void onBackPressed() {
        finishFront();
    }

    private void finishFront() {
        this.finish();
    }

    /**
     * Every returned intent carries "extra_should_finish" true; a null intent does nothing and
     * leaves the activity open.
     */
    private void finishFront(Intent i) {
        if (i != null) {
            i.putExtra("extra_should_finish", true);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    /**
     * Used by the footer taps to repeat the last request; before any load, lastType is null.
     */
    private void loadCarDbData() {
        loadCarDbData(lastType, lastBrandId, lastSeriesId);
    }

    @SuppressLint("NewApi")
    private void loadCarDbData(Search type, String brandId, String seriesId) {
        // These are recorded before the network check so that a failed attempt can still be
        // retried by the footer.
        lastType = type;
        lastBrandId = brandId;
        lastSeriesId = seriesId;
        // Offline, series types show the series footer error and every other type shows the model
        // footer error; no data is pulled.
        if (!NetUtil.CheckNetworkConnection(CarSeriesModelActivity.this)) {
            if (type.equals(Search.LOCAL_CAR_SERIES) || type.equals(Search.CAR_SERIES)) {
                showSeriesDataListOrNo(true);
                ShowNetErrorSeries();
            } else {
                showSeriesDataListOrNo(false);
                ShowNetErrorModel();
            }

        } else {
            // Only these four types pull data. A LOCAL_* type pulls only when m273 is true, and
            // setHasAll is called only when mHasAll is true, so a false value is never pushed to
            // the model.
            switch (type) {
                case LOCAL_CAR_SERIES: // 显示本地车系列表
                    showSeriesDataListOrNo(true);
                    if (m273) {
                        if (mHasAll) {
                            ((GetCarSeriesHttpModel) mSeriesdataList.getModel()).setHasAll(mHasAll);
                        }
                        seriesHttpModel.setWho(m273);
                        mSeriesdataList.pullData();
                        showSeriesDataListOrNo(true);
                    }
                    break;
                case LOCAL_CAR_MODEL: // 显示本地车型列表
                    showSeriesDataListOrNo(false);
                    if (m273) {
                        if (mHasAll) {
                            ((GetCarModelHttpModel) mModeldataList.getModel()).setHasAll(mHasAll);
                        }
                        mModeldataList.pullData();
                    }
                    break;
                case CAR_SERIES: // 显示车系列表
                    showSeriesDataListOrNo(true);
                    // The action, cache count and flag are set on every call, because the same
                    // model instance is reused for each pull.
                    seriesHttpModel.setAction("sync2site.getSeriesCacheAction");
                    seriesHttpModel.setCacheCount(0);
                    seriesHttpModel.setWho(false);
                    mSeriesdataList.pullData();
                    break;
                case CAR_MODEL: // 显示某车系下的型号列表
                    showSeriesDataListOrNo(false);
                    modelHttpModel.setAction("sync2site.getModelsCacheAction");
                    modelHttpModel.setCacheCount(0);
                    modelHttpModel.setWho(false);
                    mModeldataList.pullData();
                    break;
            }
        }
    }

    /**
     * Mirrors the CONN_ERROR case of onStatusChange for the model list, so the retry click sees
     * the load-failure text it checks for.
     */
    private void ShowNetErrorModel() {
        // 初始化出错视图
        mModeldataList.getFooterView(0).setVisibility(View.VISIBLE);
        // 隐藏进度视图
        mModeldataList.getFooterView(0).findViewById(R.id.pulldown_footer_loading).setVisibility(View.GONE);
        TextView tv = (TextView) mModeldataList.getFooterView(0).findViewById(R.id.pulldown_footer_text);
        tv.setText(R.string.mysell_load_fail);
    }

    /**
     * Same as ShowNetErrorModel for the series list, giving its footer tap the failure text that
     * triggers a retry.
     */
    private void ShowNetErrorSeries() {
        // 初始化出错视图
        mSeriesdataList.getFooterView(0).setVisibility(View.VISIBLE);
        // 隐藏进度视图
        mSeriesdataList.getFooterView(0).findViewById(R.id.pulldown_footer_loading).setVisibility(View.GONE);
        TextView tv = (TextView) mSeriesdataList.getFooterView(0).findViewById(R.id.pulldown_footer_text);
        tv.setText(R.string.mysell_load_fail);
    }

    /**
     * Binds a row from its map. Model rows use the search_pop item ids and series rows use the
     * brand item ids, matching the item layouts set in initView; the name key depends on m273, and
     * the second view is always hidden.
     */
    public void onItemUpdate(DataListView listView, DataListViewItem item, NSIndexPath indexPath, Object data) {
        HashMap<String, Object> map = (HashMap<String, Object>) data;
        int listViewID = listView.getId();
        if (listViewID == mModeldataList.getId()) {
            if (m273) {
                ((TextView) item.get(R.id.search_pop_list_item2_name)).setText((String) map.get("text"));
                ((TextView) item.get(R.id.search_pop_list_item2_alpha)).setVisibility(View.GONE);
            } else {
                ((TextView) item.get(R.id.search_pop_list_item2_name)).setText((String) map.get("model_name"));
                ((TextView) item.get(R.id.search_pop_list_item2_alpha)).setVisibility(View.GONE);
            }
        } else {
            if (m273) {
                ((TextView) item.get(R.id.brand_list_item_name)).setText((String) map.get("text"));
                ((ImageView) item.get(R.id.brand_list_item_img)).setVisibility(View.GONE);
            } else {
                ((TextView) item.get(R.id.brand_list_item_name)).setText((String) map.get("name"));
                ((ImageView) item.get(R.id.brand_list_item_img)).setVisibility(View.GONE);

            }
        }
    }

    /**
     * Maps each list status onto footer 0: it controls footer visibility, the loading spinner and
     * the message text.
     */
    public void onStatusChange(DataListView listView, DataStatus status, DataStatus oldStatus) {
        TextView tv = (TextView) listView.getFooterView(0).findViewById(R.id.pulldown_footer_text);

        switch (status) {
            case CONN_ERROR:
                // 初始化出错视图
                listView.getFooterView(0).setVisibility(View.VISIBLE);
                // 隐藏进度视图
                listView.getFooterView(0).findViewById(R.id.pulldown_footer_loading).setVisibility(View.GONE);
                tv.setText(R.string.mysell_load_fail);
                break;
            case LOADING_MORE:
            case LOADING:
                listView.getFooterView(0).setVisibility(View.VISIBLE);
                listView.getFooterView(0).findViewById(R.id.pulldown_footer_loading).setVisibility(View.VISIBLE);
                tv.setText(R.string.loading);

                // When the previous status was already LOADING or LOADING_FRESH, the footer is
                // hidden again right after being set up.
                if (oldStatus == DataStatus.LOADING || oldStatus == DataStatus.LOADING_FRESH) {
                    listView.getFooterView(0).setVisibility(View.GONE);
                }

                break;
            case RESP_ERROR:
                // Only the text changes here; the footer's visibility and spinner stay as the
                // previous status left them.
                tv.setText(R.string.mysell_load_fail_json);
                break;
            case RESP_NO_MORE:
                listView.getFooterView(0).setVisibility(View.VISIBLE);
                listView.getFooterView(0).findViewById(R.id.pulldown_footer_loading).setVisibility(View.GONE);
                tv.setText(R.string.not_more_data);

                // When the new status follows a load, the "no more" footer is hidden right away,
                // so it stays visible only after other statuses.
                if (oldStatus == DataStatus.LOADING || oldStatus == DataStatus.LOADING_FRESH) {
                    listView.getFooterView(0).setVisibility(View.GONE);
                }
                break;
            case RESP_NO_DATA:
                listView.getFooterView(0).setVisibility(View.VISIBLE);
                listView.getFooterView(0).findViewById(R.id.pulldown_footer_loading).setVisibility(View.GONE);
                // The empty-result notice stays visible whatever the previous status was.
                tv.setText(R.string.no_more_data_notice);

                break;
            default:
                // Any status not listed above hides the footer.
                listView.getFooterView(0).setVisibility(View.GONE);
        }
    }
}
