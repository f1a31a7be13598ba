/*
 * Shows the inspection result for one vehicle image: the photo, a status label coloured by
 * outcome, a position label, a note and a check time, or a no-picture notice when there is no
 * image. Child views are looked up once in onFinishInflate, so setData may only be called after
 * inflation. setData stores the image and type, then initShowData lets the image's own typePic
 * replace the passed type before initByType fills the views. For a shown result, setListener makes
 * the photo open a full-screen viewer and the status label fold or unfold the detail section.
 */
package com.zendalin.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zendalin.activity.R;
import com.zendalin.activity.ShowCarImageActivity;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.ImagePathModel.PICTYPE;
import com.zendalin.util.ImageUtil;
import com.zendalin.util.TimeUtil;

import java.util.ArrayList;

public class LicenImageLayout extends RelativeLayout {

    /**
     * Image being shown; null selects the no-picture state. The click handlers read this field
     * when tapped, so they use the latest value given to setData.
     */
    private ImagePathModel        mImage     = null;
    private Context               mContext   = null;
    private ImageView             showImage  = null;
    private TextView              statusTV   = null;
    private TextView              nopicTV    = null;
    private TextView              noteTV     = null;
    private TextView              timeTV     = null;
    private TextView              potionTV   = null;
    private LinearLayout          detailLayout = null;
    private ImageView             deviderIV    = null;
    private ImagePathModel.PICTYPE       mType;

    public LicenImageLayout(Context context) {
        super(context);
        mContext = context;
    }

