/*
 * Callbacks for location work: updates starting, GPS being off with its status, each new location,
 * and missing permission.
 */
package rotary.eclubmumbai.locationProvider;

import android.location.Location;

import com.google.android.gms.common.api.Status;

public interface LocationCallbacks {

    void onStartLocationUpdates();

    void onGpsOff(Status status);

    void onLocationChanged(Location location);

    void onNoLocationPermission();
}
