/*
 * Lists nearby Bluetooth LE devices, connects to the one the user taps, and then decides when the
 * link counts as online. A scan callback fills the shared devices list and adapter. A tap hands
 * the address to DradebexManager.connectBle. Once the device reports its Beidou user id, the
 * fragment either goes online at once or first posts a login request, whose receipt then completes
 * the same steps. Connection state lives in the MainApp singleton: bleaddress, isConnecting,
 * bleOnline, userCardNumber and the last card number. datasInit reads views found in viewsInit, so
 * viewsInit must run first.
 */
package com.dradebex.hailiaosdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.hailiaosdk.AgentListener;
import com.dradebex.hailiaosdk.MResource;
import com.dradebex.hailiaosdk.MainApp;
import com.dradebex.hailiaosdk.adapter.ConnectAdapter;
import com.dradebex.hailiaosdk.beidou.DradebexHandler;
import com.dradebex.hailiaosdk.beidou.DradebexManager;
import com.dradebex.hailiaosdk.constant.YDIType;
import com.dradebex.hailiaosdk.dto.CardLocationDto;
import com.dradebex.hailiaosdk.dto.GpsSatelliteDto;
import com.dradebex.hailiaosdk.dto.LoginReceiptDto;
import com.dradebex.hailiaosdk.dto.TobuluLogicDto;
import com.dradebex.hailiaosdk.dto.TrailCacheDto;
import com.dradebex.hailiaosdk.dto.TrailCatalogDto;
import com.dradebex.hailiaosdk.entity.UserMessage;
import com.dradebex.hailiaosdk.dradebexListner.HlConnectCallBack;
import com.dradebex.hailiaosdk.dradebexListner.HlGetVersionCallBack;
import com.dradebex.hailiaosdk.util.DradebexMethod;
import com.dradebex.hailiaosdk.util.HttpUtil;
import com.dradebex.hailiaosdk.view.TextProgressDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.core.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectDeviceFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		DradebexHandler.OnBeidouMessageReceiveListner {

	/**
	 * Backing list for the adapter, which is handed this same list through setDatas. The scan
	 * callback keeps entries unique by address, and a refresh clears the list.
	 */
	private List<BluetoothDevice> devices=new ArrayList<BluetoothDevice>();
	private ListView listViewContent;
	private ConnectAdapter connectAdapter;
	private SwipeRefreshLayout swipeLayout;
	private RelativeLayout layoutNofound;// 没有找到蓝牙
	private TextView textViewTitle;

	/**
	 * Shown while a tap-to-connect is pending. Its key listener turns a back press into
	 * cancelLink.
	 */
	private TextProgressDialog waitProgressDlg;
	/**
	 * Stays null if the device lacks BLE, because datasInit returns before assigning it; onPause
	 * checks for that.
	 */
	private BluetoothAdapter mBluetoothAdapter;

	@Override
	protected int getLayoutId() {
		return MResource.getIdByName(getActivity(), "layout","activity_connect_box2");
	}

	@Override
	protected void viewsInit() {
		layoutNofound=(RelativeLayout) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "connect_layout_nofound"));
		listViewContent=(ListView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "connect_listView_connect"));
		swipeLayout = (SwipeRefreshLayout) rootView.findViewById(getWidgetById("connect_swipe_refresh"));
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(android.R.color.holo_red_light);

		waitProgressDlg = new TextProgressDialog(getActivity());
		textViewTitle=(TextView)rootView.findViewById(getWidgetById("connect_textview_title"));
	}

	@Override
	protected void datasInit() {
		devices.clear();
		connectAdapter=new ConnectAdapter(getActivity());
		connectAdapter.setDatas(devices);
		listViewContent.setAdapter(connectAdapter);

		if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			unsupportDialog();
			finish();
			return;
		}
		
		final BluetoothManager bm=(BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bm.getAdapter();

		// Returning true for every key means the dialog never closes itself on back. Only the
		// release of the back key calls cancelLink, so one press cancels once.
		waitProgressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					cancelLink();
				}

				return true;
			}
		});

		listViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped address is stored before the busy check, so even a rejected tap
				// replaces bleaddress.
				MainApp.getInstance().bleaddress = devices.get(position)
						.getAddress();
				if (MainApp.getInstance().isConnecting) {
					showMsg("北斗设备繁忙，请等待5秒后再试。");
					return;
				}
				// On success the dialog is dismissed and a version check is started; on failure
				// only the message is shown; a disconnect report is ignored here.
				DradebexManager.getDradebexManager().connectBle(MainApp.getInstance().bleaddress, new HlConnectCallBack() {
					@Override
					public void onConnectSuccess(String message) {
						waitProgressDlg.dismiss();
						// 检测版本
						DradebexManager.getDradebexManager().checkVersion(new HlGetVersionCallBack() {

							@Override
							public void onSuccess(String versionInfo) {
								showMsg(versionInfo);
							}

							@Override
							public void onFailed(String description) {
								showMsg(description);
							}
						});
						// The connect message is shown right after the version check is issued,
						// before its result arrives.
						showMsg(message);
					}

					@Override
					public void onDisconnect(String description) {

					}

					@Override
					public void onFailed(String message) {
						waitProgressDlg.dismiss();
						showMsg(message);
					}
				});

				waitProgressDlg.show();

			}
		});

		if (mBluetoothAdapter == null) {
			showMsg("本机没有找到蓝牙硬件或驱动！");
			finish();
			return;
		}
		// When Bluetooth is off, this issues both the system enable request, answered in
		// onActivityResult under request code 1, and a direct enable call.
		if (!mBluetoothAdapter.isEnabled()) {// 如果蓝牙服务不可用则提示
			Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// 请求打开蓝牙服务，同时直接调用enable()打开
			startActivityForResult(mIntent, 1);
			BluetoothAdapter.getDefaultAdapter().enable();
		}

		// The first scan starts 100 ms after setup, and the title is set at the same moment.
		delayHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				scanBLeDevice();
				textViewTitle.setText("请选择海聊盒子");
			}
		}, 100);

	}

	/**
	 * Clears the repeat-connect flag before dropping the BLE link.
	 */
	public void showContents() {
		MainApp.getInstance().isRepeatConnecting=false;
		DradebexHandler.getInstance().disConnectBle();
	}

	@Override
	public void onRefresh() {
		
		// The spinner shows for 500 ms. After that the list is emptied, the not-found layout shows
		// until the scan callback hides it again, and a new scan starts.
		swipeLayout.setRefreshing(true); 
		(new Handler()).postDelayed(new Runnable(){
			@Override  
            public void run() {
				swipeLayout.setRefreshing(false);  
				devices.clear();
    			connectAdapter.setDatas(devices);
    			connectAdapter.notifyDataSetChanged();
    			layoutNofound.setVisibility(View.VISIBLE);
    			scanBLeDevice();
			}
			
		}, 500);
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Code 1 matches the enable request made in datasInit; other codes are ignored.
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				showMsg("蓝牙已经开启");
				scanBLeDevice();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				showMsg("不允许蓝牙开启");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBeidouStartUpLoadLocationResult(boolean result) {

	}

	@Override
	public void onBeidouStopUpLoadLocationResult(boolean result) {

	}

	@Override
	public void onTrailReceived(CardLocationDto cardLocationDto) {

	}

	@Override
	public void onBeidouStartEmSosReceived(boolean result) {

	}

	@Override
	public void onBeidouStopEmSosReceived(boolean result) {

	}

	@Override
	public void onBeidouLocationUpLoadParamsReceived(String serverNumer, String freq, boolean isUpload) {

	}

	@Override
	public void onBeidouSetTrailParamsReceived(boolean result) {

	}

	@Override
	public void onBeidouTrailQuantityReceived(TrailCacheDto trailCacheDto) {

	}

	@Override
	public void onBeidouCatalogReceived(TrailCatalogDto trailCatalogDtoList) {

	}

	@Override
	public void onTemperateAndPressureReceived(String temperateAndPressure) {

	}

	@Override
	public void onAnjianModeReceived(String mode) {

	}

	@Override
	public void onSoundSwitchReceived(boolean soundSwitchOn, boolean newMsgOn,
			boolean aotuRead, boolean safe, boolean sos, boolean signal,
			boolean lowPower, boolean powerOnCheck, boolean trail) {

	}

	@Override
	public void onSoundVolumeReceived(String volume) {

	}

	@Override
	public void onVibrationReceived(boolean isOpen) {

	}

	@Override
	public void onH3LevelUpFeedBack(boolean success) {

	}

	@Override
	public void onH3UseridAndServerNumberReceived(String userId,
			String serverNumber) {

	}

	@Override
	public void onGpsSatelliteInfoReceived(GpsSatelliteDto gpsSatelliteDto) {

	}

	@Override
	public void onYDIReceived(YDIType ydiType, boolean success) {

	}

	@Override
	public void onReceiveUnreadUserMessage(UserMessage userMessage) {

	}

	@Override
	public void onMsgReceive(UserMessage userMessage) {
		showMsg("收到短报文");
	}

	@Override
	public void onReceiveBeidouUserId(String userid) {
		// Login is needed when the stored phone differs from the reported id, when the id is "0",
		// or when the current card differs from the last one that logged in. Example: phone "138",
		// id "138", and an unchanged card skip login and take the else branch.
		if (!MainApp.getInstance().getUserphone()
				.equals(userid)
				|| userid.equals("0")
				|| !MainApp.getInstance().userCardNumber.equals(MainApp.getInstance().getLastCardNumber())) {
			
			DradebexMethod.getInstance();
			if (DradebexMethod.isOpenNetwork(getActivity())) {
				
				AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... params) {
						// Runs off the UI thread. A null result is reported as a system error in
						// onPostExecute.
						return HttpUtil.post("login", "phone", MainApp.getInstance().getUserphone(), "card", MainApp.getInstance().userCardNumber);
					}

					@Override
					protected void onPostExecute(String result) {

						if (result == null) {
							showMsg("系统异常");
						} else {
							try {
								final LoginReceiptDto loginReceiptDto = new LoginReceiptDto();
								JSONObject obj = new JSONObject(result);
								// A status of "OK" builds a successful receipt and any other
								// status a failed one. Both carry the server message and go to
								// every listener in DradebexHandler.agentListeners. A missing key
								// raises JSONException, which is caught below.
								if (obj.getString("status").equals("OK")) {
									loginReceiptDto.setSuccess(true);
									loginReceiptDto
											.setMessage(obj.getString("message"));
									for (AgentListener agentListener : DradebexHandler.agentListeners) {
										agentListener
												.onReceiveLoginreceipt(loginReceiptDto);
									}
								} else {
									loginReceiptDto.setSuccess(false);
									loginReceiptDto
											.setMessage(obj.getString("message"));
									for (AgentListener agentListener : DradebexHandler.agentListeners) {
										agentListener
												.onReceiveLoginreceipt(loginReceiptDto);
									}
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								showMsg("系统异常");
							}
						}

					}
				};
				task.execute((Void) null);

			} else {
				// Without a network no request is made; the app-wide wait timer is started
				// instead.
				MainApp.getInstance().startNewSentWaitSecTimer();
			}

		} else {

			// The ids match, so the link goes online directly: the dialog closes, scanning stops
			// and the time queries begin. Unlike the login path, the last card number is not
			// updated.
			if (waitProgressDlg.isShowing()) {
				waitProgressDlg.cancel();
			}
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			MainApp.getInstance().bleOnline = true;
			showMsg("已连接");
			checkBeidouTime();
		}

	}

	@Override
	public void onReceiveLoginreceipt(LoginReceiptDto loginReceiptDto) {
		super.onReceiveLoginreceipt(loginReceiptDto);
		if (loginReceiptDto.isSuccess()) {
			if (waitProgressDlg.isShowing()) {
				waitProgressDlg.cancel();
			}
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			// Recording the card means the next matching user id with the same card skips login.
			MainApp.getInstance().setLastCardNumber(MainApp.getInstance().userCardNumber);
			MainApp.getInstance().bleOnline = true;
			showMsg("已连接");
			checkBeidouTime();
		}
	}

	@Override
	public void onBeidouLocationReceived2(boolean trail) {
	}
	
	public void cancelLink() {

		// Runs on the UI thread because it touches the dialog. The disconnect waits one second
		// after the cancel message.
		getActivity().runOnUiThread(new Runnable() {

			public void run() {
				if (waitProgressDlg.isShowing()) {
					waitProgressDlg.cancel();
				}
				showMsg("连接已取消");
				delayHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						MainApp.getInstance().isRepeatConnecting=false;
						DradebexHandler.getInstance().disConnectBle();
					}
				}, 1000);

			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	private void unsupportDialog() {
		new AlertDialog.Builder(getActivity())
				.setMessage("对不起，您的Android系统版本过低，请确保Android系统在4.3版本以上。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Ends the whole process, not just this screen.
						System.exit(0);
					}
				}).show();
	}

	/** 扫描设备 */
	private void scanBLeDevice() {
		// Stopping first means repeated calls from refresh or the enable result do not leave two
		// scans on the same callback.
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		mBluetoothAdapter.startLeScan(mLeScanCallback);
	}

	BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				final byte[] scanRecord) {
			// Scan results are handed to the UI thread before the list, adapter or layout is
			// changed.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Devices with no name are never listed.
					if (device.getName() == null) {
						return;
					}
					layoutNofound.setVisibility(View.GONE);
					if (devices.size() == 0) {
							devices.add(device);
							connectAdapter.setDatas(devices);
							connectAdapter.notifyDataSetChanged();
					} else {
						boolean isExist = false;
						// Linear check by address, so a device seen again is not added twice.
						for (int i = 0; i < devices.size(); i++) {
							if (device.getAddress().equals(devices.get(i).getAddress())) {
								isExist = true;
							}
						}
						if (!isExist) {
								devices.add(device);
								connectAdapter.setDatas(devices);
								connectAdapter.notifyDataSetChanged();
						}
					}
				}
			});
		}
	};

	/** 查询北斗模块时间，先每秒发送，再每分钟发送 */
	private void checkBeidouTime() {
		// Both tasks are timed from this call, firing 1 s and 4 s after it, with arguments 1 and
		// then 60.
		delayHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				DradebexHandler.getInstance().checksjsc(1);
			}
		}, 1000);
		delayHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				DradebexHandler.getInstance().checksjsc(60);
			}
		}, 4000);
	}

	@Override
	public void onTobuluLogicReceived(TobuluLogicDto tobuluLogicDto) {
		// Shows the hex content and logs the message type.
		showMsg(tobuluLogicDto.getContentHexStr());
		Log.e("收到logic", tobuluLogicDto.getMsgType().toString());
	}

}
