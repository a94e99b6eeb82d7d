package com.rsa.csd.api.event.attribute.account;

/**
 * The amount of an account.
 * The amount is stored as a long and represents a currency value in pennies.
 * Setting/getting routines using a number of pennies.
 * 
 *
 */
public class Amount {

	/**
	 * Both amounts are in minor units; 10050 means 100.50. Both default to 0 until set.
	 */
	private long amount;
	private long amountInUSD;
	
	private String currency;
	
	/**
	 * Constructor
	 */
	public Amount() {}
	
	
	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
	/**
	 * Gets the amount in pennies
	 * @return the amount in pennies
	 */
	public long getAmount() {
		return amount;
	}
	
	/**
	 * Gets the whole part of the amount, 
	 * by returning the total pennies divided by 100 rounded down.
	 * For example, the amount $100.50 would be stored as 10050 pennies.<br/>
	 * This routine would return 100.
	 * 
	 * @return value of the whole amount
	 */
	public long getWholeAmount() {
		
		if(amount != 0) {
			// Integer division already truncates before floor is applied, so negatives round
			// toward zero: -150 gives -1, not -2.
			return (long)Math.floor(amount / 100);
		} else {
			// Just in case something wants to read before it was set
			return 0;
		}
	}

	/**
	 * Gets the amount as a decimal, 
	 * by returning the total pennies divided by 100.
	 * For example, the amount $100.50 would be stored as 10050 pennies.<br/>
	 * This routine would return 100.50.
	 * 
	 * @return value of the amount as a decimal
	 */
	public double getDecimalAmount() {
		
		if(amount != 0) {
			// Converting to double can lose precision for amounts beyond 2^53 pennies.
			return Double.valueOf(amount) / 100d;
		} else {
			// Just in case something wants to read before it was set
			return 0d;
		}
		
	}
	
	/**
	 * Sets the amount. Long.MIN_VALUE is ignored.
	 * @param amount
	 */
	public void setAmount(long amount) {
		// Long.MIN_VALUE acts as a "not given" marker and leaves the previous amount unchanged.
		if(amount != Long.MIN_VALUE) {
			this.amount = amount;
		}
	}

	/**
	 * Gets the amount converted to USD in pennies
	 * @return the amount converted to USD in pennies
	 */
	public long getAmountInUSD() {
		return amountInUSD;
	}
	
	/**
	 * Gets the whole part of the converted amount, 
	 * by returning the total pennies divided by 100 rounded down.
	 * For example, the amount $100 CAD would be stored as 10000 pennies.<br/>
	 * The conversion rate at the time of the call is .8578 so the
	 * getAmountInUSD() routine would return 8578 pennies. This routine would return
	 * 85.
	 * 
	 * @return value of the whole amount
	 */
	public long getWholeAmountInUSD() {
		
		if(amountInUSD != 0) {
			// Truncates toward zero as in getWholeAmount: 8578 gives 85, and -8578 gives -85.
			return (long)Math.floor(amountInUSD / 100);
		} else {
			// Just in case something wants to read before it was set
			return 0;
		}
	}

	/**
	 * Gets the converted amount as a decimal, 
	 * by returning the total pennies divided by 100.
	 * For example, the amount $100 CAD would be stored as 10000 pennies.<br/>
	 * The conversion rate at the time of the call is .8578 so the
	 * getAmountInUSD() routine would return 8578 pennies. This routine would return
	 * 85.78.
	 * 
	 * @return value of the converted amount as a decimal
	 */
	public double getDecimalAmountInUSD() {
		
		if(amountInUSD != 0) {
			return Double.valueOf(amountInUSD) / 100d;
		} else {
			// Just in case something wants to read before it was set
			return 0d;
		}
		
	}
	
	
	/**
	 * Sets the amount in USD. Long.MIN_VALUE is ignored.
	 * @param amountInUSD the amount to set
	 */
	public void setAmountInUSD(long amountInUSD) {
		// Long.MIN_VALUE acts as a "not given" marker and leaves the previous amount unchanged.
		if(amountInUSD != Long.MIN_VALUE) {
			this.amountInUSD = amountInUSD;
		}
		
	}
}
