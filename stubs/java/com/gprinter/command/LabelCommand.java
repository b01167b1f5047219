/*
 * Stand-in for the Gprinter SDK's label commands (a vendor jar, not served by any registry): only
 * the pin of the cash drawer pulse that EscCommand.addGeneratePlus sends.
 */
package com.gprinter.command;

public class LabelCommand {

    public enum FOOT {
        /** Drawer kick-out connector pin 5. */
        F5((byte) 1);

        final byte pin;

        FOOT(byte pin) {
            this.pin = pin;
        }
    }
}
