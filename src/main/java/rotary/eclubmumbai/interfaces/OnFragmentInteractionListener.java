/*
 * Callbacks a fragment uses to ask its host to deliver a result, open search, finish, or request
 * location.
 */
package rotary.eclubmumbai.interfaces;

import android.content.Intent;

public interface OnFragmentInteractionListener {
    void setFragmentResult(int requestCode, Intent data);

    void requestSearch();

    void finishActivity();

    void requestLocation();
}
