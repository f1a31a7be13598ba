/*
 * Renders a list of incoming-call records, one SellCarModel per row. Each row shows a car photo, a
 * car caption, the caller's number with a place label, and the call time. Each row also has a dial
 * button, a recording button and a tap that opens the car's detail screen. Playback state lives in
 * two places: mRecordUrl, which picks the highlighted row, and each item's isRecordPlaying flag,
 * which picks the button icon. The adapter only reports play and pause taps through
 * IPlayRecordListener; the recording is highlighted only when the player calls goOnPlayRecord,
 * pausePlayRecord, stopPlayRecord or setPlayRecordComplete. mType selects the analytics event
 * names, the From_Where extra and whether the follow-up user's name appears.
 */
package com.zendalin.custom.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zendalin.activity.MyPhoneListActivity;
import com.zendalin.activity.MySellCarDetailsActivity;
import com.zendalin.activity.R;
import com.zendalin.activity.ShowSellCarDetailActivity;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.SellCarModel;
import com.zendalin.util.Car273Util;
import com.zendalin.util.ImageUtil;
import com.zendalin.util.NetUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("HandlerLeak")
public class PhoneListAdapter extends BaseAdapter
{
    public Context context = null;
    /**
     * The constructor replaces this with the caller's list, so clearData empties the caller's list
     * as well.
     */
    public List<SellCarModel> datas = new ArrayList<SellCarModel>();
    private LayoutInflater mInflater;
    
    /**
     * Type 0 sends From_Where 2 and the MyPhoneList events; any other value sends From_Where 1,
     * the Store events and the follow-up user name.
     */
    private int mType = 0;// 0 我的电话邀约列表，1 免费库邀约列表
    
    /**
     * The listener is optional: without one, a pause tap only clears the item's flag, and a play
     * tap only checks the network and logs analytics.
     */
    public void setPlayRecordListener(IPlayRecordListener l){
    	mPlayRecordListener = l;
    }
    
    private IPlayRecordListener mPlayRecordListener = null;
    
    /**
     * The adapter sets no playing flag on play; icons change only when one of the state methods
     * below is called.
     */
    public interface IPlayRecordListener {
    	public void onPlay(SellCarModel item);
    	public void onPause(SellCarModel item);
    }
    
    /**
     * Clears every item's flag; passing true also forgets mRecordUrl, so no row stays highlighted.
     */
    public void setPlayRecordComplete(boolean isClearRecord){
    	if (isClearRecord){
    		mRecordUrl = "";
    	}
    	
    	if (datas!=null){
    		Iterator iter = datas.iterator();
    		while (iter.hasNext()){
    			SellCarModel item = (SellCarModel)iter.next();
      			item.isRecordPlaying = false;
      		}
    		notifyDataSetChanged();
    	}
    }
    
    /**
     * Keeps the paused recording's row highlighted through mRecordUrl but shows the play icon on
     * every row.
     */
    public void pausePlayRecord(String recordUrl){
    	mRecordUrl = recordUrl;
    	if (datas!=null){
    		Iterator iter = datas.iterator();
    		while (iter.hasNext()){
    			SellCarModel item = (SellCarModel)iter.next();
    			item.isRecordPlaying = false;
			}
    		notifyDataSetChanged();
    	}
    }
    
    /**
     * Clears only the rows whose audioURL matches and leaves mRecordUrl, so the highlight stays; a
     * null list or empty URL returns without a refresh.
     */
    public void stopPlayRecord(String recordUrl){
    	if (datas==null || TextUtils.isEmpty(recordUrl)){
    		return;
    	}
    	for(SellCarModel item : datas){
			if (!TextUtils.isEmpty(item.audioURL) && recordUrl.equals(item.audioURL)){
				item.isRecordPlaying = false;
			}
		}
    	notifyDataSetChanged();
    }
    
