/*
 * Receives the member roster as a JSON array once it has been loaded.
 */
package rotary.eclubmumbai.interfaces;

import org.json.JSONArray;

public interface OnGetRosterListener {
    void onRosterLoaded(JSONArray rosterData);
}
