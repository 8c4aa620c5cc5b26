/*
 * Two-valued enum, Current then Previous, with ordinals 0 and 1 in that order.
 */
package se.lanmedex.calisticfree.Views;

public enum BarSlot {
    Current,
    Previous,
}
