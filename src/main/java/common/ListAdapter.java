/*
 * Adapter for the recommend grid, where each cell is a new horizontal layout holding one square
 * icon loaded asynchronously through the shared image loader. Titles and URLs are not drawn here;
 * the grid's click listener uses the same list by position.
 */
package common;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import common.JEngine.RecommendApp;

import java.util.List;

public class ListAdapter extends BaseAdapter {

	private List<RecommendApp> mList;
	private Context mContext;
	public static final int ICON_SIZE_DP = 60;
	
	/**
	 * Both values are overwritten in the constructor with pixel sizes converted from
	 * density-independent units.
	 */
	int mIconSize = 40;
	int mMargin = 1;

	public ListAdapter(Context context, List<RecommendApp> list) {
		mList = list;
		mContext = context;
		
		// Converting from dp keeps the icon and its margin the same physical size across screen
		// densities.
		mIconSize = Density.dip2px(mContext, ICON_SIZE_DP);
		mMargin = Density.dip2px(mContext, 5);
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call builds a new cell instead of reusing one.
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setBackgroundColor(Color.TRANSPARENT);

		ImageView imageView = new ImageView(mContext);
		LinearLayout.LayoutParams imgllp = new LinearLayout.LayoutParams(mIconSize, mIconSize);
		imgllp.setMargins(mMargin, mMargin, mMargin, mMargin);
		linearLayout.addView(imageView, imgllp);

		RecommendApp recommendApp = mList.get(position);
		// An empty icon URL leaves the image view blank.
		if (!TextUtils.isEmpty(recommendApp.iconUrl)) {
            ImageLoader.getInstance().displayImage(recommendApp.iconUrl, imageView);
		}
		return linearLayout;
	}
}
