/*
 * Four-valued enum ordered Empty, Collecting, Analyzing, AnalysisComplete; ordinals follow that
 * order.
 */
package se.lanmedex.calisticfree.Views;

public enum CompareState {
    Empty,
    Collecting,
    Analyzing,
    AnalysisComplete
}
