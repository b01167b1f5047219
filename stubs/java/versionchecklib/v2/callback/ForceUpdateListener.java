/*
 * Stands in for ForceUpdateListener of the version checker library (not served by any registry):
 * told when the user declines an update that is required.
 */
package versionchecklib.v2.callback;

public interface ForceUpdateListener {

    void onShouldForceUpdate();
}
