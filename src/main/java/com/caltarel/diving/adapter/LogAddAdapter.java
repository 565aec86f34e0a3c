/*
 * Holds the image grid of a log entry. The list starts with a single type-1 "add" tile; type-2
 * entries are local file paths, and any other type is shown from a network URL. Delete buttons
 * remove an entry from the list and refresh the grid. Removing a type-3 entry also appends its
 * original URL to a semicolon-separated string, which callers read through getDeleteImageUrls. The
 * getters return the fields themselves, so callers and the click handlers work on the same
 * objects.
 */
package com.caltarel.diving.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.caltarel.diving.R;
import com.caltarel.diving.bean.LogBean;
import com.caltarel.diving.utils.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogAddAdapter extends BaseAdapter {

	private List<LogBean> imageUrls = new ArrayList<LogBean>();
	private Context mContext;
	private DisplayImageOptions options;

	private StringBuilder deleteImageUrls;
	
	private DisplayUtil mDisplayUtil;
	
	public LogAddAdapter(Context ctx) {
		this.mContext = ctx;
		// Network images are cached in memory and on disk, and decoded as RGB_565 at two bytes per
		// pixel.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mDisplayUtil = new DisplayUtil(mContext);
		
		// type 1: the "add image" entry
		LogBean bean = new LogBean();
		bean.setType(1);
		imageUrls.add(bean);		
		
		deleteImageUrls = new StringBuilder();
	}
	
	@Override
	public int getCount() {
		return imageUrls == null ? 0 : imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.log_image_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
			viewHolder.delete = (ImageView) convertView.findViewById(R.id.delete);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The modulo returns every valid position unchanged, so logBean is the same entry that the
		// type checks below read.
		final LogBean logBean = imageUrls.get(position % imageUrls.size());
		
		// The add tile hides its delete button, so it cannot be removed from the grid.
		if(imageUrls.get(position).getType() == 1){
			viewHolder.delete.setVisibility(View.GONE);
			viewHolder.imageView.setImageResource(R.drawable.smiley_add_btn_pressed);
		}else if(imageUrls.get(position).getType() == 2){//手机端获取的本地照片
			viewHolder.imageView.setImageURI(Uri.fromFile(new File(logBean.getUrl())));
			viewHolder.delete.setVisibility(View.VISIBLE);
			viewHolder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removal is by object, so the entry captured for this row is removed even if
					// earlier entries have shifted position.
					imageUrls.remove(logBean);
					notifyDataSetChanged();
				}
			});
		}else{//网络端获取的照片
			// Any type other than 1 or 2 lands here, including type 3.
			ImageLoader.getInstance().displayImage(logBean.getUrl(), viewHolder.imageView, options);
			viewHolder.delete.setVisibility(View.VISIBLE);
			viewHolder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					imageUrls.remove(logBean);
					// type 3: remember the original URL so the server copy can be deleted
					if(logBean.getType() == 3){
						// A separator is added only when something is already recorded; deleting
						// entries with original URLs a and then b gives "a;b".
						if(deleteImageUrls.toString().trim().length() > 0){
							deleteImageUrls.append(";");
						}
						deleteImageUrls.append(logBean.getOriginalUrl());
					}					
					notifyDataSetChanged();
				}
			});		
		}
		
		return convertView;
	}

	public List<LogBean> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(List<LogBean> imageUrls) {
		// The given list replaces the current one as it is, with whatever add tile it holds, and
		// no refresh is triggered here.
		this.imageUrls = imageUrls;
	}

	public StringBuilder getDeleteImageUrls() {
		return deleteImageUrls;
	}

	public void setDeleteImageUrls(StringBuilder deleteImageUrls) {
		this.deleteImageUrls = deleteImageUrls;
	}

	/**
	 * Caches the image and delete-button views of one inflated cell.
	 */
	private class ViewHolder{
		ImageView imageView;
		ImageView delete;
	}
}
