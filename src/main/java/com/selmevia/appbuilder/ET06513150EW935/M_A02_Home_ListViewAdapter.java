/*
 * Adapts the caller's news list for the home page and also provides static helpers that the grid
 * and column adapters reuse: picDir gives the cache directory, rowView builds one row, and
 * loadImage fills an image. A row's layout depends on whether the item has a title picture and a
 * title. Images are decoded from a cache file named by the URL's digest when that file exists;
 * otherwise they are requested from the loader, whose CallbackImpl sets them later. The list is
 * not copied, so the caller's additions appear after notifyDataSetChanged.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmevia.appbuilder.pojo.TestXinxiList;
import com.selmevia.appbuilder.service.impl.CallbackImpl;
import com.selmevia.common.utils.CommonUtils;
import com.selmevia.common.utils.DigestPass;
import com.selmevia.common.utils.imageload.AsyncImageLoader;

import java.util.List;

/**
 * 首页新闻列表。直接用调用者的 list，调用者追加数据后 notifyDataSetChanged。
 */
public class M_A02_Home_ListViewAdapter extends BaseAdapter {

	private List<TestXinxiList> list;
	private Activity context;
	private AsyncImageLoader loader;

	public M_A02_Home_ListViewAdapter(List<TestXinxiList> list, Activity context) {
		this.list = list;
		this.context = context;
		// The loader receives the shared cache directory and 50; the column adapter passes the
		// same pair, and the grid passes 200.
		loader = new AsyncImageLoader(picDir(context), 50);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return rowView(context, loader, list.get(position), parent);
	}

	/** 缩略图缓存目录，和 CallbackImpl 读取的目录一致 */
	static String picDir(Activity context) {
		// Builds external storage root, "/", the app_name string, then "/PrePic/"; the trailing
		// separator lets loadImage append a file name directly.
		return Environment.getExternalStorageDirectory() + "/"
				+ context.getResources().getString(R.string.app_name) + "/PrePic/";
	}

	/**
	 * 一条新闻一行：没有标题图片用文字行，有图片有标题用图文行，只有图片用图片行。
	 * 每次都新建行（不复用 convertView），因为图片回调设置的是当初传进去的 ImageView。
	 */
	static View rowView(Activity context, AsyncImageLoader loader, TestXinxiList item, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		String pic = item.getTitlePic();
		String title = item.getTitle();
		View row;
		// A null or empty picture gives the text-only row and loads no image; for example, pic ""
		// with title "A" gives a text row.
		if (pic == null || pic.length() == 0) {
			row = inflater.inflate(R.layout.a02_home_listview_item, parent, false);
		} else {
			if (title == null || title.length() == 0) {
				row = inflater.inflate(R.layout.a02_home_listview_only_image_item, parent, false);
			} else {
				row = inflater.inflate(R.layout.a02_home_listview_imageitem, parent, false);
			}
			// The item's picture path is appended to the server image path, and that full URL is
			// both the cache key and the download address.
			loadImage(context, loader, CommonUtils.getServerImagePath(context) + pic,
					(ImageView) row.findViewById(R.id.imageView));
		}
		TextView titleView = (TextView) row.findViewById(R.id.textView1);
		// If the inflated layout has no textView1, the title and date are both skipped; when it is
		// present, textView2 is expected in the same layout.
		if (titleView != null) {
			titleView.setText(title);
			((TextView) row.findViewById(R.id.textView2)).setText(item.getPublishDate());
		}
		return row;
	}

	/** 先读本地缓存，没有再异步下载 */
	static void loadImage(Activity context, AsyncImageLoader loader, String url, ImageView view) {
		// The file name is the digest of the full URL plus ".jpg", the same rule AsyncImageView
		// uses for its cache directory.
		Bitmap bit = BitmapFactory.decodeFile(picDir(context)
				+ new DigestPass().getDigestPassWord(url) + ".jpg");
		if (bit != null) {
			view.setImageBitmap(bit);
		} else {
			Drawable cachedImage = loader.loadDrawable(url, new CallbackImpl(view, context));
			// A non-null return is shown at once; otherwise the image appears only when the
			// CallbackImpl created with this view is called.
			if (cachedImage != null) {
				view.setImageDrawable(cachedImage);
			}
		}
	}
}
