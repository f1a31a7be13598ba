/*
 * Keeps one insecure RFCOMM client connection to a remote Bluetooth device and moves raw bytes
 * over it. openDevice resolves the address through the default adapter, connects and stores the
 * socket. read, write and clearInputStream use that stored socket and return null or false while
 * it is null, so openDevice must succeed first. A null socket field is the only connection state,
 * and both a failed connect and closeDevice clear it. read polls the stream and treats the data as
 * a frame whose bytes 1 and 2 hold a big-endian length.
 */
package com.pax.bluetoothutils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Description:蓝牙通信接口
 */
public class RFComm {
    private final static String TAG = RFComm.class.getSimpleName();

    /**
     * Fixed service UUID the socket is created against; the remote device must offer a service
     * record with it for connect to succeed.
     */
    private final static UUID BT_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothAdapter mbtAdapt;
    private BluetoothDevice mbtDev = null;
    private BluetoothSocket mbtSocket = null;

    /**
     * Description:设备连接
     *
     * @param blueToothAddr 蓝牙地址
     * @return true 连接成功;
     * false 连接失败
     */
    public boolean openDevice(String blueToothAddr) {
        boolean bret = true;

        // An existing socket returns true at once, even when blueToothAddr names a different
        // device.
        if (mbtSocket != null) {
            // 已经连接
        } else {
            mbtAdapt = BluetoothAdapter.getDefaultAdapter(); // local device
            if (mbtAdapt == null) {
                bret = false;

            } else {
                // get device
                try {
                    // getRemoteDevice throws IllegalArgumentException for a malformed address,
                    // which ends the call with false and leaves mbtSocket null.
                    mbtDev = mbtAdapt.getRemoteDevice(blueToothAddr);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return false;
                }

                // get socket
                try {
                    mbtSocket = mbtDev.createInsecureRfcommSocketToServiceRecord(BT_UUID);
                } catch (IOException ioEcp) {
                    mbtSocket = null;
                    Log.e(TAG, ioEcp.getMessage());
                    return false;
                }

                // connect to server
                mbtAdapt.cancelDiscovery();
                // Discovery is cancelled just above because a running scan slows the connection
                // attempt; connect blocks until it succeeds or throws.
                try {
                    mbtSocket.connect();
                    Log.d(TAG, "BT Connect OK");
                } catch (IOException ioEcp) {
                    Log.e(TAG, "BT Connect failed");

                    // On a failed connect the socket is closed and cleared, so isConnected stays
                    // false and a later openDevice starts over.
                    try {
                        mbtSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mbtSocket = null;
                    bret = false;
                }
            }
        }
        return bret;
    }

    /**
     * Description:关闭连接
     *
     * @return true 关闭连接成功;
     * false 关闭连接失败
     */
    public boolean closeDevice() {
        boolean bret = true;
        // The socket is cleared even when close throws, so the object always ends disconnected;
        // false only reports that throw, and nothing open gives true.
        if (mbtSocket != null) {
            try {
                mbtSocket.close();
                mbtSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
                mbtSocket = null;
                bret = false;
            }
        }
        return bret;
    }

    /**
     * Description: 是否与蓝牙设备连接
     *
     * @return true 连接;
     * false 未连接
     */
    public boolean isConnected() {
        // Reports only whether a socket is held, which happens after a successful connect; it does
        // not probe the link.
        return (mbtSocket != null ? true : false);
    }

    /**
     * Description:接收蓝牙数据
     *
     * @param bio_timeout 超时时间（秒）
     * @return 接收到的数据，失败或无数据时返回 null
     */
    public byte[] read(int bio_timeout) {
        byte[] pReadBuf = null;

        int nBytesIn = 0;
        int i = 0;
        int MAX_DELAY = 500;// 超时设置为 500ms
        // Number of 500 ms polls allowed without new data, e.g. bio_timeout 3 gives 3000 / 500 =
        // 6; bio_timeout 0 gives 0, so the first pass breaks after one check and returns null.
        int nTrys = (bio_timeout * 1000 / MAX_DELAY);
        int nLength = 0;
        byte tmpBuf[] = new byte[65535]; // tmp buffer
        int nTotalOff = 0;

        InputStream ins;

        if (mbtSocket == null) {
            return pReadBuf;
        }

        try {
            ins = mbtSocket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return pReadBuf;
        }// get input stream

        // try to read
        while (true) {
            // Rechecked on each pass so a closeDevice call ends the wait, returning null and
            // dropping bytes already collected.
            if (mbtSocket == null) {
                return pReadBuf;
            }
            try {
                // available is sampled before the 500 ms sleep and exactly that many bytes are
                // read after it; the counter check comes first, so the last pass does not sleep.
                nBytesIn = ins.available(); // 获取数据长度
                if (++i > nTrys)
                    break;
                try {
                    Thread.sleep(MAX_DELAY);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return pReadBuf;
                }// 等待数据
            } catch (IOException e) {
                e.printStackTrace();
                return pReadBuf;
            }

            if (nBytesIn > 0) {
                // Arriving data resets the poll counter, so the timeout measures silence between
                // chunks, not total read time.
                i = 0;
                for (int j = 0; j < nBytesIn && nTotalOff < tmpBuf.length; j++) {
                    try {
                        tmpBuf[nTotalOff] = (byte) ins.read();
                        nTotalOff++;
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    } // get data
                }
            }
            if (nTotalOff >= tmpBuf.length) {
                break;
            }
            // At least four bytes are needed before the length in bytes 1 and 2 can be read.
            if (nTotalOff <= 3) {
                continue;
            }
            // The frame ends at length + 5 bytes, e.g. bytes 0x01 0x02 give 258 and the read ends
            // at 263 bytes; a total that passes this count keeps polling until timeout or a full
            // buffer.
            nLength = (((tmpBuf[1]) << 8) & 0xff00) + (tmpBuf[2] & 0xff);
            if (nLength + 5 == nTotalOff) {
                break;
            } // read finish
        }

        // read finish
        if (nTotalOff > 0) {
            pReadBuf = new byte[nTotalOff];
            System.arraycopy(tmpBuf, 0, pReadBuf, 0, nTotalOff);
        }
        return pReadBuf;
    }

    /**
     * Description:发送数据
     *
     * @param buffer 数据包
     * @return true 成功;
     * false 失败
     */
    public boolean write(byte[] buffer) {
        OutputStream ous;
        boolean bret = false;

        if (mbtSocket != null) {
            try {
                ous = mbtSocket.getOutputStream();
                ous.write(buffer);
                ous.flush();
                bret = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bret;
    }

    /**
     * Description:清空数据
     *
     * @return true 成功;
     * false 失败
     */
    public boolean clearInputStream() {
        boolean bReturn = false;
        InputStream ins = null;
        if (mbtSocket == null) {
            return bReturn;
        }
        try {
            ins = mbtSocket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return bReturn;
        }// get input stream

        // Discards bytes one at a time while available reports any; true only once the stream is
        // found empty, and bytes arriving after that check stay.
        while (true) {
            try {
                if (ins.available() <= 0) {
                    bReturn = true;
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
            try {
                ins.read();
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        return bReturn;
    }
}