    /**
     * mRecordUrl is stored before the guard, so even an empty URL replaces it. Then matching rows
     * are marked playing and all others cleared; for rows a.mp3 and b.mp3, goOnPlayRecord("b.mp3")
     * leaves only the second playing, and duplicate URLs are all marked.
     */
    public void goOnPlayRecord(String recordUrl){
    	mRecordUrl = recordUrl;
    	if (datas==null || TextUtils.isEmpty(recordUrl)){
    		return;
    	}
    	for(SellCarModel item : datas){
			if (!TextUtils.isEmpty(item.audioURL) && recordUrl.equals(item.audioURL)){
				item.isRecordPlaying = true;
				continue;
			}
			item.isRecordPlaying = false;
		}
    	
    	notifyDataSetChanged();
    }

    /**
     * Cached child views, stored as the row's tag so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public ImageView photo;
        public TextView car;
        public TextView phone;
        public TextView time;
        public ImageButton callBt;
        public ImageButton audioBt;
    }

    /**
     * 构造函数
     * 
     * @param context
     *            : 上下文对象
     * @param data
     *            : 所要显示的数据
     */
    public PhoneListAdapter(Context context, List<SellCarModel> data, int type)
    {
        this.context = context;
        this.datas = data;
        this.mInflater = LayoutInflater.from(context);
        this.mType = type;
    }

    // 获取数据集的长度
    public int getCount()
    {
        return datas.size();
    }

    // 获取数据集中指定索引的数据项
    public Object getItem(int position)
    {
        return datas.get(position);
    }

    /**
     * 获取每行的id
     * 
     * @param position
     * @return 行的位置
     */
    public long getItemId(int position)
    {
        // Ids are positions, so they change whenever the list changes.
        return position;
    }
  
    /**
     * URL of the current recording, compared in getView to highlight its row; empty means none.
     */
    private String mRecordUrl = "";
    
    /**
     * 每一项数据的界面
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = mInflater;
        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.my_phone_item, null);

            holder.photo = (ImageView) convertView.findViewById(R.id.my_phone_item_iv); // 图片
            holder.car = (TextView) convertView.findViewById(R.id.my_phone_item_car_type); // 车型
            holder.phone = (TextView) convertView.findViewById(R.id.my_phone_item_phone); // 电话号
            holder.time = (TextView) convertView.findViewById(R.id.my_phone_item_time); // 来电时间
            /**
             * 拨打电话
             */
            holder.callBt = (ImageButton) convertView.findViewById(R.id.my_phone_item_call);
            holder.audioBt = (ImageButton) convertView.findViewById(R.id.my_phone_item_audio);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final SellCarModel sellCar = datas.get(position);
        // 资源
        holder.photo.setTag("" + position);
        // Null when the image is not cached yet; the placeholder shows until the handler redraws.
        Drawable d = getDrawable(sellCar.photo, holder.photo);
        if (d != null){
        	holder.photo.setBackgroundDrawable(d);
        }else{
        	holder.photo.setBackgroundResource(R.drawable.no_car);
        }
        
        // 车型
        if (TextUtils.isEmpty(sellCar.id) || sellCar.id.equals("0")){
        	holder.car.setText(R.string.showbuy_phone_from_fixed_transfer);
        }else{
	        if (!TextUtils.isEmpty(sellCar.brand_caption))
	        {
	            holder.car.setText(sellCar.brand_caption);
	        }
	        else
	        {
	            holder.car.setText("");
	        }
        	
        }
        // 电话号
        String place;
        // Without callInPhoneAddr, an 11-character number gets the adapter_text_place label and
        // any other length gets adapter_text_phone; callInPhone must not be null here.
        if (sellCar.callInPhoneAddr != null && !"".equals(sellCar.callInPhoneAddr))
        {
            place = sellCar.callInPhoneAddr;
        }
        else
        {
            if (sellCar.callInPhone.length() == 11)
            {
                place = context.getString(R.string.adapter_text_place);
            }
            else
                place = context.getString(R.string.adapter_text_phone);
        }
        holder.phone.setText(sellCar.callInPhone + "(" + place + ")");

        // 来电时间
        String timeString = "";
        if (mType == 1){
        	if (!TextUtils.isEmpty(sellCar.followUserName)){
        		timeString = sellCar.followUserName;
        	}
        }
        
