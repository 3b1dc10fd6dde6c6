/*
 * Feeds an ExpandableListView with groups of devices. Each group row shows its name and how many
 * children it holds, and each child row shows a device name. Groups come from GroupData and their
 * children from the list at the same index in ChildrenData, so both lists must match in length and
 * order. Group and child rows are reused through holders kept in the view tag.
 */
package cn.peldevia.beautifullight.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peldevia.beautifullight.R;
import cn.peldevia.beautifullight.bean.GroupChildInfo;
import cn.peldevia.beautifullight.bean.GroupParentInfo;

import java.util.ArrayList;
import java.util.List;

public class Device_ExpandAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<GroupParentInfo> GroupData;
	/**
	 * ChildrenData.get(i) holds the children of GroupData.get(i); a group without a matching entry
	 * makes getChildrenCount throw IndexOutOfBoundsException.
	 */
	private List<List<GroupChildInfo>> ChildrenData;
	@SuppressWarnings("unused")
	private List<String> addressList = new ArrayList<String>();
	@SuppressWarnings("unused")
	private boolean singleconnect = false;
	@SuppressWarnings("unused")
	private boolean ison = false;

	public Device_ExpandAdapter(Context ctx, List<GroupParentInfo> GroupData,
			List<List<GroupChildInfo>> ChildrenData) {
		this.mContext = ctx;
		this.GroupData = GroupData;
		this.ChildrenData = ChildrenData;
	}

	@Override
	public int getGroupCount() {
		return GroupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ChildrenData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return GroupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ChildrenData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are unique only within a group, and hasStableIds returns false because both
		// kinds of id are plain positions.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertview, ViewGroup parent) {
		GroupViewHolder groupHolder;
		if (convertview != null) {
			groupHolder = (GroupViewHolder) convertview.getTag();
		} else {
			convertview = View.inflate(mContext, R.layout.device_group_item,
					null);
			groupHolder = new GroupViewHolder();
			groupHolder.group_name = (TextView) convertview
					.findViewById(R.id.group_name);
			groupHolder.devicecount = (TextView) convertview
					.findViewById(R.id.devicecount);
			convertview.setTag(groupHolder);
		}
		groupHolder.group_name.setText(GroupData.get(groupPosition).getName());
		// The count is the size of the group's child list followed by the devices string resource,
		// e.g. a group with 3 children shows "3" plus that text.
		groupHolder.devicecount.setText(ChildrenData.get(groupPosition).size()
				+ mContext.getResources().getString(R.string.devices));
		return convertview;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childHolder;
		if (convertView != null) {
			childHolder = (ChildViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(mContext, R.layout.device_child_item,
					null);
			childHolder = new ChildViewHolder();
			childHolder.child_device_name = (TextView) convertView
					.findViewById(R.id.child_device_name);
			convertView.setTag(childHolder);
		}
		String devicename = ChildrenData.get(groupPosition).get(childPosition)
				.getChildname();
		// This needs an exact match, so a child name that only contains "MEI-ER-SI" is shown
		// unchanged; a null name skips the check.
		if (devicename != null && devicename.equals("MEI-ER-SI")) {
			devicename = "MERS-LED-Light";
		}
		// Prints the stored name to standard output as it was before the substitution above.
		System.out.println("####"
				+ ChildrenData.get(groupPosition).get(childPosition)
						.getChildname());
		childHolder.child_device_name.setText(devicename);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list deliver child clicks to its listener.
		return true;
	}

	static class GroupViewHolder {
		TextView group_name;
		TextView devicecount;
		ImageView group_device_switch;
	}

	static class ChildViewHolder {
		TextView child_device_name;
		ImageView child_light_switch;
	}
}
