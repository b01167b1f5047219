/*
 * Stands in for the version checker library (not served by any registry): the entry point that
 * turns the server's update data into a DownloadBuilder.
 */
package versionchecklib.v2;

import versionchecklib.v2.builder.DownloadBuilder;
import versionchecklib.v2.builder.UIData;

public class AllenVersionChecker {

    private static final AllenVersionChecker INSTANCE = new AllenVersionChecker();

    private AllenVersionChecker() {
    }

    public static AllenVersionChecker getInstance() {
        return INSTANCE;
    }

    /** An update whose data is already known, so only the prompt and the download remain. */
    public DownloadBuilder downloadOnly(UIData uiData) {
        return new DownloadBuilder(uiData);
    }
}
