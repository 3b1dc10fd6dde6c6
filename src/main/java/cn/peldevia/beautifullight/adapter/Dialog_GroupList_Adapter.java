/*
 * Feeds a ListView with one row per GroupParentInfo, each row showing only the group's name; the
 * list passed in is used directly and never copied, so changes to it show after the list is
 * refreshed.
 */
package cn.peldevia.beautifullight.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.peldevia.beautifullight.R;
import cn.peldevia.beautifullight.bean.GroupParentInfo;

import java.util.List;

/**
 * Lists the group names to pick from when a lamp is put into a group.
 */
public class Dialog_GroupList_Adapter extends BaseAdapter {

	private Context context;
	private List<GroupParentInfo> list;

	public Dialog_GroupList_Adapter(Context context, List<GroupParentInfo> list) {
		this.context = context;
		this.list = list;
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
		// The id is just the position, so callers look up the group itself through getItem.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and a new one is inflated only when none is given; the name is
		// set on every call, so reused rows never show an old name.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.dialog_group_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.dia_listgroup_name);
		name.setText(list.get(position).getName());
		return convertView;
	}
}
