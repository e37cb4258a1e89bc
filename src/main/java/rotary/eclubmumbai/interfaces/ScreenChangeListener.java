package rotary.eclubmumbai.interfaces;

import android.content.Intent;
import android.os.Bundle;

import rotary.eclubmumbai.utils.TargetScreen;

/*
Interface that helps a fragment to execute an intent in parent or to send data back to
the parent
 */
public interface ScreenChangeListener {
    /**
     * Asks the parent to switch to targetScreen with data. customTransition selects a custom
     * animation, and screenResId identifies the screen resource.
     */
    void onScreenChange(TargetScreen targetScreen, Bundle data, boolean customTransition, int screenResId);

    /*
    A fragment  will call this method to start an Activity without expecting in return data
    */
    void handleActivityIntent(Intent intent);

    /*
    A fragment  will call this method to start an Activity and send data back to parent
    */
    void handleActivityForResultIntent(Intent intent, int requestCode);

    /**
     * A fragment will call this method to have the parent start a service.
     */
    void handleServiceIntent(Intent intent);

}
