/*
 * Groups the callback contracts that the SDK's Bluetooth operations report through, built on the
 * FastBle BleDevice and BleException types and Android's BluetoothGatt. The nested interfaces
 * cover the connection lifecycle, write progress, scanning, notifications, reads and operation
 * results. ScanAndConnectBleCallBack repeats the scan and connect methods, so one object can
 * follow both phases. Failures arrive either as a nullable BleException or as a plain string.
 */
package com.jalrebex.supriseble.bluetooth.interfaces

import android.bluetooth.BluetoothGatt
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.jalrebex.supriseble.bluetooth.data.BleAtrrValue

/**
 * jalreBex sdk 回调接口类
 */
interface JalreBexCallBack {
    //连接回调
    interface ConnectCallBack {
        fun onStartConnect();
        fun onConnectFail(bleDevice: BleDevice?, exception: BleException?);
        fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int);
        fun onDisConnected(
            isActiveDisConnected: Boolean, device: BleDevice?, gatt: BluetoothGatt?, status: Int
        );
    }

    interface HandlerCallBack {
        /**
         * Passes the bytes just written along with two integer counters.
         */
        fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray)
        fun onWriteFailure(exception: BleException?)
    }

    //连接接口
    interface ScanAndConnectBleCallBack {
        /**
         * Unlike ScanBleCallBack, this gets a single BleDevice rather than a list.
         */
        fun onScanFinished(scanResultList: BleDevice)
        fun onScanStarted(success: Boolean)
        fun onScanning(bleDevice: BleDevice?)

        fun onStartConnect();
        fun onConnectFail(bleDevice: BleDevice?, exception: BleException?);
        fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int);
        fun onDisConnected(
            isActiveDisConnected: Boolean, device: BleDevice?, gatt: BluetoothGatt?, status: Int
        );
    }

    //蓝牙扫描Handler
    interface ScanBleCallBack {
        fun onScanFinished(scanResultList: List<BleDevice?>?)
        fun onScanStarted(success: Boolean)
        fun onScanning(bleDevice: BleDevice?)
    }

    //获取读取notify返回的数据接口
    interface NotifyDataCallBack {
        fun onCharacteristicChanged(data: ByteArray?)
        fun onNotifyFailure(exception: BleException?)
        fun onNotifySuccess()
    }

    //读取数据接口
    interface ReadDataCallBack {
        fun onReadSuccess(data: ByteArray?)
        fun onReadFailure(exception: BleException?)
    }

    //返回操作结果接口
    interface MvResultCallBack {
        fun onSuccess(result: String)
        fun onFail(result: String)
    }

    //返回操作结果接口
    interface CosLockNetSucCallBack {

        fun onSuccess(data: List<BleAtrrValue>)

    }

    /**
     * Success and failure for this result sit in two separate interfaces, so each can be supplied
     * on its own.
     */
    interface CosLockNetFailCallBack {
        fun onFail(result: String)
    }

}