        // Drops the first five characters of callInTime, so a 16-character value shows its last
        // 11; values of five characters or fewer add nothing.
        if (sellCar.callInTime != null && sellCar.callInTime.length() > 5)
        {
        	if (!TextUtils.isEmpty(timeString)){
        		timeString = timeString + " ";
        	}
            if (!TextUtils.isEmpty(sellCar.callInTime))
            {
            	timeString = timeString + sellCar.callInTime.substring(5, sellCar.callInTime.length());
            }
            else
            {
            	timeString = "" + timeString;
            }
        }
        holder.time.setText(timeString);

        /**
         * 拨打电话listener
         */
        holder.callBt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {                
                // A number made only of spaces trims to empty and dials nothing.
                String phoneNum = sellCar.callInPhone.trim();
                if (phoneNum != null && !"".equals(phoneNum))
                {
                	Car273Util.callPhone(phoneNum, context);
                	if (mType == 0){
                		StatService.onEvent(context, "MyPhoneListCall", "pass", 1);
                    }else{
                    	StatService.onEvent(context, "StorePhoneListCall", "pass", 1);
                    }
                }                
            }
        });
        /**
         * 录音状态
         */
        if (!TextUtils.isEmpty(sellCar.audioURL) && (sellCar.audioURL.endsWith(".wav") || sellCar.audioURL.endsWith(".mp3"))){
        	if (!TextUtils.isEmpty(mRecordUrl) && sellCar.audioURL.equals(mRecordUrl)){
        		convertView.setBackgroundResource(R.drawable.item_record_play_click_selecter);
        	}else{
        		convertView.setBackgroundResource(R.drawable.item_click_selecter);
        	}
        	
        	if (sellCar.isRecordPlaying){
        		holder.audioBt.setBackgroundResource(R.drawable.my_phone_audio_bt_s_bg);
        	}else{
        		holder.audioBt.setBackgroundResource(R.drawable.btn_action_redio);
        	}
        	
        }else{
        	holder.audioBt.setBackgroundResource(R.drawable.redio_not);
        	holder.audioBt.setOnClickListener(null);
        	convertView.setBackgroundResource(R.drawable.item_click_selecter);
        }
        
        // The click handler reads the position back from this tag rather than the captured item,
        // because recycled buttons keep one listener object per bind.
        holder.audioBt.setTag(Integer.valueOf(position));
        /**
         * 播放录音
         */
        
        holder.audioBt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// The listener is set on every row: an empty URL returns silently, and a
            	// non-.wav/.mp3 URL shows the no-recording toast.
            	int position = Integer.valueOf(v.getTag().toString());
            	SellCarModel sellCar = (SellCarModel)getItem(position);
            	
            	if (sellCar == null) return;
            	
            	// A second tap on a playing row means pause, and the network is not checked.
            	if (sellCar.isRecordPlaying){
            		if(mPlayRecordListener != null){
            			mPlayRecordListener.onPause(sellCar);
            		}else{
            			sellCar.isRecordPlaying = false;
            		}
            		
            		return;
            	}
            	
            	if (TextUtils.isEmpty(sellCar.audioURL)){
            		return;
            	}
            	
            	if (sellCar.audioURL.endsWith(".wav") || sellCar.audioURL.endsWith(".mp3")){
            		// The network is checked only for playable files, before the listener is told
            		// to play.
            		if (!NetUtil.CheckNetworkConnection(context)){
            			showNotFundNetWork();
            			return;
            		}
            	}else{
            		showEmptyAudio();
            		return;
            	}
            	
            	if(mPlayRecordListener != null){
        			mPlayRecordListener.onPlay(sellCar);
        		}
            	
            	// Analytics are logged even when no listener is set.
            	if (mType == 0){
            		StatService.onEvent(context, "MyPhoneListRecode", "pass", 1);
                }else{
                	StatService.onEvent(context, "StorePhoneListRecode", "pass", 1);
                }
            }
        });

        /**
         * 跳转至车源详情
         */
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // is_self 1 opens the seller's own detail screen and anything else the public one;
                // the whole model is passed as edit_data.
                if (!TextUtils.isEmpty(sellCar.id) && !sellCar.id.equals("0"))
                {
                    Intent intent = new Intent();
                    intent.putExtra("extra_car_id", sellCar.id);
                    intent.putExtra("edit_data", sellCar);
                    if (sellCar.is_self == 1)
                    {
                        intent.setClass(context, MySellCarDetailsActivity.class);
                    }
                    else
                    {
                        intent.setClass(context, ShowSellCarDetailActivity.class);
                    }
                    if (mType == 0)
                    {
                        intent.putExtra("From_Where", 2);
                    } else
                    {
                        intent.putExtra("From_Where", 1);
                    }
                    
                    context.startActivity(intent);
                }
            }
        });
        // This runs after the record-state background; the push highlight replaces it, otherwise
        // the record-state background is kept.
        // info_id must not be null.
        if(sellCar.info_id.equals(MyPhoneListActivity.pushMsgId)){
            convertView.setBackgroundResource(R.color.hightlightcolor);
        }else if (TextUtils.isEmpty(mRecordUrl) || !mRecordUrl.equals(sellCar.audioURL)){
        	convertView.setBackgroundResource(R.drawable.item_click_selecter);
        }

        return convertView;
    }
    
    private void showEmptyAudio(){
    	Toast.makeText(context, R.string.adapter_notice_phone, Toast.LENGTH_SHORT).show();
    }
    
    private void showNotFundNetWork(){
    	Toast.makeText(context, context.getString(R.string.net_noconnect), Toast.LENGTH_SHORT).show();
    }

    /**
     * Empties the shared list that the constructor received and redraws.
     */
    public void clearData()
    {
        datas.clear();
        notifyDataSetChanged();
    }

    /**
     * 异步加载图片
     * 
     * @param url
     * @param imageView
     * @return 缓存中已有的图片，没有时返回null
     */
    public Drawable getDrawable(final String url, final ImageView imageView)
    {
        // Captured now so the failure branch can tell whether the view was recycled to another row
        // before the load ended.
        final Object tag = imageView.getTag();
        // Created on the thread calling getView, so its messages run there and may touch views.
        final Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                // On success the whole list is redrawn, so getView can pick the image from the
                // cache, and the bitmap in msg.obj is also set on the captured view.
                case 0: // 加载成功
                    PhoneListAdapter.this.notifyDataSetChanged();
                    Bitmap bitmap = (Bitmap) msg.obj;
                    Drawable d = new BitmapDrawable(bitmap);
                    imageView.setBackgroundDrawable(d);
                    break;
                case 1: // 加载失败
                    if (tag != null && tag.equals(imageView.getTag()))
                        imageView.setBackgroundResource(R.drawable.no_car);
                    break;
                default:
                    break;
                }
            }
        };
        // Returns a cached bitmap or null; the handler and the shared executor are handed over
        // with the URL.
        Bitmap bitmap = ImageUtil.getCacheImage(context, handler, GlobalData.executorService, url);
        if (bitmap == null){
        	return null;
        }else{
        	return new BitmapDrawable(bitmap);
        }
    }

    /**
     * Shuts down the executor shared through GlobalData, which getDrawable also passes to
     * ImageUtil.
     */
    public void showDownThreadPool()
    {
        GlobalData.executorService.shutdown();
    }

    // 播放录音
   private void playAudio(String audioPath) {
    	try{
    		Intent intent = new Intent(); 
            intent.setAction(android.content.Intent.ACTION_VIEW); 
           
            intent.setDataAndType(Uri.parse(audioPath), "audio/*"); 
            intent.setPackage("com.android.music");
            context.startActivity(intent);
    	}catch(ActivityNotFoundException  e){
    		e.printStackTrace();

    		Intent intent = new Intent(); 
            intent.setAction(android.content.Intent.ACTION_VIEW); 
           
            intent.setDataAndType(Uri.parse(audioPath), "audio/*"); 
    		context.startActivity(intent);
    		
    	}
    	
    	 
    }
    

}
