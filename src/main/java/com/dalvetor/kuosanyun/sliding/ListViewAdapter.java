/*
 * Turns a list of maps into side menu rows; each map needs String values under icon and sideName.
 * A row view is inflated only when no recycled one is given. It is then refilled for the current
 * position, so every field must be set each time.
 */
package com.dalvetor.kuosanyun.sliding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetor.kuosanyun.R;
import com.dalvetor.kuosanyun.util.showImage;

import java.util.List;
import java.util.Map;

/** Rows of the side menu: icon and name. */
public class ListViewAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> listItems;

	public ListViewAdapter(Context context, List<Map<String, Object>> listItems) {
		this.context = context;
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_side_menu, parent, false);
		}
		Map<String, Object> item = listItems.get(position);
		// A non-String value under either key throws ClassCastException; a missing key passes null
		// on.
		showImage.show((String) item.get("icon"), (ImageView) convertView.findViewById(R.id.side_picture));
		((TextView) convertView.findViewById(R.id.side_title)).setText((String) item.get("sideName"));
		return convertView;
	}
}
