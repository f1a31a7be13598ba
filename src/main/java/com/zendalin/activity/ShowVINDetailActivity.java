/*
 * Shows the decoded fields of one vehicle identification number in an expandable list. The number
 * and its VINItem come from the launch extras, and the number becomes the title. VINDetailAdapter
 * builds the list from the item and from a description table read from the vincfg.json asset.
 * initView must run before initData, which writes into the views it binds.
 */
package com.zendalin.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendalin.adapter.VINDetailAdapter;
import com.zendalin.model.VINItem;
import com.zendalin.util.MobileUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowVINDetailActivity extends CoreActivity {
    public static final String EXTRA_VIN_KEY = "key";
    public static final String EXTRA_VIN_ITEM = "item";

    private ImageButton returnBackIb = null;
    private TextView titleTv = null;

    private ExpandableListView expandableListView = null;
    private VINDetailAdapter vinDetailAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showvindetail);

        initView();
        initData();
        setListener();
    }

    private void initView() {
        expandableListView = (ExpandableListView) findViewById(R.id.showvin_listview);
        returnBackIb = (ImageButton) findViewById(R.id.publish_sell_return);
        titleTv = (TextView) findViewById(R.id.title_bar_user);
    }

    private void initData() {
        // get data
        String vinNumber = getIntent().getStringExtra(EXTRA_VIN_KEY);
        VINItem vinItem = (VINItem) getIntent().getSerializableExtra(EXTRA_VIN_ITEM);

        // set ui data
        titleTv.setText(vinNumber);
        vinDetailAdapter = new VINDetailAdapter(context, vinItem, getIdDescriptionJSON());
        expandableListView.setAdapter(vinDetailAdapter);
    }

    private void setListener() {
        returnBackIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Keeps only the text from the first "{" through the last "}" before parsing, so anything
     * outside the outer object is ignored. Empty content or a parse error returns null, and that
     * null is passed to the adapter.
     */
    private JSONObject getIdDescriptionJSON() {
        String vinJsonString = MobileUtil.getFileContentFormAssets(context, "vincfg.json");
        JSONObject json = null;
        if (!TextUtils.isEmpty(vinJsonString)) {
            try {
                json = new JSONObject(vinJsonString.substring(vinJsonString.indexOf("{"), vinJsonString.lastIndexOf("}") + 1));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("json.err", "json解析错误(ShowVINDetailActivity)");
            }
        }
        return json;
    }
}
