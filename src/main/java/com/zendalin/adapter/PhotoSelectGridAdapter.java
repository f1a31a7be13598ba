/*
 * Backs an image-picking grid: each cell shows a thumbnail loaded through Universal Image Loader
 * and a cover image that is visible while the cell is selected. Paths chosen earlier arrive in a
 * separate list. initIsSelectedList marks the matching cells and records their positions,
 * changeState flips a cell and keeps the index list in step, and getMergeSelectedImagePathList
 * rebuilds the earlier list from those indices. mIsSelectedList holds one state per position and
 * is rebuilt when the image list is replaced through setDatas or setImagePathList, so positions,
 * states and indices all refer to the same list. A running count plus an optional limit decide
 * whether another cell may be chosen.
 */
package com.zendalin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zendalin.activity.R;
import com.zendalin.model.PhotoGridThumbnailModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;

public class PhotoSelectGridAdapter extends BaseAdapter
{

    private Context mContext = null;
    /**
     * Images shown by the grid; position i in mIsSelectedList describes element i here.
     */
    private ArrayList<PhotoGridThumbnailModel> mImagePathList = null;
    /**
     * Paths chosen before this grid was opened; it may hold paths absent from mImagePathList, and
     * getMergeSelectedImagePathList edits it in place.
     */
    private ArrayList<String> mHasSelectedImagePathList = null;
    /**
     * One state per grid position, holding the selection at load time and the selection now.
     */
    private ArrayList<DoubleSelectState> mIsSelectedList = null;
    /**
     * Upper bound for mNowSelectedAllNum; NO_SELECTED_LIMIT switches off the check in isCanSelect.
     */
    private int mMaxSelectedAllNum = NO_SELECTED_LIMIT;
    /**
     * Running total of chosen paths across the earlier list and this grid; initIsSelectedList
     * recomputes it and stasticNowSelectedNum steps it by one.
     */
    private int mNowSelectedAllNum = 0;
    /**
     * Pairs whose name is an image id and whose value is a path; that path replaces the image's
     * own path when the thumbnail is loaded.
     */
    private List<NameValuePair> thumbnailList = null;
    public static final int NO_SELECTED_LIMIT = -1;

    /**
     * Positions, as decimal strings, that were selected when the states were built; they are used
     * to remove the old paths before merging.
     */
    private ArrayList<String> img_index_old;
    /**
     * Positions, as decimal strings, that are selected now, in the order they were selected.
     */
    private ArrayList<String> img_index;
    
    private DisplayImageOptions mOption = null;
    
    public PhotoSelectGridAdapter(Context mContext, ArrayList<PhotoGridThumbnailModel> mImagePathList, ArrayList<String> selectedImageList)
    {
       this.mContext = mContext;
       this.mImagePathList = mImagePathList;
       this.mHasSelectedImagePathList = selectedImageList;
       img_index = new ArrayList<String>();
       img_index_old = new ArrayList<String>();
       
       initIsSelectedList();
       
       initOption();
    }
    