    public LicenImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        // Every view field stays null until the XML children are added here.
        super.onFinishInflate();
        statusTV   = (TextView) this.findViewById(R.id.show_sell_car_qtstate);
        detailLayout = (LinearLayout)this.findViewById(R.id.showdetail_layout);
        showImage  = (ImageView) this.findViewById(R.id.showdetail_sell_licen_before);
        potionTV   = (TextView) this.findViewById(R.id.showdetail_sell_potision);
        noteTV     = (TextView)findViewById(R.id.showdetail_sell_licen_note);
        timeTV     = (TextView) this.findViewById(R.id.showdetail_sell_licen_time);
        deviderIV  = (ImageView) this.findViewById(R.id.showdetail_sell_licen_devider);
        nopicTV    = (TextView) this.findViewById(R.id.showdetail_sell_licen_nopic);
    }

    public void setData(ImagePathModel image,ImagePathModel.PICTYPE type) {
        mImage = image;
        mType = type;
        initShowData();
    }

    private void initShowData() {
        // A present image's typePic wins over the argument, so the argument only matters for a
        // null image, e.g. setData(null, LISEN) shows the licence label with the no-picture text.
        if(mImage != null) {
            mType = mImage.typePic;
        }
        initByType(mType);
    }
    
    private void initByType(ImagePathModel.PICTYPE type) {
        // A null type leaves every view untouched.
        if (type != null) {
            // The label still names the expected position here; a NORMAL type gets no label.
            if (mImage == null) {
                statusTV.setVisibility(View.GONE);
                showImage.setVisibility(View.GONE);
                nopicTV.setText(R.string.upload_licen_text_nopic);
                nopicTV.setVisibility(View.VISIBLE);
                if (type == PICTYPE.BEFORE) {
                    potionTV.setText(R.string.upload_licen_text_before);
                } else if (type == PICTYPE.LISEN) {
                    potionTV.setText(R.string.upload_licen_text_licen);
                } else if (type == PICTYPE.PEOCAR) {
                    potionTV.setText(R.string.upload_licen_text_all);
                }
            } else if (type != PICTYPE.NORMAL
                    && !TextUtils.isEmpty(mImage.image_status_name)) {
                // Reached only for a non-NORMAL type with a non-empty status name; any other image
                // leaves the views as an earlier setData call left them.
                statusTV.setVisibility(View.VISIBLE);
                showImage.setVisibility(View.VISIBLE);
                nopicTV.setVisibility(View.GONE);
                initTextColor();
                setListener();
                // An empty url keeps whatever drawable the ImageView already has.
                if (!TextUtils.isEmpty(mImage.url)) {
                    ImageUtil.setDrawable(mContext,mImage.url,showImage);
                }

                // The three types build the same note and time text, prefixing the remark and the
                // formatted check_time with fixed labels; only the position label differs.
                if (type == PICTYPE.BEFORE) {
                    potionTV.setText(R.string.upload_licen_text_before);
                    noteTV.setText(mContext.getString(R.string.layout_addbrand_qtnote)
                            + mImage.remark);
                    timeTV
                            .setText(mContext.getString(R.string.layout_addbrand_qttime)
                                    + TimeUtil.getTime(mImage.check_time));
                } else if (type == PICTYPE.LISEN) {
                    potionTV.setText(R.string.upload_licen_text_licen);
                    noteTV.setText(mContext.getString(R.string.layout_addbrand_qtnote)
                            + mImage.remark);
                    timeTV
                            .setText(mContext.getString(R.string.layout_addbrand_qttime)
                                    + TimeUtil.getTime(mImage.check_time));
                } else if (type == PICTYPE.PEOCAR) {
                    potionTV.setText(R.string.upload_licen_text_all);
                    noteTV.setText(mContext.getString(R.string.layout_addbrand_qtnote)
                            + mImage.remark);
                    timeTV
                            .setText(mContext.getString(R.string.layout_addbrand_qttime)
                                    + TimeUtil.getTime(mImage.check_time));
                }
            }
        }
    }
    
    /**
     * Matches the status name against three string resources: passed gives green text and a blue
     * divider, failed gives red text and a red divider, and the third only sets the text and
     * clears the label's drawables, removing the expand arrow. Any other name sets neither text
     * nor colour.
     */
    private void initTextColor() {
        if (!TextUtils.isEmpty(mImage.image_status_name)) {
            if (mImage.image_status_name.equals(mContext
                    .getString(R.string.upload_licen_status_pos))) { //合格
                statusTV.setText(mImage.image_status_name);
                int color = mContext.getResources().getColor(R.color.green);
                statusTV.setTextColor(color);
                noteTV.setTextColor(color);
                timeTV.setTextColor(color);
                deviderIV.setBackgroundResource(R.drawable.licen_devider_blue);

            } else if (mImage.image_status_name.equals(mContext
                    .getString(R.string.upload_licen_status_ne))) { //不合格
                int color = mContext.getResources().getColor(
                        R.color.alert_color_red);
                statusTV.setText(mImage.image_status_name);
                statusTV.setTextColor(color);
                noteTV.setTextColor(color);
                timeTV.setTextColor(color);
                deviderIV.setBackgroundResource(R.drawable.licen_devider_red);
            } else if (mImage.image_status_name.equals(mContext
                    .getString(R.string.upload_licen_status_no))) {
                statusTV.setText(mImage.image_status_name);
                statusTV.setCompoundDrawables(null, null, null, null);
            }
        }

    }
    
    /**
     * Runs on each setData that shows an image; setOnClickListener replaces the earlier handler
     * rather than adding one.
     */
    public void setListener() {
        showImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(mContext,"goToShowPhotoPage","pass1",1);
                Intent intent = new Intent();
                intent.setClass(mContext, ShowCarImageActivity.class);
                ArrayList<ImagePathModel> images = new ArrayList<ImagePathModel>();
                images.add(mImage);
                // The viewer gets a one-item list through a static setter rather than the Intent,
                // with 0 as the starting index, set before startActivity.
                ShowCarImageActivity.setImages(images, 0);
                mContext.startActivity(intent);
            }
        });

        // The arrowless status gets no toggle, since the handler below reads the right-hand
        // compound drawable.
        if(!mImage.image_status_name.equals(mContext.getString(R.string.upload_licen_status_no))) {
            statusTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Index 2 is the right-hand drawable. setCompoundDrawables draws with bounds
                    // already set on the drawable, so copying this rect keeps the swapped arrow's
                    // size and place.
                    Rect rect = statusTV.getCompoundDrawables()[2].getBounds();
                    // isShown is true only if the section and all its ancestors are visible; shown
                    // collapses with a down arrow, otherwise it expands with an up arrow.
                    if (detailLayout.isShown()) {
                        Drawable drawable = LicenImageLayout.this.getResources()
                                .getDrawable(R.drawable.vin_detail_down);
                        drawable.setBounds(rect);
                        statusTV.setCompoundDrawables(null, null, drawable, null);
                        detailLayout.setVisibility(View.GONE);
                    } else {
                        Drawable drawable = LicenImageLayout.this.getResources()
                                .getDrawable(R.drawable.vin_detail_up);
                        drawable.setBounds(rect);
                        statusTV.setCompoundDrawables(null, null, drawable, null);
                        detailLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

    }
}
