/*
 * Stand-in for the AndroidPicker library: holds the look of the divider lines that frame the
 * picked row of a picker's wheels.
 */
package cn.qqtheme.framework.widget;

public class WheelView {

    public static class DividerConfig {
        private int color = 0xFFDDDDDD;

        public DividerConfig setColor(int color) {
            this.color = color;
            return this;
        }

        public int getColor() {
            return color;
        }
    }
}
