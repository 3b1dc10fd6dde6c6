/*
 * Scans for Bluetooth LE devices and shows them in two lists: devices not stored in any group, and
 * user-defined groups saved through DatabaseDao. It can connect to one device or to every device
 * in a group. A scan starts when the bound BluetoothService initializes, when the right-hand
 * button is tapped, and when a START_SEARCH broadcast arrives. Each scan result is handled on the
 * UI thread and rebuilds both lists; the grouped list shows only stored devices seen in the
 * current scan, so groupData and childrenData are reloaded after every database change. Long
 * presses open dialogs to rename, move or remove devices and groups. Each dialog is built by a
 * helper that assigns its field, so the helper must run before that field is shown.
 */
package cn.peldevia.beautifullight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.peldevia.beautifullight.adapter.Device_BaseAdapter;
import cn.peldevia.beautifullight.adapter.Device_ExpandAdapter;
import cn.peldevia.beautifullight.adapter.Dialog_GroupList_Adapter;
import cn.peldevia.beautifullight.application.MyApplication;
import cn.peldevia.beautifullight.bean.GroupChildInfo;
import cn.peldevia.beautifullight.bean.GroupParentInfo;
import cn.peldevia.beautifullight.config.Config;
import cn.peldevia.beautifullight.db.DatabaseDao;
import cn.peldevia.beautifullight.service.BluetoothService;
import cn.peldevia.beautifullight.utils.IntentUtils;
import cn.peldevia.beautifullight.utils.ToastUtils;
import cn.peldevia.beautifullight.utils.UtilSharedPreference;
import cn.peldevia.beautifullight.view.ExpandableListViewForScrollView;
import cn.peldevia.beautifullight.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends Activity implements OnClickListener,
		OnItemClickListener, OnItemLongClickListener, OnGroupClickListener,
		OnChildClickListener {
	/**
	 * Assigned in onServiceConnected and set to null on disconnect; the click handlers call
	 * connect on it, so they depend on the binding having completed.
	 */
	private BluetoothService bleService;
	private DatabaseDao dao;
	private ExpandableListViewForScrollView el_list;
	private ListViewForScrollView lv_list; // 搜索到的列表
	/**
	 * Cleared at the start of every scan; it drops repeated scan results and decides which stored
	 * group members appear in the grouped list.
	 */
	private List<BluetoothDevice> searched_list = new ArrayList<BluetoothDevice>(); // 扫描到的列表
	/**
	 * Row positions here match lv_list rows; a device is added only when no stored group member's
	 * address contains its address.
	 */
	private List<BluetoothDevice> listData = new ArrayList<BluetoothDevice>(); // 未分组设备列表
	/**
	 * Kept index-aligned with childrenData: the children of groupData entry i are childrenData
	 * entry i.
	 */
	private List<GroupParentInfo> groupData = new ArrayList<GroupParentInfo>(); // 分组父节点数据集合
	private List<List<GroupChildInfo>> childrenData = new ArrayList<List<GroupChildInfo>>(); // 分组子节点数据集合

	private Device_BaseAdapter listview_adapter;
	private Device_ExpandAdapter expandlistview_adapter;
	private Dialog listitemdialog, listviewrenamedialog;
	private Dialog addgroupdialog, renameGroupnamedialog;
	private EditText et_add_group, rename_group;
	/**
	 * Keyed "list_" plus the group id; it holds the same list objects that are added to
	 * childrenData and is cleared on every reload.
	 */
	private Map<String, List<GroupChildInfo>> map = new HashMap<String, List<GroupChildInfo>>();
	private EditText listview_rename_device;
	private Dialog addtowhich_groupdialog, longClickonGroupdialog,
			child_longclick_dialog;
	/**
	 * Position of the last long-pressed ungrouped row, read later by the ungrouped branch of the
	 * rename dialog.
	 */
	private int selectDevicesID;
	/**
	 * Created lazily by the first connect request and reused by later ones; message 18 or 20
	 * dismisses it.
	 */
	private AlertDialog prodialog;
	/**
	 * Last code from a SUCCESS1 broadcast, with 1 as the default when the extra is missing.
	 */
	private int code = 1;

	/** 蓝牙广播接收 **/
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context contextR, Intent intent) {
			String action = intent.getAction();
			// Only code 999 moves on to HomeActivity; any other code is stored and nothing else
			// happens.
			if (action.equals(Config.SUCCESS1)) {
				code = intent.getIntExtra("code", 1);
				System.out.println("====code:" + code);
				if (code == 999) {
					mHandler.sendEmptyMessage(18);
				}
			} else if (action.equals(Config.START_SEARCH)) {
				System.out.println("====重新搜索");
				mHandler.sendEmptyMessage(19);
			}
		}
	};
	/**
	 * Message 19 starts a scan, 17 refreshes the ungrouped list, 18 dismisses the progress dialog
	 * and opens HomeActivity, and 20 checks a group connection. Routing through the handler keeps
	 * this work on the main thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 19: // 搜索
				ScanBLE(true);
				break;
			case 17:
				listview_adapter.notifyDataSetChanged();
				break;
			case 18:
				if (prodialog != null && prodialog.isShowing()) {
					prodialog.dismiss();
				}
				IntentUtils.startActivity(SearchActivity.this, HomeActivity.class);
				break;
			case 20: // 组群连接后跳转回主页
				// The size of devicesAddress picks how many success flags must be true. For
				// example, a group of 3 needs success1 to success3 all set when the message is
				// handled. Counts of 0 or above 5 do nothing.
				int count = MyApplication.devicesAddress.size();
				if (count == 1) {
					if (MyApplication.success1) {
						if (prodialog != null && prodialog.isShowing()) {
							prodialog.dismiss();
						}
						IntentUtils.startActivity(SearchActivity.this, HomeActivity.class);
					}
				} else if (count == 2) {
					if (MyApplication.success1 && MyApplication.success2) {
						if (prodialog != null && prodialog.isShowing()) {
							prodialog.dismiss();
						}
						IntentUtils.startActivity(SearchActivity.this, HomeActivity.class);
					}
				} else if (count == 3) {
					if (MyApplication.success1 && MyApplication.success2
							&& MyApplication.success3) {
						if (prodialog != null && prodialog.isShowing()) {
							prodialog.dismiss();
						}
						IntentUtils.startActivity(SearchActivity.this, HomeActivity.class);
					}
				} else if (count == 4) {
					if (MyApplication.success1 && MyApplication.success2
							&& MyApplication.success3 && MyApplication.success4) {
						if (prodialog != null && prodialog.isShowing()) {
							prodialog.dismiss();
						}
						IntentUtils.startActivity(SearchActivity.this, HomeActivity.class);
					}
				} else if (count == 5) {
					if (MyApplication.success1 && MyApplication.success2
							&& MyApplication.success3 && MyApplication.success4
							&& MyApplication.success5) {
						if (prodialog != null && prodialog.isShowing()) {
							prodialog.dismiss();
						}
						IntentUtils.startActivity(SearchActivity.this, HomeActivity.class);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		// Screen size is stored globally before the BLE check, so it is set even when the activity
		// exits at once.
		Display mDisplay = getWindowManager().getDefaultDisplay();
		MyApplication.screenWidht = mDisplay.getWidth();
		MyApplication.screenHight = mDisplay.getHeight();
		// 检查当前手机是否支持ble 蓝牙,如果不支持退出程序
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			System.out.println("不支持 BLE。。。");
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			return;
		} else {
			System.out.println("支持 BLE。。。");
		}
		// 绑定蓝牙服务BluetoothService
		Intent segintent = new Intent(this, BluetoothService.class);
		// Scanning does not start here; it waits for onServiceConnected and a successful
		// initialize.
		boolean bl = bindService(segintent, con, Context.BIND_AUTO_CREATE);
		if (bl) {
			System.out.println("启动服务 。。。");
		} else {
			System.out.println("启动失败。。。");
		}
		// Paired with unregisterReceiver in onDestroy; the filter from Config must include
		// SUCCESS1 and START_SEARCH for the receiver to see them.
		registerReceiver(receiver, Config.getfilter());
		dao = new DatabaseDao(this);
		// findGroupId returns -1 for a missing name, so the default group row is created only on
		// the first run and never duplicated.
		if (dao.findGroupId("未分组设备") == -1) {
			dao.addGroup("未分组设备", 0);
		}
		initUI();
		// Must run before the adapters are built, because LoadExpandListData replaces the
		// groupData and childrenData references.
		LoadExpandListData();
		listview_adapter = new Device_BaseAdapter(this, listData);
		lv_list.setAdapter(listview_adapter);
		expandlistview_adapter = new Device_ExpandAdapter(this, groupData,
				childrenData);
		el_list.setAdapter(expandlistview_adapter);
		el_list.setGroupIndicator(null);
		// Every group starts expanded; notifyParentAdapter repeats this after each rebuild.
		for (int i = 0; i < groupData.size(); i++) {
			el_list.expandGroup(i);
		}

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		unbindService(con);
		super.onDestroy();
	}

	/**
	 * 从数据库加载数据
	 */
	private void LoadExpandListData() {
		// groupData is then reassigned to the list returned by the dao, so an adapter built on the
		// old list no longer sees changes. notifyParentAdapter builds a new adapter for this
		// reason.
		groupData.clear();
		childrenData.clear();
		map.clear();
		groupData = dao.findAllGroupname();
		int groupcount = groupData.size();
		for (int i = 0; i < groupcount; i++) {
			dao.findGroupChild(groupData.get(i).getName());
			ArrayList<GroupChildInfo> findlist = new ArrayList<GroupChildInfo>();
			// For each scanned device, each stored member of the group is added when the scanned
			// address contains the stored address. For example, stored members A and B with only A
			// scanned give a child list of [A]. Before any scan, every group shows as empty.
			for (int k = 0; k < searched_list.size(); k++) {
				System.out.println("hahahaha" + searched_list.size());
				for (int m = 0; m < dao.findGroupChild(
						groupData.get(i).getName()).size(); m++) {
					if (searched_list
							.get(k)
							.getAddress()
							.contains(
									dao.findGroupChild(
											groupData.get(i).getName()).get(m)
											.getAddress())) {
						findlist.add(dao.findGroupChild(
								groupData.get(i).getName()).get(m));
					}
				}
			}
			// The same list object goes into map and childrenData, so childrenData stays in group
			// order.
			map.put("list_" + groupData.get(i).getId(), findlist);
			childrenData.add(map.get("list_" + groupData.get(i).getId()));

			System.out.println("==#"
					+ map.get("list_" + groupData.get(i).getId()).getClass());
		}
		System.out.println("==" + map.size());

	}

	private void initUI() {
		findViewById(R.id.ib_left).setOnClickListener(this);
		findViewById(R.id.ib_right).setOnClickListener(this);
		findViewById(R.id.rl_add_group).setOnClickListener(this);

		el_list = (ExpandableListViewForScrollView) findViewById(R.id.el_list);
		el_list.setOnGroupClickListener(this);
		el_list.setOnChildClickListener(this);
		el_list.setOnItemLongClickListener(this);

		lv_list = (ListViewForScrollView) findViewById(R.id.lv_list);
		lv_list.setOnItemClickListener(this);
		// The dialog must be built by listviewItemLongclick before show(), since that call assigns
		// listitemdialog. Returning true stops a normal click from also firing.
		lv_list.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 未分组设备列表项的 长按事件
				System.out.println("##长按：" + listData.get(position).getName()
						+ ";address:" + listData.get(position).getAddress());
				listviewItemLongclick(position, listData.get(position));
				listitemdialog.show();
				return true;
			}
		});
	}

	/**
	 * 添加组dialog
	 */
	private void addGroup() {

		// Only builds the dialog and assigns addgroupdialog; the caller shows it. Both buttons go
		// to the activity's onClick.
		View view = getLayoutInflater().inflate(R.layout.add_group_dialog,
				null);
		addgroupdialog = new Dialog(SearchActivity.this, R.style.no_title);
		addgroupdialog.setContentView(view);
		et_add_group = (EditText) view.findViewById(R.id.et_add_group);
		Button addgroup_sure = (Button) view.findViewById(R.id.addgroup_sure);
		Button addgroup_cancle = (Button) view
				.findViewById(R.id.addgroup_cancle);
		addgroup_sure.setOnClickListener(this);
		addgroup_cancle.setOnClickListener(this);
	}

	/**
	 * 重命名设备名称
	 */
	private void listviewRenameDevice(final String address, final int flag) {

		View view = getLayoutInflater().inflate(
				R.layout.listitem_renamedevice_dialog, null);
		listviewrenamedialog = new Dialog(SearchActivity.this, R.style.no_title);
		listviewrenamedialog.setContentView(view);
		listview_rename_device = (EditText) view
				.findViewById(R.id.listview_rename_device);
		Button rename_sure = (Button) view.findViewById(R.id.rename_sure);
		Button rename_cancle = (Button) view.findViewById(R.id.rename_cancle);
		rename_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String rename = listview_rename_device.getText().toString()
						.trim();
				// Blank or whitespace-only input shows a toast and keeps the dialog open.
				if (rename.isEmpty()) {
					ToastUtils.show(
							SearchActivity.this,
							SearchActivity.this.getResources().getString(
									R.string.notempty));

				} else {
					// 未分组设备重命名：更新shareperfernce
					if (flag == 0) {
						System.out.println("==" + rename + ";;"
								+ listData.get(selectDevicesID).getAddress());
						UtilSharedPreference.saveString(SearchActivity.this,
								listData.get(selectDevicesID).getAddress(),
								rename);
						listview_adapter.notifyDataSetChanged();
					} else if (flag == 1) { // 分组设备重命名:更新数据库
						// Grouped rename updates both the database row and the preference entry,
						// then reloads the groups so the new name appears.
						dao.renameChild(address, rename);
						UtilSharedPreference.saveString(
								SearchActivity.this, address, rename);
						notifyParentAdapter();
					}
					listviewrenamedialog.dismiss();
				}
			}
		});
		rename_cancle.setOnClickListener(this);

	}

	/**
	 * 重命名组名称
	 */
	private void RenameGroupname(final String groupname) {

		View view = getLayoutInflater().inflate(R.layout.renamegroup_dialog,
				null);
		renameGroupnamedialog = new Dialog(SearchActivity.this, R.style.no_title);
		renameGroupnamedialog.setContentView(view);
		rename_group = (EditText) view.findViewById(R.id.rename_group);
		Button rename_sure = (Button) view.findViewById(R.id.rename_sure);
		Button rename_cancle = (Button) view.findViewById(R.id.rename_cancle);
		rename_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String rename = rename_group.getText().toString().trim();
				if (rename.isEmpty()) {
					ToastUtils.show(
							SearchActivity.this,
							SearchActivity.this.getResources().getString(
									R.string.notempty));

				} else {
					// Passes the old and new names to updateGroupName and updateClocklistByKey, so
					// rows keyed by the group name follow the rename before the groups reload.
					dao.updateGroupName(groupname, rename);
					dao.updateClocklistByKey(rename, groupname);
					notifyParentAdapter();
					renameGroupnamedialog.dismiss();
				}
			}
		});
		// Unlike the device rename dialog, its cancel button is handled here and not by the
		// activity's onClick.
		rename_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (renameGroupnamedialog != null && renameGroupnamedialog.isShowing()) {
					renameGroupnamedialog.dismiss();
				}
			}
		});

	}

	/**
	 * 添加到哪个组
	 */
	private void addToWhichGroup(final String name, final String address,
			final int flag, final int index) {

		View view = getLayoutInflater().inflate(
				R.layout.addtowhich_group_dialog, null);
		addtowhich_groupdialog = new Dialog(SearchActivity.this, R.style.no_title);
		addtowhich_groupdialog.setContentView(view);
		ListView lv_dialog_groups = (ListView) view
				.findViewById(R.id.lv_dialog_groups);
		// The dialog lists groupData as it was when the dialog was built; the tapped position
		// indexes that list.
		lv_dialog_groups.setAdapter(new Dialog_GroupList_Adapter(
				SearchActivity.this, groupData));
		lv_dialog_groups.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the saved custom name when one exists, otherwise the name passed in; this
				// is the name stored for the new group member.
				String dename = UtilSharedPreference.getStringValue(
						SearchActivity.this, address, name);
				if (flag == 0) { // 未分组设备中的单个设备移动到指定分组
					System.out.println("##将" + name + "移动到："
							+ groupData.get(position).getName());
					// Moving an ungrouped device stores it as a group member, deletes records
					// keyed by its address, and removes the row at index from listData.
					dao.addGroupChild(groupData.get(position).getName(), dename,
							address);
					dao.deleteClockListByKey(address); // 删除对应未分组设备的闹钟列表
					listData.remove(index);
					listview_adapter.notifyDataSetChanged();
				} else if (flag == 1) { // 分组中的设备移动到指定分组
					System.out.println("##将" + name + "移动到："
							+ groupData.get(position).getName());
					// A grouped device is reassigned through addChildToOtherGroup; index is unused
					// on this path, and callers pass 0.
					dao.addChildToOtherGroup(groupData.get(position).getName(),
							address);
				}
				addtowhich_groupdialog.dismiss();
				notifyParentAdapter();
			}
		});

	}

	/**
	 * 未分组设备中，列表项长按事件
	 */
	private void listviewItemLongclick(final int position,
			final BluetoothDevice device) {
		// Stored for the ungrouped rename path, which reads listData at this position.
		selectDevicesID = position;
		View view = getLayoutInflater().inflate(R.layout.listitem_click_dialog,
				null);
		listitemdialog = new Dialog(this, R.style.no_title);
		listitemdialog.setContentView(view);
		LinearLayout rename_device = (LinearLayout) view
				.findViewById(R.id.rename_device);
		LinearLayout cancle_dialog = (LinearLayout) view
				.findViewById(R.id.cancle_dialog);
		LinearLayout addtogroup = (LinearLayout) view
				.findViewById(R.id.addtogroup);
		// Add-to-group is shown only when at least one group exists to move the device into.
		if (groupData.size() > 0) {
			addtogroup.setVisibility(View.VISIBLE);
			addtogroup.setOnClickListener(new OnClickListener() {
				// 添加到哪个组
				@Override
				public void onClick(View v) {
					System.out.println("##添加到组");
					addToWhichGroup(device.getName(), device.getAddress(), 0,
							position);
					listitemdialog.dismiss();
					addtowhich_groupdialog.show();

				}
			});
		}

		rename_device.setOnClickListener(this);
		cancle_dialog.setOnClickListener(this);

	}

	/**
	 * 分组设备列表，子节点长按事件
	 */
	private void longClickonChild(final int groupPosition,
			final int childPosition) {
		View view = getLayoutInflater().inflate(R.layout.child_longclick_dialog,
				null);
		child_longclick_dialog = new Dialog(this, R.style.no_title);
		child_longclick_dialog.setContentView(view);
		LinearLayout delete_fromgroup = (LinearLayout) view
				.findViewById(R.id.delete_fromgroup);
		LinearLayout addto_othergroup = (LinearLayout) view
				.findViewById(R.id.addto_othergroup);
		LinearLayout rename_child = (LinearLayout) view
				.findViewById(R.id.rename_child);
		LinearLayout cancle_child = (LinearLayout) view
				.findViewById(R.id.cancle_child);

		delete_fromgroup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out
						.println("##从"
								+ groupData.get(groupPosition).getName()
								+ "分组移除"
								+ childrenData.get(groupPosition)
										.get(childPosition).getChildname());
				// Deleting the member row and then rescanning rebuilds listData, so the device can
				// reappear as ungrouped if it is still in range.
				dao.deleteChild(childrenData.get(groupPosition)
						.get(childPosition).getAddress());
				child_longclick_dialog.dismiss();
				mHandler.sendEmptyMessage(19);

			}
		});
		rename_child.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				listviewRenameDevice(childrenData.get(groupPosition)
						.get(childPosition).getAddress(), 1);
				child_longclick_dialog.dismiss();
				listviewrenamedialog.show();
			}
		});
		cancle_child.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (child_longclick_dialog.isShowing()) {
					child_longclick_dialog.dismiss();
				}
			}
		});
		// Move-to-another-group is shown only with at least two groups, because the device already
		// belongs to one.
		if (groupData.size() > 1) {
			addto_othergroup.setVisibility(View.VISIBLE);
			addto_othergroup.setOnClickListener(new OnClickListener() {
				// 添加到哪个组
				@Override
				public void onClick(View v) {
					addToWhichGroup(childrenData.get(groupPosition)
							.get(childPosition).getChildname(),
							childrenData.get(groupPosition).get(childPosition)
									.getAddress(), 1, 0);
					child_longclick_dialog.dismiss();
					addtowhich_groupdialog.show();

				}
			});
		}
	}

	/**
	 * 分组设备列表中，父节点长按事件
	 */
	private void longClickonGroup(final int position) {

		View view = getLayoutInflater().inflate(
				R.layout.group_longclick_dialog, null);
		longClickonGroupdialog = new Dialog(this, R.style.no_title);
		longClickonGroupdialog.setContentView(view);
		LinearLayout delete_group = (LinearLayout) view
				.findViewById(R.id.delete_group);
		LinearLayout rename_group = (LinearLayout) view
				.findViewById(R.id.rename_group);
		LinearLayout cancle_group = (LinearLayout) view
				.findViewById(R.id.cancle_group);
		delete_group.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println("##" + groupData.get(position).getName()
						+ ";;;;" + childrenData.get(position).size());
				// Group names serve as the key for these records, matching the rename path.
				if (dao.selectClockrecordByKey(groupData.get(position).getName()) // 移除组时，判断是否有对应组的闹钟列表，如果有就一并删除
						.size() > 0) {
					dao.deleteClockListByKey(groupData.get(position).getName());
				}
				if (childrenData.get(position).size() > 0) {
					// Groups that contain devices have their device rows deleted before the group
					// row. A rescan then shows those devices as ungrouped, as after removing a child.
					dao.deleteGroupandDevice(groupData.get(position).getName());
					dao.deleteGroup(groupData.get(position).getName());
					longClickonGroupdialog.dismiss();
					notifyParentAdapter();
					mHandler.sendEmptyMessage(19);

				} else {
					// An empty group has no member rows, so only the group row is deleted, and no
					// rescan is needed because listData is unchanged.
					dao.deleteGroup(groupData.get(position).getName());
					longClickonGroupdialog.dismiss();
					notifyParentAdapter();
				}
			}
		});
		rename_group.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println("##重命名："
						+ groupData.get(position).getName());
				if (longClickonGroupdialog.isShowing()) {
					longClickonGroupdialog.dismiss();
				}
				RenameGroupname(groupData.get(position).getName());
				renameGroupnamedialog.show();
			}
		});
		cancle_group.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (longClickonGroupdialog.isShowing()) {
					longClickonGroupdialog.dismiss();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_add_group: // 添加组
			addGroup();
			addgroupdialog.show();
			break;
		case R.id.addgroup_sure:
			// Rejects blank names and names already found by findGroupId; the dialog stays open in
			// both cases.
			String groupname = et_add_group.getText().toString().trim();
			if (groupname.isEmpty()) {
				ToastUtils.show(SearchActivity.this, getResources()
						.getString(R.string.notempty));
			} else {
				if (dao.findGroupId(groupname) != -1) {
					ToastUtils.show(SearchActivity.this, getResources()
							.getString(R.string.re_put));

				} else {
					// The dialog is dismissed and the groups reload only after a successful
					// insert.
					dao.addGroup(groupname);
					addgroupdialog.dismiss();
					notifyParentAdapter();
				}
			}

			break;
		case R.id.addgroup_cancle:
			if (addgroupdialog.isShowing()) {
				addgroupdialog.dismiss();
			}
			break;
		case R.id.rename_device: // 重命名设备
			if (listitemdialog.isShowing()) {
				listitemdialog.dismiss();
			}
			// Passes an empty address with flag 0; that path reads the device from selectDevicesID
			// instead.
			listviewRenameDevice("", 0);
			listviewrenamedialog.show();
			break;
		case R.id.rename_cancle:
			if (listviewrenamedialog.isShowing()) {
				listviewrenamedialog.dismiss();
			}
			break;
		case R.id.cancle_dialog:
			if (listitemdialog.isShowing()) {
				listitemdialog.dismiss();
			}
			break;
		case R.id.ib_left: // 说明界面
			IntentUtils.startActivity(this, HelpActivity.class);
			break;
		case R.id.ib_right: // 搜索设备
			ScanBLE(true);
			break;
		}

	}

	/**
	 * 重新加载分组数据并刷新分组列表
	 */
	public void notifyParentAdapter() {

		// Rebuilds the adapter instead of notifying it, because LoadExpandListData replaces the
		// list references the old adapter held. Groups are expanded again after the new adapter is
		// set.
		LoadExpandListData();
		expandlistview_adapter = new Device_ExpandAdapter(this, groupData,
				childrenData);
		el_list.setAdapter(expandlistview_adapter);
		for (int i = 0; i < groupData.size(); i++) {
			el_list.expandGroup(i);
		}
	}

	/**
	 * 搜索蓝牙
	 */
	@SuppressLint("NewApi")
	private void ScanBLE(boolean able) {
		// A new scan clears both device lists first, so the ungrouped list and the grouped
		// children start empty and fill in as results arrive.
		if (able) {
			searched_list.clear();
			listData.clear();
			MyApplication.mBluetoothAdapter.startLeScan(mLeCallback);
			// The stop fires 5000 ms after the latest scan; a new scan drops the pending stop of an
			// earlier one, so that stop does not end the new scan early.
			mHandler.removeCallbacksAndMessages(mLeCallback);
			// The stop runnable is posted with mLeCallback as its token, which is what the removal
			// call above matches. For example, a scan at 0 ms and a rescan at 3000 ms leave one
			// stop, at 8000 ms.
			mHandler.postAtTime(new Runnable() {
				@Override
				public void run() {
					MyApplication.mBluetoothAdapter.stopLeScan(mLeCallback);
				}
			}, mLeCallback, SystemClock.uptimeMillis() + 5000);
		} else {
			MyApplication.mBluetoothAdapter.stopLeScan(mLeCallback);
		}
	}

	/** 连接服务 **/
	ServiceConnection con = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			bleService = null;
		}

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			bleService = ((BluetoothService.BLEBinder) arg1).getService();

			MyApplication.bleService = bleService;

			// A failed initialize leaves no scan running until the user taps search or a
			// START_SEARCH broadcast arrives.
			if (!bleService.initialize()) {
				System.out.println("初始化失败。。。");

			} else {
				ScanBLE(true);

			}
		}
	};

	/** 回调接口 **/
	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback mLeCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			System.out.println("==Name : " + device.getName() + ";;Address : "
					+ device.getAddress());

			// Scan results are handed to the UI thread because they touch the lists and adapters.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// BluetoothDevice equality is by address, so repeated advertisements of one
					// device are handled only once per scan.
					if (!searched_list.contains(device)) {
						searched_list.add(device);
						boolean isAdd = true;
						ArrayList<GroupChildInfo> listfromdatabase = dao
								.findAllChildInfo();
						// Reads every stored group member on each new device; a match by address
						// keeps the device out of the ungrouped list.
						for (int m = 0; m < listfromdatabase.size(); m++) {
							if (listfromdatabase.get(m).getAddress()
									.contains(device.getAddress())) {
								isAdd = false;
								break;
							}
						}
						if (!listData.contains(device) && isAdd) {

							listData.add(device);

						}
						listview_adapter.notifyDataSetChanged();
						// The grouped list is rebuilt too, because a newly seen device may belong
						// to a stored group and only scanned members are shown.
						notifyParentAdapter();
					}

				}
			});

		}
	};

	/*********************** EXPANDABLELISTVIEW ******************************/

	/**
	 * 点击事件 控制跳转到控制界面
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		System.out
				.println("##"
						+ childrenData.get(groupPosition).get(childPosition)
								.getChildname()
						+ childrenData.get(groupPosition).get(childPosition)
								.getAddress());
		// Sets the global name, key and a one-entry address list before connecting. Later screens
		// read these globals.
		MyApplication.devicename = childrenData.get(groupPosition)
				.get(childPosition).getChildname();
		MyApplication.key = childrenData.get(groupPosition).get(childPosition)
				.getAddress();
		MyApplication.devicesAddress.clear();
		MyApplication.devicesAddress.add(childrenData.get(groupPosition)
				.get(childPosition).getAddress());
		if (prodialog == null) {
			prodialog = showProgress(SearchActivity.this);
			prodialog.show();
		} else {
			prodialog.show();
		}
		// A single device always uses slot 1; the SUCCESS1 broadcast with code 999 then leads to
		// HomeActivity through message 18.
		boolean isconnect = bleService.connect(
				childrenData.get(groupPosition).get(childPosition).getAddress(),
				1);
		System.out.println("##iscon:" + isconnect);
		return true;
	}

	/**
	 * 点击事件 集合模式 跳转控制界面
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		System.out.println("##" + groupData.get(groupPosition).getName());
		MyApplication.devicename = groupData.get(groupPosition).getName();
		// For a group, the group name becomes both the display name and the key instead of a
		// device address.
		MyApplication.key = groupData.get(groupPosition).getName();
		MyApplication.devicesAddress.clear();
		// An empty group only shows a toast, and returning true still consumes the click, so the
		// group does not collapse.
		if (childrenData.get(groupPosition).size() >= 1) {
			for (int i = 0; i < childrenData.get(groupPosition).size(); i++) {
				System.out.println(i + "##"
						+ childrenData.get(groupPosition).get(i).getAddress());
				MyApplication.devicesAddress.add(childrenData
						.get(groupPosition).get(i).getAddress());
			}
			for (int j = 0; j < MyApplication.devicesAddress.size(); j++) {
				// Slots are numbered from 1 in child order, so child j uses slot j+1 and lines up
				// with successN in message 20. For example, three children use slots 1, 2 and 3.
				bleService.connect(MyApplication.devicesAddress.get(j), j + 1);
			}
			if (prodialog == null) {
				prodialog = showProgress(SearchActivity.this);
				prodialog.show();
			} else {
				prodialog.show();
			}
			// Sent once, right after the connect calls; it moves on only if all the required flags
			// are already true when it is handled.
			mHandler.sendEmptyMessage(20);
		} else {
			ToastUtils.show(SearchActivity.this, getResources().getString(R.string.tips), Toast.LENGTH_LONG);
		}

		return true;
	}

	/**
	 * 未分组设备点击事件 连接设备
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stops the scan before connecting, so no new results change listData while the connection
		// starts.
		ScanBLE(false);
		System.out.println("##name" + listData.get(position).getName()
				+ ";address:" + listData.get(position).getAddress());
		MyApplication.devicename = UtilSharedPreference.getStringValue(
				SearchActivity.this, listData.get(position).getAddress(),
				listData.get(position).getName());
		MyApplication.key = listData.get(position).getAddress();
		MyApplication.devicesAddress.clear();
		MyApplication.devicesAddress.add(listData.get(position).getAddress());
		if (prodialog == null) {
			prodialog = showProgress(SearchActivity.this);
			prodialog.show();
		} else {
			prodialog.show();
		}
		boolean isconnect = bleService.connect(listData.get(position)
				.getAddress(), 1);
		System.out.println("##iscon:" + isconnect);
	}

	/**
	 * 长按事件 改名或者移除
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		ScanBLE(false);
		// The flat row position is turned into group and child indexes. Child rows open the member
		// menu; other rows open the group menu.
		long packedPos = ((ExpandableListView) parent)
				.getExpandableListPosition(position);
		int groupPosition = ExpandableListView.getPackedPositionGroup(packedPos);
		int childPosition = ExpandableListView.getPackedPositionChild(packedPos);
		if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

			// 显示选择菜单， 移除子节点
			System.out.println("==子节点长按:" + groupPosition + ";" + childPosition
					+ ":" + childrenData.get(groupPosition).get(childPosition));

			longClickonChild(groupPosition, childPosition);
			// longClickonChild must run first because it assigns child_longclick_dialog.
			child_longclick_dialog.show();

		} else {
			System.out.println("==父节点长按:" + groupPosition
					+ groupData.get(groupPosition));
			// 删除分组
			longClickonGroup(groupPosition);
			longClickonGroupdialog.show();
		}

		return true;
	}

	/**
	 * 创建圆形progress loading对话框
	 */
	public AlertDialog showProgress(Context context) {
		// Returns the dialog without showing it; each caller shows it and keeps it in prodialog
		// for reuse.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LinearLayout view = (LinearLayout) View.inflate(context,
				R.layout.dialog_progress, null);
		builder.setView(view);
		return builder.create();
	}
}
