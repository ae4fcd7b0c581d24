/*
 * Android fragment that scans for Bluetooth Low Energy devices and lists them so the user can pick
 * a box. The first onCreateView inflates the layout, with resource ids looked up by name through
 * MResource, and binds a ConnectAdapter to the devices list. It then asks for Bluetooth to be
 * switched on if it is off and starts a scan after 100 ms. Results arrive in mLeScanCallback,
 * which moves to the UI thread, drops nameless devices and appends each new MAC address once.
 * Pull-to-refresh clears the list and rescans, and onDestroy stops the scan.
 */
package com.dradebex.hailiaosdk.fragment;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradebex.hailiaosdk.MResource;
import com.dradebex.hailiaosdk.adapter.ConnectAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙选择器FRAGMENT
 */
public class ATestFragment extends Fragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{

    private ListView listViewContent;
    private RelativeLayout layoutNofound;
    private SwipeRefreshLayout swipeLayout;
    private TextView textViewTitle;
    private ConnectAdapter connectAdapter;
    private Button offlineLogin;
    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, so delayed
     * runnables posted here run on that thread.
     */
    protected Handler delayHandler = new Handler();

    /**
     * A single Toast is reused, so a new message replaces the visible text instead of queueing
     * another toast.
     */
    protected Toast toast = null;

    //蓝牙适配器
    private BluetoothAdapter mBluetoothAdapter;
    //地址集合
    private List<BluetoothDevice> devices = new ArrayList<>();

    /**
     * Kept across onCreateView calls, so inflation, adapter binding and Bluetooth setup happen
     * only on the first call.
     */
    protected View rootView;

    Button btnFragment;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(MResource
                    .getIdByName(getActivity(), "layout", "activity_connect_box2"), null);
            layoutNofound = (RelativeLayout) rootView.findViewById(MResource
                    .getIdByName(getActivity(), "id", "connect_layout_nofound"));
            listViewContent = (ListView) rootView.findViewById(MResource
                    .getIdByName(getActivity(), "id", "connect_listView_connect"));
            swipeLayout = (SwipeRefreshLayout) rootView.findViewById(getWidgetId("connect_swipe_refresh"));
            swipeLayout.setOnRefreshListener(this);
            swipeLayout.setColorSchemeResources(android.R.color.holo_red_light);
            textViewTitle = (TextView) rootView.findViewById(getWidgetId("connect_textview_title"));
            offlineLogin = (Button) rootView.findViewById(getWidgetId("connect_button_offline"));

            devices.clear();
            connectAdapter = new ConnectAdapter(getActivity());
            connectAdapter.setDatas(devices);
            listViewContent.setAdapter(connectAdapter);

            //BLE
            final BluetoothManager bm = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bm.getAdapter();
            // getAdapter() returns null on a device without Bluetooth. In that case the host
            // activity is closed and the view is returned early, so no scan is scheduled and the
            // list listeners are never set.
            if (mBluetoothAdapter == null) {
                showMsg("本机没有找到蓝牙硬件或驱动！");
                finish();
                return rootView;
            }
            // 开启蓝牙功能
            if (!mBluetoothAdapter.isEnabled()) {
                // Both the system enable prompt and a direct enable() call are issued. enable()
                // returns before the radio is on, so the adapter may still be switching on when
                // the delayed scan starts.
                Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(mIntent, 1);
                BluetoothAdapter.getDefaultAdapter().enable();
            }
            // The scan and the title change run together 100 ms later on the handler's thread,
            // after the adapter is bound to the list.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanBLeDevice();
                    textViewTitle.setText("请选择海聊盒子");
                }
            }, 100);
        }

        //点击查看海聊盒子
        listViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        //点击离线登录
        offlineLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBluetoothAdapter != null) {
            // Stopping the scan here ends callbacks that would otherwise keep touching
            // getActivity() and the list after the fragment is gone.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onRefresh() {
        // The spinner shows for 500 ms. Then the list and adapter are emptied and the not-found
        // layout is shown until the callback finds the first named device, and the scan is
        // restarted.
        swipeLayout.setRefreshing(true);
        new Handler().postDelayed(new Runnable() {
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

    protected int getWidgetId(String name) {
        return MResource.getIdByName(getActivity(), "id", name);
    }

    /**
     * Closes the whole host activity, not just this fragment.
     */
    public void finish() {
        getActivity().finish();
    }

    /**
     * The shared toast is created or given new text on the calling thread, and only show() is
     * posted to the UI thread. The first text passed becomes the text when the toast is created.
     */
    protected void showMsg(String text) {
        if (toast == null){
            toast = Toast.makeText(getActivity(), text,
                    Toast.LENGTH_SHORT);
        }
        else{
            toast.setText(text);
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        });


    }

    /**
     * 扫描蓝牙设备
     */
    private void scanBLeDevice() {
        // Stopping first means a refresh restarts the scan with the same callback instead of
        // registering it a second time.
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    /**
     * 扫描蓝牙设备回调
     */
    BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Scans report a device again for each advertisement it sends. Work is posted to the
            // UI thread, so devices and the adapter change only there, as in onRefresh.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This returns before the not-found layout is hidden, so while only nameless
                    // devices are seen, that layout stays visible.
                    if(device.getName() == null) return;
                    layoutNofound.setVisibility(View.GONE);
                    //判空符
                    if (devices.size() == 0) {
                        devices.add(device);
                        connectAdapter.setDatas(devices);
                        connectAdapter.notifyDataSetChanged();
                    } else {//去重
                        // A linear search matches by MAC address. For example, with entries for
                        // addresses A and B, a new report from B sets isExist, and the list stays
                        // at two entries. The loop does not stop at the first match.
                        boolean isExist = false;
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
}
