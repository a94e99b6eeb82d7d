package com.taldania.forensic.offline;

/**
 * Counts whole numbers (policy scores) in equal-width bins over a closed range, for the report of
 * the policy simulator. Values outside the range are not counted.
 */
public class BasicHist {
    private final int bins;
    private final int low;
    private final int high;
    private final int[] counts;

    /**
     * @param bins number of bins
     * @param low lowest value counted; the first bin starts here
     * @param high highest value counted; it falls in the last bin
     */
    public BasicHist(int bins, int low, int high) {
        // high must exceed low, or add() would divide by zero.
        if (bins < 1 || high <= low) {
            throw new IllegalArgumentException("Bad histogram: " + bins + " bins over " + low
                    + " to " + high);
        }
        this.bins = bins;
        this.low = low;
        this.high = high;
        this.counts = new int[bins];
    }

    /**
     * Counts one value in the bin holding it.
     */
    public synchronized void add(int value) {
        if (value < low || value > high) {
            return;
        }
        // Multiplied as long so (value - low) * bins cannot overflow int. With 10 bins over 0 to
        // 1000, 250 gives 2500 / 1000 = bin 2.
        int bin = (int) (((long) (value - low)) * bins / (high - low));
        // Only value == high yields bins itself; it goes to the last bin.
        counts[Math.min(bin, bins - 1)]++;
    }

    /**
     * Returns the values of a bin as a label "first-last", e.g. "100-199".
     */
    public String getRange(int bin) {
        int last = (bin == bins - 1) ? high : edge(bin + 1) - 1;
        return edge(bin) + "-" + last;
    }

    /**
     * Returns the number of values counted in a bin.
     */
    public synchronized int getValue(int bin) {
        return counts[bin];
    }

    /**
     * Returns the lowest value of a bin.
     */
    private int edge(int bin) {
        // Rounds up, giving the smallest value add() puts in the bin: 10 bins over 0 to 1000 give
        // edge(1) = 100.
        return low + (int) ((((long) (high - low)) * bin + bins - 1) / bins);
    }
}
