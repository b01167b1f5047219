/*
 * Lets the user choose a paired Bluetooth device for a printer port, save it, and open or close
 * that port through a bound print service. onCreate registers a status receiver and binds the
 * service, whose binder ends up in mGpService. initView loads the port parameters and builds the
 * list row maps. Tapping the row picks and stores a device, and the row's connect button calls
 * onConnect. The receiver rewrites the row as the service reports connection changes. The list row
 * maps, mPortParam and mPrinterId are the state all of these edit.
 */
package com.evdevan.makerspace.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;
import com.gprinter.io.PortParameters;
import com.gprinter.save.PortParamDataBase;
import com.gprinter.service.GpPrintService;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.ListViewAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 打印机设置
 * <p/>
 * 所有设置相关都在onItemClick()这个方法中
 */
public class PrinterSetActivity extends BaseActivity implements ListViewAdapter.OnClickConnectLisener {

    private ListView lvOperateList;
    /**
     * Binder set by PrinterServiceConnection. It is null until the service connects and again
     * after it disconnects.
     */
    private GpService mGpService = null;
    private PrinterServiceConnection conn = null;
    /**
     * Row maps shown by listViewAdapter. Every status change edits a map here and then calls
     * notifyDataSetChanged.
     */
    private List<Map<String, Object>> datas;
    private ListViewAdapter listViewAdapter;
    /**
     * Holds one printer, and every loop in this class covers only index 0. Ids from the row click,
     * the adapter and the broadcasts all index into this array.
     */
    private PortParameters[] mPortParam = new PortParameters[1];
    /**
     * Printer currently being edited or connected. It is set by the row click and by onConnect,
     * and read by setPortParamToView and the device dialog.
     */
    private int mPrinterId = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_set);
        // The receiver registered and the service bound here are both released in onDestroy.
        registerBroadcast();
        connection();
    }

    /**
     * 获取列表中Item的二维数据。
     */
    private List<Map<String, Object>> getOperateItemData() {
        int[] PrinterID = new int[]{R.string.gprinter001, R.string.gprinter002, R.string.gprinter003};
        int[] PrinterImage = new int[]{R.drawable.ic_printer, R.drawable.ic_printer, R.drawable.ic_printer};
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 1; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("img", PrinterImage[i]);
            map.put("titel", getString(PrinterID[i]));

            // The status text names the action the button offers: the connect string while the
            // port is closed, the cut string once it is open.
            if (!mPortParam[i].getPortOpenState())    // unconnected
            {
                map.put("status", getString(R.string.connect));
            } else {
                map.put("status", getString(R.string.cut));
            }
            map.put("tvInfo", getPortParamInfoString(mPortParam[i]));
            // btenable becomes "disable" while a connection attempt or a disconnect is under way,
            // and goes back to "enable" when the receiver gets a result or the close call throws.
            map.put("btenable", "enable");
            list.add(map);
        }
        return list;
    }

    /**
     * Check port parameters: a bluetooth port with an address
     */
    private Boolean checkPortParamters(PortParameters param) {
        boolean rel = false;
        // Valid only for port type 4 with a non-empty Bluetooth address. A device chosen in the
        // row dialog sets both, so onConnect will accept it.
        if (param.getPortType() == 4 && !param.getBluetoothAddr().equals("")) {
            rel = true;
        }
        return rel;
    }

    /**
     * Prompt string formatting
     */
    private String getPortParamInfoString(PortParameters Param) {
        String info = getString(R.string.port);
        // For type 4 the text is the port label, the bluetooth and address labels, then the device
        // address. Any other type shows only the init port text, as before a device is chosen.
        if (Param.getPortType() == 4) {
            info += getString(R.string.bluetooth);
            info += "  " + getString(R.string.address);
            info += Param.getBluetoothAddr();
        } else {
            info = getString(R.string.init_port_info);
        }
        return info;
    }

    /**
     * Prompts for each printer set update.
     */
    void setPortParamToView(PortParameters Param) {
        // Only the tvInfo entry of the current row is replaced, so its status and button state are
        // kept.
        Map<String, Object> map = datas.get(mPrinterId);
        String info = getPortParamInfoString(Param);
        map.put("tvInfo", info);
        datas.set(mPrinterId, map);
        listViewAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("打印机设置");
        // The port parameters must be loaded before getOperateItemData runs, because building the
        // rows reads each port's open state.
        initPortParam();
        lvOperateList = (ListView) findViewById(R.id.lvOperateList);
        datas = getOperateItemData();
        listViewAdapter = new ListViewAdapter(PrinterSetActivity.this, datas, this);
        lvOperateList.setAdapter(listViewAdapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        lvOperateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long id) {
                mPrinterId = position;
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // 获取蓝牙适配器
                if (null == mBluetoothAdapter) {
                    showToast("Bluetooth is not supported by the device");
                } else {
                    boolean enable = mBluetoothAdapter.isEnabled(); // 检测蓝牙是否打开
                    if (!enable) {
                        showToast("蓝牙没有打开");
                    } else {
                        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices(); // 获取已配对的蓝牙设备
                        // The dialog lists names in this array's order, so the index of the chosen
                        // item maps straight back to its BluetoothDevice.
                        final BluetoothDevice[] devs = pairedDevices.toArray(new BluetoothDevice[pairedDevices.size()]); // 将SET转换为数组
                        String[] sTemp = new String[devs.length];
                        for (int i = 0; i < devs.length; i++) {
                            sTemp[i] = devs[i].getName();
                        }

                        new AlertDialog.Builder(PrinterSetActivity.this).setItems(sTemp, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BluetoothDevice dev = devs[which];
                                // A choice sets the port to type 4 with the device address and
                                // stores the name. It then refreshes the row text and replaces
                                // this id's saved record by deleting it before inserting the new
                                // one.
                                mPortParam[mPrinterId].setPortType(4);
                                mPortParam[mPrinterId].setBluetoothAddr(dev.getAddress());
                                mPortParam[mPrinterId].setUsbDeviceName(dev.getName());
                                setPortParamToView(mPortParam[mPrinterId]);
                                PortParamDataBase database = new PortParamDataBase(PrinterSetActivity.this);
                                database.deleteDataBase(String.valueOf(mPrinterId));
                                database.insertPortParam(mPrinterId, mPortParam[mPrinterId]);
                            }
                        }).show();
                    }
                }
            }
        });
    }

    /**
     * Reads the printer port parameters from the database and applies the passed connect states.
     */
    private void initPortParam() {

        // Connect states come from the launching intent, one per printer. They override whatever
        // open state the stored parameters hold.
        boolean[] state = getIntent().getBooleanArrayExtra("connect_status");

        for (int i = 0; i < 1; i++) {
            PortParamDataBase database = new PortParamDataBase(this);
            mPortParam[i] = new PortParameters();
            mPortParam[i] = database.queryPortParamDataBase(String.valueOf(i));
            mPortParam[i].setPortOpenState(state[i]);
        }
    }

    /**
     * registered broadcasts.
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        // Only this one action is subscribed. onReceive checks the action again before reading the
        // extras.
        filter.addAction("action.connect.status");
        registerReceiver(printerStatusBroadcastReceiver, filter);
    }

    /**
     * Service binding.
     */
    private void connection() {
        conn = new PrinterServiceConnection();
        Intent intent = new Intent(this, GpPrintService.class);
        bindService(intent, conn, Context.BIND_AUTO_CREATE); // bindService
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbindService pairs with bindService in connection(), and unregisterReceiver pairs with
        // registerBroadcast(), both called from onCreate.
        if (null != conn) {
            unbindService(conn); // unBindService
        }

        if (null != printerStatusBroadcastReceiver) {
            this.unregisterReceiver(printerStatusBroadcastReceiver);
        }
    }

    private BroadcastReceiver printerStatusBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("action.connect.status".equals(action)) {
                // Missing extras default to 0. An intent without them is therefore handled as
                // status 0 for printer 0.
                int type = intent.getIntExtra("connect.status", 0);
                int id = intent.getIntExtra("printer.id", 0);
                // 2: connecting, 0: none, 5: valid printer, 4: invalid printer
                if (type == 2) {
                    // While a connection is in progress the buttons are flagged disable and the
                    // port is marked closed, and the row shows the connecting text.
                    setLinkButtonEnable("disable");
                    mPortParam[id].setPortOpenState(false);
                    Map<String, Object> map = datas.get(id);
                    map.put("status", getString(R.string.connecting));

                    datas.set(id, map);
                    listViewAdapter.notifyDataSetChanged();
                } else if (type == 0) {
                    setLinkButtonEnable("enable");
                    mPortParam[id].setPortOpenState(false);
                    Map<String, Object> map;
                    map = datas.get(id);
                    map.put("status", getString(R.string.connect));
                    datas.set(id, map);
                    listViewAdapter.notifyDataSetChanged();
                } else if (type == 5) {
                    setLinkButtonEnable("enable");
                    mPortParam[id].setPortOpenState(true);
                    Map<String, Object> map = datas.get(id);
                    map.put("status", getString(R.string.cut));
                    datas.set(id, map);
                    listViewAdapter.notifyDataSetChanged();
                } else if (type == 4) {
                    // For status 4 the buttons are enabled again, but the port state and the
                    // status text stay as they were.
                    setLinkButtonEnable("enable");
                    T.showShort(context, "Please use Gprinter!");
                }
            }
        }
    };

    /**
     * Sets the enable state of the connect buttons.
     */
    void setLinkButtonEnable(String type) {
        // Writes the flag into each row map, one row here, then refreshes the list once.
        for (int i = 0; i < 1; i++) {
            Map<String, Object> map = datas.get(i);
            map.put("btenable", type);
            datas.set(i, map);
        }
        listViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConnect(int printerId) {
        mPrinterId = printerId;
        int rel = 0;
        if (mGpService == null) {
            return;
        }
        // The cached open state decides the action: a closed port is opened, an open port is
        // closed.
        if (!mPortParam[mPrinterId].getPortOpenState()) {
            //Not open port, open it
            if (checkPortParamters(mPortParam[printerId])) {
                try {
                    //Close the port first in case it is already open
                    mGpService.closePort(mPrinterId);
                    //Open port
                    rel = mGpService.openPort(mPrinterId, mPortParam[mPrinterId].getPortType(), mPortParam[mPrinterId].getBluetoothAddr(), 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // The service's int result is used as an index into the ERROR_CODE constants. If
                // the remote call throws, rel stays 0.
                GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
                if (r != GpCom.ERROR_CODE.SUCCESS) {
                    // A port that is already open counts as connected, so its state and text
                    // change at once. After SUCCESS the row is left for the status broadcast to
                    // update.
                    if (r == GpCom.ERROR_CODE.DEVICE_ALREADY_OPEN) {
                        mPortParam[mPrinterId].setPortOpenState(true);
                        Map<String, Object> map = datas.get(mPrinterId);
                        map.put("status", getString(R.string.cut));
                        datas.set(mPrinterId, map);
                        listViewAdapter.notifyDataSetChanged();
                    } else {
                        T.showShort(this, GpCom.getErrorText(r));
                    }
                }
            } else {
                T.showShort(this, getString(R.string.port_parameters_wrong));
            }
        } else {
            //Has opened the port, you can test the print and disconnect the port.
            setLinkButtonEnable("disable");
            Map<String, Object> map = datas.get(mPrinterId);
            map.put("status", getString(R.string.cutting));
            datas.set(mPrinterId, map);
            listViewAdapter.notifyDataSetChanged();

            try {
                mGpService.closePort(mPrinterId);
            } catch (RemoteException e) {
                e.printStackTrace();
                map.put("status", getString(R.string.cut));
                setLinkButtonEnable("enable");
            }
        }
    }

    /**
     * Passes the binding callbacks on to mGpService. GpService.Stub.asInterface turns the raw
     * binder into the interface used for the remote port calls.
     */
    class PrinterServiceConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mGpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mGpService = GpService.Stub.asInterface(service);
        }
    }
}
