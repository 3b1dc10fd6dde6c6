/*
 * Shows the saved DIY modes in a list read from the database, and opens the editor to add a new
 * one. onCreateView reads all rows through a new DatabaseDao, registers a broadcast receiver and
 * binds the views. onViewCreated then builds the adapter, or rebuilds it if one already exists.
 * Each NOTIFYLIST broadcast rereads the rows through notifyAdapter, so the list follows changes
 * made elsewhere.
 */
package cn.peldevia.beautifullight.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.peldevia.beautifullight.EditModeActivity;
import cn.peldevia.beautifullight.HomeActivity;
import cn.peldevia.beautifullight.R;
import cn.peldevia.beautifullight.adapter.DiyListAdapter;
import cn.peldevia.beautifullight.application.MyApplication;
import cn.peldevia.beautifullight.bean.DiyInfo;
import cn.peldevia.beautifullight.config.Config;
import cn.peldevia.beautifullight.db.DatabaseDao;
import cn.peldevia.beautifullight.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;

public class DIYFragment extends Fragment implements View.OnClickListener {
	private ListView listview_diy;
	private	HomeActivity mActivity;
	private RelativeLayout rl_add_mode;
	private List<String> al_color;
	private ArrayList<DiyInfo> diyInfos = new ArrayList<DiyInfo>();
	private DiyListAdapter diyAdapter;
	private int diyitemcount = 0;
	private DatabaseDao dao;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires the host to be a HomeActivity; any other host throws
		// ClassCastException here.
		mActivity = (HomeActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_diy, null);
		// Reads rows now so that dao and diyInfos are set before onViewCreated hands them to the
		// adapter.
		LoadDatas();
		// Registered once for each created view and unregistered in onDestroyView, so the two
		// calls must stay paired.
		getActivity().registerReceiver(receiver, Config.getfilter());
		initUI(view);
		initEvents(view);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only the first view finds no adapter.
		if(diyAdapter == null){
			diyAdapter = new DiyListAdapter(this,getActivity(), diyInfos, dao);
			listview_diy.setAdapter(diyAdapter);
		} else {
			// A new view needs its list view bound to the list that LoadDatas just read.
			notifyAdapter();
		}
		
	}
	private void LoadDatas() {
		dao = new DatabaseDao(getActivity());
		diyInfos = dao.findAllDiy();
	}
	
	public void notifyAdapter(){
		// Empties the list the current adapter holds; LoadDatas then swaps in a new list, so a new
		// adapter is set instead of notifying the old one, which still points at the old list.
		diyInfos.clear();
		LoadDatas();
		diyAdapter = new DiyListAdapter(this,getActivity(), diyInfos, dao);
		listview_diy.setAdapter(diyAdapter);
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context contextR, Intent intent) {
			// Only NOTIFYLIST reloads the list; the code extra is just printed.
			if (intent.getAction().equals(Config.NOTIFYLIST)) {
				String code = intent.getStringExtra("code");
				System.out.println("====code:"+code);
				notifyAdapter();
			}
		}
	};
	
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	private void initUI(View view) {
		rl_add_mode = (RelativeLayout) view.findViewById(R.id.rl_add_mode);
		listview_diy = (ListView) view.findViewById(R.id.listview_diy);
		listview_diy.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Set when the user scrolls, never cleared in this class. onScroll also runs on
				// every layout of the list, so it would cancel the next long press of a row.
				if (scrollState != SCROLL_STATE_IDLE) {
					MyApplication.listviewScroll = true;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void initEvents(View view) {
		rl_add_mode.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_add_mode:
			// Starts the editor from the host activity with request code
			// Config.REQUESTCODE_ADD_MODE and the flag isnewmode set to true.
			IntentUtils.startActivityForResult(mActivity, EditModeActivity.class, Config.REQUESTCODE_ADD_MODE, "isnewmode", true);
			break;
		}
	}
}
