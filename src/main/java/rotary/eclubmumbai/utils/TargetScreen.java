/*
 * Declares an enum with no constants, so it has no values.
 */
package rotary.eclubmumbai.utils;

public enum TargetScreen {


}
