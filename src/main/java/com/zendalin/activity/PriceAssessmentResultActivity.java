/*
 * Shows a car's price assessment result: a header with suggested and predicted prices and tappable
 * price links, and below it a list of similar cars loaded page by page. onCreate builds the views
 * in initView and then calls fillData, which reads the SellCarModel and, when the help flag
 * allows, the PriceAssessModel from the intent extras and fills the header. showAssessmentLayout
 * then starts the first load through onMore, and getCarList runs GetSimilarCarsTask, whose
 * listener appends cars, advances mOffset and switches the footer between loading, no-more and
 * error states. The isMore flag is shared by scrolling, the footer tap and the task callback, and
 * it gates every new request.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendalin.custom.adapter.ShopSellCarAdapter;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.PriceAssessModel;
import com.zendalin.model.SellCarModel;
import com.zendalin.thread.GetSimilarCarsTask;
import com.zendalin.util.Car273Util;
import com.zendalin.widget.FixGridLayout;

import java.util.ArrayList;

/**
 * 价格评估结果Activity
 *
 */
@SuppressLint("HandlerLeak")
public class PriceAssessmentResultActivity extends CoreActivity implements OnScrollListener {
    /**
     * Fixed text pieces for the header. A range value "10-12" is shown as "   (报价范围:10-12万)".
     * TITLE_CITY and TITLE_AREA are the suffixes removed from the trading city name, and TITLE_58
     * and TITLE_GANJI are title prefixes used to shorten link titles.
     */
    public static final String RANGE_TITLE = "   (报价范围:";
    public static final String RANGE_TITLE_TWO = "   (成交价范围:";
    public static final String PRICE_UNIT = "万";
    public static final String TITLE_58 = "58";
    public static final String TITLE_GANJI = "赶集";
    public static final String TITLE_AREA = "地区";
    public static final String TITLE_CITY = "市";

    /**
     * Intent extra keys. PRICE_ASSESSMENT_EXTRA_SELLCAR carries the SellCarModel, which is always
     * read. PRICE_ASSESSMENT_EXTRA_NAME carries the PriceAssessModel, which is read only when the
     * EXTRA_HELP_POPUP_SHOW boolean is true or absent.
     */
    public static String PRICE_ASSESSMENT_EXTRA_NAME = "PriceAssessment";
    public static String PRICE_ASSESSMENT_EXTRA_SELLCAR = "PRICE_ASSESSMENT_SELLCAR";
    public static String EXTRA_HELP_POPUP_SHOW = "help_popup_show";
    public static String ERRORMASSAGE = "ERRORMASSAGE";

    public static String ACTION_FROM = "ACTION_FROM";
    public static String FROM_MANNGE = "FROM_MANNGE";
    public static String FROM_PUBLISHSELL = "FROM_PUBLISHSELL";

    /**
     * Tags that tell initText and MyOnclickListener which of the two link lists in
     * PriceAssessModel to read.
     */
    private final int NEWCAR_TAG = 1;
    private final int OTHERCAR_TAG = 2;

    private PriceAssessModel mPriceAssessModel;
    private RelativeLayout layout_loading;

    private TextView txt_title;
    private ImageButton imgbtn_ret = null;

    private ShopSellCarAdapter mSellCarAdapter = null;
    private TextView tv_titleInfo;

    private TextView tv_SuggestPrice;
    private TextView tv_SuggestrangePrice;
    private TextView tv_predictPrice;
    private TextView tv_predictScope;
    private FixGridLayout layout_new;
    private FixGridLayout layout_other;
    private Button bt_loading;
    private SellCarModel mSellCarModel;
    private FrameLayout layout_nothiong;
    private FrameLayout layout_carList;
    private TextView tv_SuggestPrice_nothing;
    private TextView tv_predictPrice_nothing;

    private GetSimilarCarsTask getCarsTask;

    private Boolean helpPopupShowFlag = true;
    private ListView listView_recommend = null;
    /**
     * Page index passed to GetSimilarCarsTask. It advances only after a full page of 10 or more
     * cars, so a short or failed page is requested again with the same value.
     */
    private int mOffset = 0;
    /** Set once the first page has been asked for again after a failure. */
    private boolean isFirstPageRetried = false;
    private ArrayList<SellCarModel> dataList = null;
    /**
     * True while another page may be requested. getCarList clears it before starting a task, and
     * the result callback sets it again.
     */
    private Boolean isMore = true;


