/*
 * Stand-in for the Gprinter SDK's print service (a vendor jar, not served by any registry). There
 * is no printer: an open port prints onto the paper, the file printer-paper.bin in the app's files
 * folder, to which each command's ESC/POS bytes are appended. Opening and closing a port
 * broadcast the connection state as the app's screens expect: action "action.connect.status"
 * with "printer.id" and "connect.status" (2 connecting, 5 connected, 0 closed). The open ports
 * are the process's, whichever screen bound the service.
 */
package com.gprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

public class GpPrintService extends Service {

    public static final String PAPER_FILE = "printer-paper.bin";

    private static final int STATE_NONE = 0;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_VALID_PRINTER = 5;
    private static final int PORT_CLOSED = 0;
    private static final int PORT_CONNECTED = 3;

    private static final Set<Integer> openPorts = new HashSet<>();

    private final GpService.Stub binder = new GpService.Stub() {
        @Override
        public int openPort(int printerId, int portType, String deviceName, int portNumber) {
            synchronized (openPorts) {
                if (!openPorts.add(printerId)) {
                    return GpCom.ERROR_CODE.DEVICE_ALREADY_OPEN.ordinal();
                }
            }
            broadcastState(printerId, STATE_CONNECTING);
            broadcastState(printerId, STATE_VALID_PRINTER);
            return GpCom.ERROR_CODE.SUCCESS.ordinal();
        }

        @Override
        public void closePort(int printerId) {
            boolean wasOpen;
            synchronized (openPorts) {
                wasOpen = openPorts.remove(printerId);
            }
            if (wasOpen) {
                broadcastState(printerId, STATE_NONE);
            }
        }

        @Override
        public int getPrinterConnectStatus(int printerId) {
            synchronized (openPorts) {
                return openPorts.contains(printerId) ? PORT_CONNECTED : PORT_CLOSED;
            }
        }

        @Override
        public int sendEscCommand(int printerId, String base64Command) {
            synchronized (openPorts) {
                if (!openPorts.contains(printerId)) {
                    return GpCom.ERROR_CODE.PORT_IS_NOT_OPEN.ordinal();
                }
            }
            byte[] bytes = Base64.decode(base64Command, Base64.DEFAULT);
            try (OutputStream paper = new FileOutputStream(new File(getFilesDir(), PAPER_FILE), true)) {
                paper.write(bytes);
            } catch (IOException e) {
                return GpCom.ERROR_CODE.FAILED.ordinal();
            }
            return GpCom.ERROR_CODE.SUCCESS.ordinal();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void broadcastState(int printerId, int state) {
        Intent intent = new Intent("action.connect.status");
        intent.setPackage(getPackageName());
        intent.putExtra("printer.id", printerId);
        intent.putExtra("connect.status", state);
        sendBroadcast(intent);
    }
}
