package com.taldania.forensic.utility;

import java.io.FileWriter;
import java.io.IOException;

/**
 * A general-purpose 1D-Histogram which can be used to record data live and output the results when complete.
 * 
 * The min and max values passed into the constructor are the range of values which should be recorded.
 */
public class Histogram {
	double[] bins;
	int num_bins;
	int min_val;
	int max_val;
	int out_of_range;
	int shift_amt;  // amount to shift input numbers up by to be in 0-to-range scale
	double stepping;  // width of the value range mapped to one bin
	
	/**
	 * With STEP 0.01 over -1..1, 200 bins are computed plus one extra; MIN_VAL is the lowest value
	 * that can be recorded.
	 */
	public Histogram(double STEP, int MIN_VAL, int MAX_VAL) throws Exception {
		if(MAX_VAL<MIN_VAL) throw new Exception("Histogram maximum value less than minimum.");
		num_bins = (int) Math.ceil((MAX_VAL-MIN_VAL)/STEP);
		// The extra slot holds values that round up to exactly the maximum; ceil puts the minimum
		// alone in bin 0.
		bins = new double[num_bins+1];
		for(int i=0; i<num_bins+1; i++) bins[i] = 0;
		
		min_val = MIN_VAL;
		max_val = MAX_VAL;
		// Adding this to a value maps MIN_VAL to 0, e.g. -1 becomes 0.
		shift_amt = 0 - min_val;
		out_of_range = 0;
		stepping = STEP;
	}
	
	public void record(double value) {
		// Values outside [min, max] and NaN are counted as out of range, not binned.
		if(value>max_val || value<min_val || Double.isNaN(value)) { out_of_range++; System.err.println("Histogram ignoring out of range value: "+value); return; }
		// Each value is placed by rounding up, so bin i covers the interval (edge i-1, edge i];
		// e.g. 0.005 with range -1..1 and step 0.01 gives ceil(100.5) = 101.
		int idx = (int)Math.ceil( (value + shift_amt) / stepping );
		bins[idx]++;
	}
	
	public void output(FileWriter out) {
		try {
			for(int i=0; i<num_bins+1; i++) {
				// This is the upper edge of bin i, converted back to the original value scale.
				double number = i*stepping-shift_amt;
				if(bins[i]!=0) out.write(number + " " + bins[i] + "\n");
			}
			out.write("# Number of data out of range: "+out_of_range+"\n");
		} catch(IOException e) { System.err.println("I/O Error!"); }

	}
	
	public double getTotal() {
		double count = 0;
		for(int i=0; i<num_bins+1; i++) {
			count += bins[i];
		}
		return count;
	}

	
	public void print() {
		System.out.println("bin  count");
		System.out.println("===  =====");
		for(int i=0; i<num_bins+1; i++) {
			double number = i*stepping-shift_amt;
			if(bins[i]!=0) System.out.println(number + " " + bins[i]);
		}
		System.out.println("Total: "+getTotal());
	}
	
	public void clear() {
		for(int j=0; j<num_bins+1; j++) bins[j]=0;
	}
	
	/**
	 * If the histogram is empty the sum is 0, and every bin becomes NaN.
	 */
	public void normalize() {
		// scale the bins so they sum to 1, for comparison with other histograms
		double sum = 0;
		for(int i=0; i<num_bins+1; i++) sum += bins[i];
		for(int j=0; j<num_bins+1; j++) bins[j] = bins[j]/sum;
	}

	/**
	 * Example usage
	 * @throws Exception
	 */
	public static void main(String[] Args) throws Exception {
		Histogram h = new Histogram(0.01, -1, 1);
		
		// The repeated floating-point steps can overshoot 1.0 slightly, so the last value may
		// never be recorded.
		for(double i=-1; i<=1.0; i+=.001) h.record(i);
		
		FileWriter writer = new FileWriter("foo");
		h.output(writer);
		writer.close();
	}


}
