/*
 * Declares two no-argument callbacks, one for a start event and one for a finish event.
 */
package se.lanmedex.calisticfree.format;

public interface StatsCallback {
	
	public void onStart2();
	
	public void onFinish();
}