    /**
     * A placeholder shows while loading, and an error image shows for empty or failed loads.
     * Bitmaps are cached in memory only, scaled exactly to the view and decoded as RGB_565, which
     * uses two bytes per pixel instead of four.
     */
    private void initOption()
    {
        mOption = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_car)
                .showImageForEmptyUri(R.drawable.downloadpicfail).showImageOnFail(R.drawable.downloadpicfail)
                .cacheInMemory(true).cacheOnDisc(false).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }
    
    /**
     * Swaps in a new image list and thumbnail mapping, then rebuilds the states, the indices and
     * the count for them.
     */
    public void setDatas(ArrayList<PhotoGridThumbnailModel> list,List<NameValuePair> thumbnailList )
    {
        mImagePathList = list;
        this.thumbnailList = thumbnailList;
        initIsSelectedList();
    }
    
    public void setImagePathList(ArrayList<PhotoGridThumbnailModel> mImagePathList)
    {
        this.mImagePathList = mImagePathList;
        initIsSelectedList();
    }

    /**
     * Only stores the bound; cells that are already selected are not re-checked.
     */
    public void setMaxSelectedNum(int maxSelectedNum)
    {
        this.mMaxSelectedAllNum = maxSelectedNum;
        
    }

    public int getNowSelectedAllNum()
    {
        return mNowSelectedAllNum;
    }

    /**
     * Starts from the size of the earlier list and adjusts it for each cell whose state changed
     * since load: plus one for a new selection, minus one for a deselection. E.g. 3 earlier paths,
     * one of them deselected here and two new cells picked, gives 3 - 1 + 2 = 4. Unchanged cells
     * add nothing because they are already counted in the earlier list, or absent from it.
     */
    public int statisticNowSelectedNum()
    {
        int ret = 0;
        if(mHasSelectedImagePathList != null)
        {
            ret += mHasSelectedImagePathList.size();
        }
        if(mIsSelectedList!=null)
        {
            for(int i=0;i<mIsSelectedList.size();i++)
            {
                DoubleSelectState state = mIsSelectedList.get(i);
                if(!state.isDoubleStateEquals())
                {
                    if(state.isNowIsSelected())
                    {
                        ret++;
                    }
                    else
                    {
                        ret--;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * With a limit, a cell may be toggled when the total is under the limit or when the cell is
     * already selected, so deselecting still works at the limit. E.g. with limit 9 and 9 chosen,
     * only selected cells return true.
     */
    public boolean isCanSelect(int index)
    {
        // 无数量限制
        if (mMaxSelectedAllNum == NO_SELECTED_LIMIT)
        {
            return true;
        }
        else
        {
            // 有数量限制
            boolean isCanSelectAgian = mNowSelectedAllNum < mMaxSelectedAllNum;
            boolean isAlreadySelected = mIsSelectedList.get(index).nowIsSelected;
            return isCanSelectAgian || isAlreadySelected;
        }
    }

    /**
     * Gives every position a fresh unselected state. Each position whose path appears in the
     * earlier list is then marked selected both before and now, and is recorded in both index
     * lists. When the image list is null or empty, the states and indices are left as they were
     * and only the count is recomputed.
     */
    public void initIsSelectedList()
    {
        if(mImagePathList != null && mImagePathList.size() > 0)
        {
            mIsSelectedList = new ArrayList<DoubleSelectState>(mImagePathList.size());
            img_index.clear();
            img_index_old.clear();
            
            for(int i=0;i<mImagePathList.size();i++)
            {
                mIsSelectedList.add(new DoubleSelectState());
            }
            
            if(mHasSelectedImagePathList != null && mHasSelectedImagePathList.size()>0)
            {
                for(int i=0;i<mImagePathList.size();i++)
                {
                    if(mHasSelectedImagePathList.contains(mImagePathList.get(i).getImagePath()))
                    {
                        mIsSelectedList.get(i).setPreIsSelected(true);
                        mIsSelectedList.get(i).setNowIsSelected(true);
                        if(!img_index.contains(""+i))
                        {
                            img_index.add(""+i);
                        }
                        img_index_old.add(""+i);
                    }
                }
            }
        }

        // Runs after the marking, so previously chosen cells count as unchanged rather than as new
        // selections.
        mNowSelectedAllNum = statisticNowSelectedNum();
    }

    /**
     * Removes from the earlier list the paths of cells that were selected at load time, then
     * appends the paths of cells selected now, in selection order. Paths from outside this grid
     * are kept, and this grid's current selection replaces its old one. The LinkedHashSet drops
     * repeated indices while keeping first-insertion order. The returned list is the same object
     * held in mHasSelectedImagePathList.
     */
    public ArrayList<String> getMergeSelectedImagePathList()
    {
        if(mImagePathList!=null && mImagePathList.size()>0)
        {
            if (mHasSelectedImagePathList == null)
            {
                mHasSelectedImagePathList = new ArrayList<String>();
            }
            for (int i = 0; i < img_index_old.size(); i++)
            {
                String imageName=mImagePathList.get(Integer.parseInt(img_index_old.get(i))).getImagePath();
                // remove(Object) drops only the first matching entry.
                if (mHasSelectedImagePathList.contains(imageName))
                {
                    mHasSelectedImagePathList.remove(mImagePathList.get(Integer.parseInt(img_index_old.get(i))).getImagePath());
                }
            }
            Set<String> set = new LinkedHashSet<String>(img_index);
            Iterator<String> it = set.iterator();
            while(it.hasNext())
            {
                String strIndex = it.next();
                mHasSelectedImagePathList.add(mImagePathList.get(Integer.parseInt(strIndex)).getImagePath());
            }
        }
        return mHasSelectedImagePathList;
    }

    /**
     * Flips the cell, keeps img_index in step and redraws the cover on the given view;
     * mNowSelectedAllNum is left unchanged. Because ""+index is a String, remove(Object) removes
     * by value, not by position.
     */
    public void changeState(View view,int index)
    {
        mIsSelectedList.get(index).reverseNowIsSelected();
        if(mIsSelectedList.get(index).nowIsSelected)
        {
            img_index.add(""+index);
        }else{
            img_index.remove(""+index);
        }
        this.checkCoverVisible(view, index);
    }
    
    /**
     * Steps the running total by one according to the state after the flip, so for a given index
     * it has to run after changeState. Run before it, the count would move the wrong way.
     */
    public int stasticNowSelectedNum(int index)
    {
        if(mIsSelectedList.get(index).isNowIsSelected())
        {
            mNowSelectedAllNum++;
        }
        else
        {
            mNowSelectedAllNum--;
        }
            
        return mNowSelectedAllNum;
    }

    
    @Override
    public int getCount()
    {
        return mImagePathList != null ? mImagePathList.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return mImagePathList != null ? mImagePathList.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Recycled rows reuse the ViewHolder stored in the tag. The thumbnail and the cover are set on
     * every call because a recycled view still shows the previous position's content.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
            ViewHolder viewHolder = null;
            if (convertView == null)
            {
                convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.item_photo_square, null);
                viewHolder = new ViewHolder();
                viewHolder.img_content = (ImageView) convertView.findViewById(R.id.img_content);
                viewHolder.img_cover = (ImageView) convertView.findViewById(R.id.img_cover);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            asyncLoadImage(viewHolder.img_content,position);

            File file = new File(mImagePathList.get(position).getImagePath());
            long tempfize = file.length();
            checkCoverVisible(convertView,position);
        return convertView;
    }
    /**
     * 使用ImageLoader加载图片
     * 
     * @param imageView
     * @param position
     */
    public void asyncLoadImage(ImageView imageView,int position)
    {
        // The first thumbnail pair whose name equals the image id replaces the image's own path;
        // with no match, or no mapping, the original path is used. The path is turned into a file
        // URI before it is handed to ImageLoader.
        PhotoGridThumbnailModel model  = mImagePathList.get(position);
        String path = model.getImagePath();
        
        if (thumbnailList != null)
        {
            Iterator<NameValuePair> it = thumbnailList.iterator();
            while (it.hasNext())
            {
                NameValuePair pair = it.next();
                if (pair.getName() != null && pair.getName().equals(model.getImageId()))
                {
                    path = pair.getValue();
                    break;
                }
            }
        }
        ImageLoader.getInstance().displayImage("file://" + path, imageView, mOption);
    }
    
    /**
     * Counts only the cells selected now in the current list, leaving out earlier paths that are
     * not in it, unlike statisticNowSelectedNum.
     */
    public int getSelectedNumInThisFolder()
    {
        int ret = 0;
        if(mIsSelectedList!=null && mIsSelectedList.size()>0)
        {
            for(int i=0;i<mIsSelectedList.size();i++)
            {
                if(mIsSelectedList.get(i).isNowIsSelected())
                {
                    ret++;
                }
            }
        }
        
        return ret;
    }
    
    
    /**
     * Reads the ViewHolder from the view's tag, so the view must be one produced by getView.
     */
    public void checkCoverVisible(View convertView,int position)
    {
        final ViewHolder viewHolder;
        viewHolder = (ViewHolder) convertView.getTag();
        //如果已选中
        if (mIsSelectedList != null && mIsSelectedList.get(position).isNowIsSelected())
        {
            //显示“已选中的”蒙板
            viewHolder.img_cover.setVisibility(View.VISIBLE);
        }
        else
        {
            //影藏“已选中的” 蒙板
            viewHolder.img_cover.setVisibility(View.GONE);
        }
    }
    
    public String getImagePath(int i)
    {
        return mImagePathList.get(i).getImagePath();
    }

    /**
     * Selection of one cell at load time (pre) and now; the two differ only after the cell has
     * been toggled an odd number of times.
     */
    class DoubleSelectState
    {
        private boolean preIsSelected = false;
        private boolean nowIsSelected = false;

        public boolean isPreIsSelected()
        {
            return preIsSelected;
        }

        public void setPreIsSelected(boolean preIsSelected)
        {
            this.preIsSelected = preIsSelected;
        }

        public boolean isNowIsSelected()
        {
            return nowIsSelected;
        }

        public void setNowIsSelected(boolean nowIsSelected)
        {
            this.nowIsSelected = nowIsSelected;
        }

        public boolean isDoubleStateEquals()
        {
            return preIsSelected == nowIsSelected;
        }

        public void reverseNowIsSelected()
        {
            nowIsSelected = !nowIsSelected;
        }
    }

    /**
     * Child views of one grid cell, kept in the cell's tag to avoid repeated lookups.
     */
    class ViewHolder
    {
        public ImageView img_content = null;
        public ImageView img_cover = null;
    }

    public ArrayList<PhotoGridThumbnailModel> getmImagePathList()
    {
        return mImagePathList;
    }

    /**
     * Unlike setImagePathList, replaces the list without rebuilding the states, the indices or the
     * count.
     */
    public void setmImagePathList(ArrayList<PhotoGridThumbnailModel> mImagePathList)
    {
        this.mImagePathList = mImagePathList;
    }

    public ArrayList<String> getmHasSelectedImagePathList()
    {
        return mHasSelectedImagePathList;
    }

    /**
     * Replaces the earlier list without re-marking cells; a later initIsSelectedList call picks it
     * up.
     */
    public void setmHasSelectedImagePathList(ArrayList<String> mHasSelectedImagePathList)
    {
        this.mHasSelectedImagePathList = mHasSelectedImagePathList;
    }
    
    
    
}
