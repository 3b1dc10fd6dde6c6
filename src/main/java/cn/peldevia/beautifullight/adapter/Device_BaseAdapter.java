/*
 * Shows one row per BluetoothDevice, labelled with the value UtilSharedPreference returns for the
 * device's address, given a name derived from the device's reported name. Rows are reused through
 * a ViewHodler stored in the view tag.
 */
package cn.peldevia.beautifullight.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peldevia.beautifullight.R;
import cn.peldevia.beautifullight.utils.UtilSharedPreference;

import java.util.List;

public class Device_BaseAdapter extends BaseAdapter {

	private List<BluetoothDevice> list;
	private Context context;

	public Device_BaseAdapter(Context context, List<BluetoothDevice> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler mViewHodler;
		if (convertView == null) {
			mViewHodler = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.device_listview_item, null);
			mViewHodler.tv_device_name = (TextView) convertView
					.findViewById(R.id.tv_device_name);
			convertView.setTag(mViewHodler);
		} else {
			mViewHodler = (ViewHodler) convertView.getTag();
		}

		// getName can return null for a device whose name is unknown; the null check keeps
		// contains from running on null. Any name containing "MEI-ER-SI" is shown as
		// "MERS-LED-Light".
		String devicename = list.get(position).getName();
		if (devicename != null && devicename.contains("MEI-ER-SI")) {
			devicename = "MERS-LED-Light";
		}
		// The label is whatever getStringValue returns for the device address, with the name
		// computed above passed as its last argument.
		String dename = UtilSharedPreference.getStringValue(context,
				list.get(position).getAddress(), devicename);
		mViewHodler.tv_device_name.setText(dename);
		return convertView;
	}

	static class ViewHodler {
		TextView tv_device_name;
		ImageView light_switch;
	}

}
