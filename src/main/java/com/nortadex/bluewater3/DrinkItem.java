/*
 * Immutable record of one drink: a millisecond timestamp, an ml amount and q.
 */
package com.nortadex.bluewater3;

public class DrinkItem {
    final public long timeMs;
    final public int ml;
    final public int q;

    public DrinkItem(long _timeMs, int _ml, int _q) {
        timeMs = _timeMs;
        ml = _ml;
        q = _q;
    }
}
