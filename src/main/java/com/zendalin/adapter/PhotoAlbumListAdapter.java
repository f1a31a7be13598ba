/*
 * Lists photo albums, with each row showing a cover image from a local file path, the folder name
 * and the image count followed by a localized unit. Rows are recycled through a ViewHolder kept in
 * the view tag. Covers are loaded through Universal Image Loader with an option set built once in
 * the constructor. setPhotoAlbumList swaps in a new list and refreshes the view. getFolderId and
 * getFolderFrom let callers read a row's folder id and source by position. getImageThumbnail
 * fetches a MediaStore mini thumbnail by image id as a separate path from the loader.
 */
package com.zendalin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.model.PhotoAlbumModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class PhotoAlbumListAdapter extends BaseAdapter  
{    
    private Context mContext = null;
    private List<PhotoAlbumModel> mPhotoAlbumList = null;
    
    private DisplayImageOptions mOption = null;
     
    public PhotoAlbumListAdapter(Context context, List<PhotoAlbumModel> photoAlbumList)   
    {     
        this.mContext = context;
		this.mPhotoAlbumList = photoAlbumList;
		initOption();
    }    
    
    private void initOption() {
    	// A stub image shows while loading, and a failure image shows for an empty URI or an
    	// error. Images are cached in memory only, with no disk cache. RGB_565 decodes at two
    	// bytes per pixel.
    	mOption = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_car)
				.showImageForEmptyUri(R.drawable.downloadpicfail).showImageOnFail(R.drawable.downloadpicfail)
				.cacheInMemory(true).cacheOnDisc(false).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setPhotoAlbumList(List<PhotoAlbumModel> photoAlbumList) {
		this.mPhotoAlbumList = photoAlbumList;
		// Replacing the list also notifies the view, so callers need no separate refresh.
		notifyDataSetChanged();
	}

	@Override  
    public int getCount()   
    {     
        // A null list is treated as empty, so the list shows no rows.
        return mPhotoAlbumList != null ? mPhotoAlbumList.size() : 0;
    }   
  
    @Override  
    public Object getItem(int position)   
    {     
        return mPhotoAlbumList != null ? mPhotoAlbumList.get(position) : null;
    }   
  
    @Override  
    public long getItemId(int position)   
    {     
        return position;
    }   
  
    @Override  
    public View getView(int position, View convertView, ViewGroup parent)   
    {
        ViewHolder holder;     
        if (convertView == null)    
        {     
        	LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	convertView = mInflater.inflate(R.layout.item_photo_album, null);
            holder = new ViewHolder();     
            holder.img_folder = (ImageView)convertView.findViewById(R.id.img_folder);     
            holder.txt_folder_name = (TextView)convertView.findViewById(R.id.txt_folder_name);     
            holder.txt_image_num = (TextView)convertView.findViewById(R.id.txt_image_num);     
            convertView.setTag(holder);     
        }    
        else  
        {     
            holder = (ViewHolder)convertView.getTag();
        }   
        	
        PhotoAlbumModel photoAlbumModel = mPhotoAlbumList.get(position);
        ImageLoader.getInstance().displayImage("file://"+photoAlbumModel.getImagePath(), holder.img_folder, mOption);

        holder.txt_folder_name.setText(photoAlbumModel.getFolderName());
        String unit = mContext.getResources().getString(R.string.photo_unit);
        // The unit string is resolved on every bind, so a count of 12 shows as "12", a space, and
        // then the unit.
        holder.txt_image_num.setText(photoAlbumModel.getImageCount() + " " + unit);
        
        return convertView;     
    }  

    /**
     * Queries MediaStore on the calling thread for the MINI_KIND thumbnail of the album's image
     * id, decoding it as RGB_565 without dithering. getView does not call this method.
     */
    public Bitmap getImageThumbnail(PhotoAlbumModel photoAlbumModel){
    	Bitmap bitmap = null;
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inDither = false;
    	options.inPreferredConfig = Bitmap.Config.RGB_565;
    	bitmap = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(),photoAlbumModel.getImageId(), MediaStore.Images.Thumbnails.MINI_KIND, options);
    	return bitmap;
    }

    /**
     * The position must be below getCount, since it indexes the list directly.
     */
    public String getFolderId(int position){
        return mPhotoAlbumList.get(position).getFolderId();
    }

    public int getFolderFrom(int position){
        return mPhotoAlbumList.get(position).getFrom();
    }

    class ViewHolder   
    {    
        public ImageView img_folder = null;
        public TextView txt_folder_name = null;
        public TextView txt_image_num = null;
    }    
}
