/*
 * Static helper that turns a count of seconds into a zero-padded minutes:seconds string.
 */
package com.nortadex.bluewater3;

public class Utils {

    /**
     * Minutes are not capped at 59: 125 gives 02:05, and 3725 gives 62:05.
     */
    public static String formatSecondToMinute(int second){
        int min = second / 60;
        StringBuilder sb = new StringBuilder();
        if (min < 10) {
            sb.append("0");
        }
        sb.append(min);
        sb.append(":");
        second = second % 60;
        if (second < 10) {
            sb.append("0");
        }
        sb.append(second);
        return sb.toString();
    }

}