    // 增加加载更多的尾部
    private View footer;
    private TextView mFooterEmptyTextView;
    private TextView mFooterTextView;
    private ProgressBar mFooterLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run first, because fillData writes into the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_assess_result);
        initView();
        fillData();
    }

    @SuppressLint("NewApi")
    public void initView() {
        txt_title = (TextView) findViewById(R.id.title_bar_user);
        txt_title.setText(R.string.priceassess_result);
        imgbtn_ret = (ImageButton) findViewById(R.id.publish_sell_return);
        imgbtn_ret.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView_recommend = (ListView) findViewById(R.id.listView_result);
        listView_recommend.setOverScrollMode(View.OVER_SCROLL_NEVER);
        View headView = LayoutInflater.from(context).inflate(R.layout.activity_price_assess_result_head, null);
        layout_nothiong = (FrameLayout) headView.findViewById(R.id.priceassessment_notice_layout);
        layout_carList = (FrameLayout) headView.findViewById(R.id.priceassessment_recommend_title_layout);
        tv_SuggestPrice_nothing = (TextView) headView.findViewById(R.id.priceassessment_SuggestPrice_nothing);
        tv_predictPrice_nothing = (TextView) headView.findViewById(R.id.priceassessment_predictPrice_nothing);
        tv_titleInfo = (TextView) headView.findViewById(R.id.priceassessment_car_info);
        tv_SuggestPrice = (TextView) headView.findViewById(R.id.priceassessment_SuggestPrice_name_value1);
        tv_SuggestrangePrice = (TextView) headView.findViewById(R.id.priceassessment_SuggestPrice_name_value2);
        tv_predictPrice = (TextView) headView.findViewById(R.id.priceassessment_predictPrice_value1);
        tv_predictScope = (TextView) headView.findViewById(R.id.priceassessment_predictPrice_value2);
        layout_new = (FixGridLayout) headView.findViewById(R.id.priceassessment_newWebPrice_value);
        layout_other = (FixGridLayout) headView.findViewById(R.id.priceassessment_otherWebPrice_value);
        layout_loading = (RelativeLayout) headView.findViewById(R.id.layout_car_list_loading);
        bt_loading = (Button) headView.findViewById(R.id.bt_gif_loading);
        // The header is attached here, before fillData sets the adapter, which older ListView
        // versions require.
        listView_recommend.addHeaderView(headView);
        footer = LayoutInflater.from(context).inflate(R.layout.custom_list_footer, null);
        RelativeLayout mFooterView = (RelativeLayout) footer.findViewById(R.id.footer_rl);
        mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
        mFooterEmptyTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_empty_text);
        mFooterLoadingView = (ProgressBar) mFooterView.findViewById(R.id.pulldown_footer_loading);
        // 设置页脚摸认值，并判断是否更多
        isMore = true;
        setIsGetMore();
    }

    private void fillData() {
        dataList = new ArrayList<SellCarModel>();
        mSellCarAdapter = new ShopSellCarAdapter(this, dataList);
        listView_recommend.setAdapter(mSellCarAdapter);

        Intent intent = getIntent();
        // 显示上个页面带过来的推荐车源和价格评估结果帮助信息Popup与否
        helpPopupShowFlag = intent.getBooleanExtra(EXTRA_HELP_POPUP_SHOW, true);
        // The SellCarModel extra and its tradCityName are required; a missing one fails here.
        mSellCarModel = (SellCarModel) intent.getExtras().getSerializable(PRICE_ASSESSMENT_EXTRA_SELLCAR);
        String cityName = null;
        // Drops the suffix by length. "北京市" loses one character and becomes "北京", and a name
        // ending in "地区" loses two. Any other name is used unchanged.
        if (mSellCarModel.tradCityName.endsWith(TITLE_CITY)) {
            cityName = mSellCarModel.tradCityName.substring(0, mSellCarModel.tradCityName.length() - 1);
        } else if (mSellCarModel.tradCityName.endsWith(TITLE_AREA)) {
            cityName = mSellCarModel.tradCityName.substring(0, mSellCarModel.tradCityName.length() - 2);
        } else {
            cityName = mSellCarModel.tradCityName;
        }
        // The template resource uses the letters A, B, C and D as placeholders for city,
        // registration time (with "上牌" removed), brand and model. They are replaced in one pass
        // over the template, so inserted text is left as is.
        tv_titleInfo.setText(fillTitle(getResources().getString(R.string.priceassess_result_titleModel), cityName, Car273Util.getChinese(mSellCarModel.card_time).replace("上牌", ""), mSellCarModel.brand_name, mSellCarModel.modelName));
        // When the flag is false, the PriceAssessModel extra is never read and only the
        // placeholder texts are shown.
        if (helpPopupShowFlag) {
            mPriceAssessModel = (PriceAssessModel) intent.getExtras().get(PRICE_ASSESSMENT_EXTRA_NAME);
            mSellCarModel = (SellCarModel) intent.getExtras().getSerializable(PRICE_ASSESSMENT_EXTRA_SELLCAR);
            tv_SuggestPrice.setText(mPriceAssessModel.getPrice() + PRICE_UNIT);
            tv_SuggestrangePrice.setText(RANGE_TITLE + mPriceAssessModel.getPrice_range() + PRICE_UNIT + ")");
            tv_predictPrice.setText(mPriceAssessModel.getTransPrice() + PRICE_UNIT);
            tv_predictScope.setText(RANGE_TITLE_TWO + mPriceAssessModel.getPrice_c_range() + PRICE_UNIT + ")");
            // Either link list may be null, and then no link chips are built for that row.
            if (mPriceAssessModel.getNew_price_links() != null) {
                initText(NEWCAR_TAG);
            }
            if (mPriceAssessModel.getOther_price_links() != null) {
                initText(OTHERCAR_TAG);
            }
            showAssessmentLayout(true);
        } else {
            showAssessmentLayout(false);
        }
    }

    /**
     * Walks the template one character at a time. Every uppercase A, B, C or D is replaced, and
     * every other character is copied. With template "A·B", a "北京" and b "2015年", the result is
     * "北京·2015年". A null argument is appended as the text "null".
     */
    private String fillTitle(String template, String a, String b, String c, String d) {
        StringBuilder sb = new StringBuilder();
        for (char ch : template.toCharArray()) {
            if (ch == 'A') {
                sb.append(a);
            } else if (ch == 'B') {
                sb.append(b);
            } else if (ch == 'C') {
                sb.append(c);
            } else if (ch == 'D') {
                sb.append(d);
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * 追加推荐车源并刷新列表，没有任何车源时隐藏推荐标题
     */
    private void buildRecommendLayout(ArrayList<SellCarModel> list) {
        // dataList is the same list the adapter wraps, so it is appended to in place and the
        // adapter is notified to redraw. The recommend title is hidden only while no car has
        // arrived at all.
        dataList.addAll(list);
        mSellCarAdapter.notifyDataSetChanged();
        if (dataList.size() == 0) {
            layout_carList.setVisibility(View.GONE);
        }
    }

    /**
     * @param isHaveResult 是否有评估结果
     */
    private void showAssessmentLayout(boolean isHaveResult) {
        // Switches the header between the real price values and the placeholder texts. Both
        // branches then show the list and start the first page.
        if (isHaveResult) {
            layout_nothiong.setVisibility(View.GONE);
            tv_SuggestPrice_nothing.setVisibility(View.GONE);
            tv_predictPrice_nothing.setVisibility(View.GONE);
            tv_SuggestPrice.setVisibility(View.VISIBLE);
            tv_SuggestrangePrice.setVisibility(View.VISIBLE);
            tv_predictPrice.setVisibility(View.VISIBLE);
            tv_predictScope.setVisibility(View.VISIBLE);
        } else {
            layout_nothiong.setVisibility(View.VISIBLE);
            tv_SuggestPrice_nothing.setVisibility(View.VISIBLE);
            tv_predictPrice_nothing.setVisibility(View.VISIBLE);
            tv_SuggestPrice.setVisibility(View.GONE);
            tv_SuggestrangePrice.setVisibility(View.GONE);
            tv_predictPrice.setVisibility(View.GONE);
            tv_predictScope.setVisibility(View.GONE);
        }
        listView_recommend.setVisibility(View.VISIBLE);
        // The scroll listener is registered after the first load is started, so scrolling cannot
        // ask for a page before then.
        onMore();
        listView_recommend.setOnScrollListener(this);
    }

    /**
     * 加载下一页相似车源
     */
    private void getCarList() {
        // The spinner in the header is shown only for the very first page, while the list is still
        // empty.
        if (dataList.size() == 0 && isMore) {
            layout_loading.setVisibility(View.VISIBLE);
            if (isRun) {
                // The animation is started in a posted Runnable on the button. isRun limits this
                // to the first time.
                final AnimationDrawable ad = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_loading);
                bt_loading.setBackgroundDrawable(ad);
                bt_loading.post(new Runnable() {
                    @Override
                    public void run() {
                        ad.start();
                        isRun = false;
                    }
                });
            }

        }
        // Clearing isMore blocks onMore and scroll loads until this task reports back.
        isMore = false;
        // An unfinished earlier task is cancelled through onCancel before the new one replaces it.
        if (getCarsTask != null && getCarsTask.getStatus() != Status.FINISHED) {
            getCarsTask.onCancel();
        }
        getCarsTask = new GetSimilarCarsTask(this, mSellCarModel, mOffset, 0, new GetSimilarCarsTask.IResultListener() {
            public void onResult(boolean success, String error, final ArrayList<SellCarModel> list) {
                // The footer is attached when the first page's result arrives. After the
                // first-page retry removes it, the retried result attaches it again.
                if (dataList.size() == 0 && mOffset == 0) {
                    listView_recommend.addFooterView(footer);
                }
                if (success) {
                    isMore = true;
                    buildRecommendLayout(list);
                    layout_loading.setVisibility(View.GONE);
                    // An empty page ends loading. If nothing was ever loaded, the footer and title
                    // are removed. setNotGetMore returns early once the footer is gone, so isMore
                    // is cleared here directly.
                    if (list.size() == 0) {
                        if (dataList.size() == 0) {
                            listView_recommend.removeFooterView(footer);
                            layout_carList.setVisibility(View.GONE);
                        }
                        setNotGetMore();
                        isMore = false;
                        return;
                    } else if (list.size() > 0 && list.size() < 10) {
                        layout_carList.setVisibility(View.VISIBLE);
                        setNotGetMore();
                        return;
                    }
                    // Only a full page moves to the next offset. isMore stays true, so scrolling
                    // to the bottom asks for the next page.
                    mOffset++;
                    footer.setVisibility(View.VISIBLE);
                } else {
                    isMore = true;
                    footer.setVisibility(View.VISIBLE);
                    // The first failure of the first page removes the footer and issues the request
                    // once more. Later failures show the server's error text on later pages, or
                    // else the no-connection message.
                    if (mOffset == 0 && !isFirstPageRetried) {
                        isFirstPageRetried = true;
                        layout_carList.setVisibility(View.VISIBLE);
                        listView_recommend.removeFooterView(footer);
                        getCarList();
                    } else if (mOffset != 0 && !TextUtils.isEmpty(error)) {
                        layout_loading.setVisibility(View.GONE);
                        setNotGetMore();
                        setErrView(error);
                    } else {
                        layout_loading.setVisibility(View.GONE);
                        setNotGetMore();
                        setErrView(getResources().getString(R.string.net_noconnect));
                    }
                }
            }
        });
        getCarsTask.execute();
    }

    /**
     * @Description: 添加链接TextView，tag为每类链接的标识
     */
    private void initText(int tag) {
        // Builds one clickable TextView per link map, using its "title" value. The height of 20
        // and the padding are in pixels. Each view stores its list index so a click reads the same
        // entry.
        switch (tag) {
            case NEWCAR_TAG:
                for (int i = 0; i < mPriceAssessModel.getNew_price_links().size(); i++) {
                    TextView textView = new TextView(this);
                    textView.setText(mPriceAssessModel.getNew_price_links().get(i).get("title"));
                    textView.setTextColor(getResources().getColor(R.color.priceassessment_result_blue));
                    textView.setGravity(Gravity.CENTER);
                    textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, 20));
                    textView.setPadding(5, 3, 5, 3);
                    textView.setOnClickListener(new MyOnclickListener(tag, i));
                    layout_new.addView(textView);
                }
                break;

            case OTHERCAR_TAG:
                for (int i = 0; i < mPriceAssessModel.getOther_price_links().size(); i++) {
                    TextView textView = new TextView(this);
                    textView.setText(mPriceAssessModel.getOther_price_links().get(i).get("title"));
                    textView.setTextColor(getResources().getColor(R.color.priceassessment_result_blue));
                    textView.setGravity(Gravity.CENTER);
                    textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, 20));
                    textView.setPadding(5, 3, 5, 3);
                    textView.setOnClickListener(new MyOnclickListener(tag, i));
                    layout_other.addView(textView);
                }
                break;

            default:
                break;
        }
    }

    // 实现监听里面需要的信息
    class MyOnclickListener implements OnClickListener {
        /**
         * Holds which link list (tag) and which entry (position) a chip was built from. The entry
         * is looked up again at click time.
         */
        private int tag;
        private int position;

        public MyOnclickListener(int tag, int position) {
            this.tag = tag;
            this.position = position;
        }


        @Override
        public void onClick(View v) {
            switch (tag) {
                case NEWCAR_TAG:
                    Intent intent_newCar = new Intent(PriceAssessmentResultActivity.this, LinksBrowserActivity.class);
                    intent_newCar.putExtra("title", mPriceAssessModel.getNew_price_links().get(position).get("title") + "-" + Car273Util.getfourChar(mPriceAssessModel.getModelName()));
                    intent_newCar.putExtra("url", mPriceAssessModel.getNew_price_links().get(position).get("url"));
                    startActivity(intent_newCar);
                    break;
                case OTHERCAR_TAG:
                    Intent intent_otherCar = new Intent(PriceAssessmentResultActivity.this, LinksBrowserActivity.class);
                    String titleTemp = null;
                    if (mPriceAssessModel.getOther_price_links().get(position).get("title").startsWith(TITLE_58)) {
                        titleTemp = TITLE_58;
                    } else if (mPriceAssessModel.getOther_price_links().get(position).get("title").startsWith(TITLE_GANJI)) {
                        titleTemp = TITLE_GANJI;
                    } else {
                        titleTemp = mPriceAssessModel.getOther_price_links().get(position).get("title");
                    }
                    intent_otherCar.putExtra("title", titleTemp + "-" + Car273Util.getfourChar(mPriceAssessModel.getModelName()));
                    intent_otherCar.putExtra("url", mPriceAssessModel.getOther_price_links().get(position).get("url"));
                    startActivity(intent_otherCar);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // An unfinished similar-cars task is cancelled before the activity is destroyed.
        if (getCarsTask != null && getCarsTask.getStatus() != Status.FINISHED) {
            getCarsTask.onCancel();
        }
        super.onDestroy();
    }


    /**
     * True until the header loading animation has been started once.
     */
    boolean isRun = true;


    // 获取更多
    public void onMore() {
        // 如果无网，则不能正常加载数据
        if (GlobalData.isNetConnect) {
            setIsGetMore();
            if (isMore) {
                getCarList();
            }
        }
    }

    /**
     * @Description: 不需要加载更多时，需要调用下面这个方法
     */
    public void setNotGetMore() {
        // 如果尾部不存在，则直接返回
        if (listView_recommend.getFooterViewsCount() <= 0) {
            return;
        }
        // 不需要加载更多
        isMore = false;
        mFooterTextView.setText(R.string.pulldown_no_moredata);
        mFooterTextView.setVisibility(View.VISIBLE);
        mFooterEmptyTextView.setVisibility(View.GONE);
        mFooterLoadingView.setVisibility(View.GONE);
    }

    /**
     * @Description: 需要更多
     */
    private void setIsGetMore() {
        // 如果尾部不存在，则直接返回
        if (listView_recommend.getFooterViewsCount() <= 0) {
            return;
        }
        mFooterTextView.setText(R.string.layout_custom_loading);
        mFooterTextView.setVisibility(View.VISIBLE);
        mFooterEmptyTextView.setVisibility(View.GONE);
        mFooterLoadingView.setVisibility(View.VISIBLE);
    }

    private void setErrView(String errStr) {
        // 如果尾部不存在，则直接返回
        if (listView_recommend.getFooterViewsCount() <= 0) {
            return;
        }
        mFooterTextView.setText(errStr);
        mFooterTextView.setVisibility(View.VISIBLE);
        mFooterEmptyTextView.setVisibility(View.GONE);
        mFooterLoadingView.setVisibility(View.GONE);
        // Tapping the error text allows loading again and calls onMore.
        mFooterTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isMore = true;
                onMore();
            }
        });
    }

    /**
     * Required by OnScrollListener. Paging is driven only by onScrollStateChanged.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads when scrolling stops with the last item in view. getCount includes the header and
        // footer, so with one header, 10 cars and the footer, the count is 12 and position 11 must
        // be visible.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isMore) {
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                onMore();
            }
        }
    }
}
