/*
 * Stand-in for the Gprinter SDK's port settings (a vendor jar, not served by any registry): the
 * port type (4 for Bluetooth), the device address and name, and whether the port is open.
 */
package com.gprinter.io;

public class PortParameters {

    private int portType;
    private String bluetoothAddr = "";
    private String usbDeviceName = "";
    private boolean portOpenState;

    public int getPortType() {
        return portType;
    }

    public void setPortType(int portType) {
        this.portType = portType;
    }

    public String getBluetoothAddr() {
        return bluetoothAddr;
    }

    public void setBluetoothAddr(String bluetoothAddr) {
        this.bluetoothAddr = bluetoothAddr;
    }

    public String getUsbDeviceName() {
        return usbDeviceName;
    }

    public void setUsbDeviceName(String usbDeviceName) {
        this.usbDeviceName = usbDeviceName;
    }

    public boolean getPortOpenState() {
        return portOpenState;
    }

    public void setPortOpenState(boolean portOpenState) {
        this.portOpenState = portOpenState;
    }
}
