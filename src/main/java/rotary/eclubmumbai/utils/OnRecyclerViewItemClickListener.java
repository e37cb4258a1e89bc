/*
 * Click callback passing an item of any type, its position, view and action.
 */
package rotary.eclubmumbai.utils;

import android.view.View;

public interface OnRecyclerViewItemClickListener {
     <E> void onItemClick(E obj, int position, View view, ListItemClickAction action);
}
