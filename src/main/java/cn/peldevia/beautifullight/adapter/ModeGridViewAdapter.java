/*
 * Shows a grid of colour swatches, one cell per string in the given list, each painted with the
 * colour that string parses to. It differs from DiyListGridViewAdapter by sizing the grid to the
 * list and inflating gridview_item.
 */
package cn.peldevia.beautifullight.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.peldevia.beautifullight.R;

import java.util.List;

public class ModeGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<String> al_c;

	public ModeGridViewAdapter(Context context, List<String> al_c) {
		this.context = context;
		this.al_c = al_c;
	}

	@Override
	public int getCount() {
		// An empty list gives an empty grid, and the count follows the list's size on every call.
		return al_c.size();
	}

	@Override
	public Object getItem(int position) {
		return al_c.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates the cell once and caches its image view in the tag for reuse when the cell is
		// recycled.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gridview_item, null);

			viewHolder.custom_color = (ImageView) convertView
					.findViewById(R.id.cutom_color);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// An empty entry shows the layout's white, also in a recycled cell. A non-empty
		// unparseable string makes parseColor throw.
		if (!al_c.get(position).equals("")) {
			viewHolder.custom_color.setBackgroundColor(Color.parseColor(al_c
					.get(position)));
		} else {
			viewHolder.custom_color.setBackgroundColor(Color.WHITE);
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView custom_color;
	}
}
