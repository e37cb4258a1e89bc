/*
 * Enum with no constants, so a variable of this type can only be null.
 */
package rotary.eclubmumbai.utils;

public enum ListItemClickAction {


}
