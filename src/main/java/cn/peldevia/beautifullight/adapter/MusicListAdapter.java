/*
 * Binds each song to a row with its title, artist and a checkbox whose state is read from a
 * separate Boolean list at the same index. Both lists are held by reference, so a caller changes a
 * tick by changing checked and then refreshing the adapter.
 */
package cn.peldevia.beautifullight.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.peldevia.beautifullight.R;
import cn.peldevia.beautifullight.bean.Mp3Info;

import java.util.List;

/**
 * The phone's songs in the music popup: name, singer and a tick that follows checked, entry by
 * entry.
 */
public class MusicListAdapter extends BaseAdapter {

	private Context context;
	private List<Mp3Info> list;
	/**
	 * Parallel to list: entry i is the tick for song i, so it must hold at least as many entries
	 * as list, or binding a row throws.
	 */
	private List<Boolean> checked;

	public MusicListAdapter(Context context, List<Mp3Info> list, List<Boolean> checked) {
		this.context = context;
		this.list = list;
		this.checked = checked;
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
		ViewHolder holder;
		// The three views are found once per inflated row and kept in its tag, so recycled rows
		// skip the lookups.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.musiclist_item_layout, null);
			holder = new ViewHolder();
			holder.list_check_state = (CheckBox) convertView.findViewById(R.id.list_check_state);
			holder.list_musicname = (TextView) convertView.findViewById(R.id.list_musicname);
			holder.list_singer = (TextView) convertView.findViewById(R.id.list_singer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field, the checkbox included, is set on each bind, because a recycled row still
		// carries the previous song's state.
		holder.list_musicname.setText(list.get(position).getName());
		holder.list_singer.setText(list.get(position).getSinger());
		holder.list_check_state.setChecked(checked.get(position));
		return convertView;
	}

	public static class ViewHolder {
		public CheckBox list_check_state;
		public TextView list_musicname;
		public TextView list_singer;
	}
}
