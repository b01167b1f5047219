/*
 * Stand-in for the Gprinter SDK's receipt command builder (a vendor jar, not served by any
 * registry): it collects standard ESC/POS commands, with text encoded in GB18030.
 */
package com.gprinter.command;

import java.nio.charset.Charset;
import java.util.Vector;

public class EscCommand {

    private static final byte ESC = 0x1B;

    public enum JUSTIFICATION {
        LEFT((byte) 0),
        CENTER((byte) 1);

        final byte value;

        JUSTIFICATION(byte value) {
            this.value = value;
        }
    }

    public enum FONT {
        FONTA((byte) 0);

        final byte value;

        FONT(byte value) {
            this.value = value;
        }
    }

    public enum ENABLE {
        OFF,
        ON
    }

    private final Vector<Byte> command = new Vector<>();

    /** ESC @: resets the printer's modes. */
    public void addInitializePrinter() {
        add(ESC, (byte) '@');
    }

    /** ESC a n: aligns the following lines. */
    public void addSelectJustification(JUSTIFICATION justification) {
        add(ESC, (byte) 'a', justification.value);
    }

    /** ESC ! n: font, emphasis, double height, double width and underline of the following text. */
    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth, ENABLE underline) {
        int mode = font.value;
        if (emphasized == ENABLE.ON) {
            mode |= 0x08;
        }
        if (doubleHeight == ENABLE.ON) {
            mode |= 0x10;
        }
        if (doubleWidth == ENABLE.ON) {
            mode |= 0x20;
        }
        if (underline == ENABLE.ON) {
            mode |= 0x80;
        }
        add(ESC, (byte) '!', (byte) mode);
    }

    public void addText(String text) {
        for (byte b : text.getBytes(Charset.forName("GB18030"))) {
            command.add(b);
        }
    }

    /** ESC p m t1 t2: a pulse on the cash drawer pin, on for t1 and off for t2 (units of 2 ms). */
    public void addGeneratePlus(LabelCommand.FOOT foot, byte onTime, byte offTime) {
        add(ESC, (byte) 'p', foot.pin, onTime, offTime);
    }

    /** ESC d n: prints the buffer and feeds n lines. */
    public void addPrintAndFeedLines(byte lines) {
        add(ESC, (byte) 'd', lines);
    }

    public Vector<Byte> getCommand() {
        return command;
    }

    private void add(byte... bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }
}
