/*
 * Stand-in for the Gprinter SDK's print service interface (a vendor jar, not served by any
 * registry), in the shape of an AIDL interface. The service runs in the app's own process, so
 * Stub.asInterface hands back the service's own binder object.
 */
package com.gprinter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface GpService extends IInterface {

    /** Opens the printer's port; returns an ordinal of GpCom.ERROR_CODE. */
    int openPort(int printerId, int portType, String deviceName, int portNumber) throws RemoteException;

    void closePort(int printerId) throws RemoteException;

    /** The state of the printer's port: 3 when it is connected, 0 when it is not. */
    int getPrinterConnectStatus(int printerId) throws RemoteException;

    /** Prints the Base64 encoded ESC/POS bytes; returns an ordinal of GpCom.ERROR_CODE. */
    int sendEscCommand(int printerId, String base64Command) throws RemoteException;

    abstract class Stub extends Binder implements GpService {

        private static final String DESCRIPTOR = "com.gprinter.aidl.GpService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static GpService asInterface(IBinder binder) {
            return binder == null ? null : (GpService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
