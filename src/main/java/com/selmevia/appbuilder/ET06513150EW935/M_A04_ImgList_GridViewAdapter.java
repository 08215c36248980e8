/*
 * Shows a grid of thumbnails with captions taken from two parallel lists. The count comes from
 * imageUrls, so captions must have at least as many entries. Images go through the home adapter's
 * loadImage, with the shared cache directory and this adapter's own loader.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmevia.common.utils.imageload.AsyncImageLoader;

import java.util.List;

/**
 * 图片列表的九宫格：缩略图加图片名。
 */
public class M_A04_ImgList_GridViewAdapter extends BaseAdapter {

	private Activity context;
	private List<String> imageUrls;
	private List<String> captions;
	private AsyncImageLoader loader;

	public M_A04_ImgList_GridViewAdapter(Activity context, List<String> imageUrls, List<String> captions) {
		this.context = context;
		this.imageUrls = imageUrls;
		this.captions = captions;
		loader = new AsyncImageLoader(M_A02_Home_ListViewAdapter.picDir(context), 200);
	}

	@Override
	public int getCount() {
		return imageUrls.size();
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
		// 不复用 convertView：图片回调设置的是当初传进去的 ImageView
		View cell = LayoutInflater.from(context).inflate(R.layout.a04_imglist_girdview_item, parent, false);
		((TextView) cell.findViewById(R.id.textView)).setText(captions.get(position));
		// These URLs are used as given; unlike rowView, no server image path is prefixed.
		M_A02_Home_ListViewAdapter.loadImage(context, loader, imageUrls.get(position),
				(ImageView) cell.findViewById(R.id.imageView));
		return cell;
	}
}
