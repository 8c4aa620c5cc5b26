/*
 * Static string helpers: hex decoding against a static key table, and a clock-style formatter for
 * a duration given in whole seconds.
 */
package se.lanmedex.calisticfree.format;

public final class TextUtils {
	private static char[] miniKey = {};
	
	// Reverses the hex string and XORs each decoded byte with the key
    public static String decode(final String message){
    	final StringBuilder sb = new StringBuilder();
    	StringBuilder msgBuilder = new StringBuilder(message);
    	msgBuilder.reverse();
    	final String msg = msgBuilder.toString();
    	int enc = 0;
    	for(int i=0;i<msg.length();i+=2){
    		// Each pair of hex characters is one byte, so an odd-length message makes the last
    		// substring run past the end and throw.
    		enc = Integer.parseInt(msg.substring(i, i+2), 16);
    		sb.append((char)(enc ^ miniKey [((i/2)+1) % 100 ]));
    	}
    	return sb.toString();
    }
	
	public static String formatDuration(final int duration){
		// For 3725: hours 1, minutes (3725 - 3600) / 60 = 2, seconds 5, giving "01:02:05"; hours
		// above 99 print with three digits.
		final int hours = duration / 3600;
		final int minutes = (duration - (hours * 3600)) / 60;
		final int seconds = duration % 60;
		
		String out = "";
		if(hours < 10)
			out += "0";
		out += Integer.toString(hours);
		out += ":";
		
		if(minutes < 10)
			out += "0";
		out += Integer.toString(minutes);
		out += ":";
		
		if(seconds < 10)
			out += "0";
		out += Integer.toString(seconds);
		
		return out;
	}

}
