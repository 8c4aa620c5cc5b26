/*
 * Chooses how VerticalBarCompareView labels its bars: Duration as formatted time, Count as a
 * rounded integer.
 */
package se.lanmedex.calisticfree.Views;

public enum CompareUnit {
    Duration,
    Count
}
