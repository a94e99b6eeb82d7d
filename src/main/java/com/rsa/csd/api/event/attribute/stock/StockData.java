package com.rsa.csd.api.event.attribute.stock;

import com.rsa.csd.api.event.attribute.account.Amount;

/**
 * Carries a snapshot of market data for one stock symbol: today's and 30-day prices as Amount
 * objects, volumes and share counts as ints, and three boolean flags. Int setters treat
 * Integer.MIN_VALUE as no data and leave the field unchanged, so an unset int reads 0 rather than
 * a sentinel; Amount, String and boolean setters store whatever they receive, null included.
 */
public class StockData {

	private Amount todayHighPrice;
	private Amount todayLowPrice;
	private Amount todayOpenPrice;
	private Amount currentMarketPrice;

	/**
	 * Primitive ints start at 0, so a 0 here may mean either a real zero or a value never
	 * supplied.
	 */
	private int todayVolume;
	private int last30DaysAverageVolume;

	private Amount last30DaysAveragePrice;
	private Amount last30DaysHighPrice;
	private Amount last30DaysLowPrice;

	private String symbol;
	private boolean isSP500;
	private boolean isETF;
	private boolean isOTC;

	/**
	 * No range check is applied, so values outside 0 to 100 are stored as given.
	 */
	private int percentSharesHeldByInstitution;
	private int sharesFloating;
	private int sharesOut;

	public Amount getCurrentMarketPrice() {
		return this.currentMarketPrice;
	}

	public Amount getLast30DaysAveragePrice() {
		return this.last30DaysAveragePrice;
	}

	public int getLast30DaysAverageVolume() {
		return this.last30DaysAverageVolume;
	}

	public Amount getLast30DaysHighPrice() {
		return this.last30DaysHighPrice;
	}

	public Amount getLast30DaysLowPrice() {
		return this.last30DaysLowPrice;
	}

	public int getPercentSharesHeldByInstitution() {
		return this.percentSharesHeldByInstitution;
	}

	public int getSharesFloating() {
		return this.sharesFloating;
	}

	public int getSharesOut() {
		return this.sharesOut;
	}

	public String getSymbol() {
		return this.symbol;
	}

	public Amount getTodayHighPrice() {
		return this.todayHighPrice;
	}

	public Amount getTodayLowPrice() {
		return this.todayLowPrice;
	}

	public Amount getTodayOpenPrice() {
		return this.todayOpenPrice;
	}

	public int getTodayVolume() {
		return this.todayVolume;
	}

	public boolean isETF() {
		return this.isETF;
	}

	public boolean isOTC() {
		return this.isOTC;
	}

	public boolean isSP500() {
		return this.isSP500;
	}

	/**
	 * Stores the reference as given, with no null check.
	 */
	public void setCurrentMarketPrice(Amount currentMarketPrice) {
		this.currentMarketPrice = currentMarketPrice;
	}

	/**
	 * Boolean flags have no sentinel; each call overwrites, and an unset flag reads false.
	 */
	public void setETF(boolean isETF) {
		this.isETF = isETF;
	}

	public void setLast30DaysAveragePrice(Amount last30DaysAveragePrice) {
		this.last30DaysAveragePrice = last30DaysAveragePrice;
	}

	/**
	 * Example: passing 5000 stores it; passing Integer.MIN_VALUE afterwards keeps 5000, so a
	 * missing reading cannot erase an earlier one.
	 */
	public void setLast30DaysAverageVolume(int last30DaysAverageVolume) {
		if (last30DaysAverageVolume != Integer.MIN_VALUE) {
			this.last30DaysAverageVolume = last30DaysAverageVolume;
		}
	}

	public void setLast30DaysHighPrice(Amount last30DaysHighPrice) {
		this.last30DaysHighPrice = last30DaysHighPrice;
	}

	public void setLast30DaysLowPrice(Amount last30DaysLowPrice) {
		this.last30DaysLowPrice = last30DaysLowPrice;
	}

	public void setOTC(boolean isOTC) {
		this.isOTC = isOTC;
	}

	public void setPercentSharesHeldByInstitution(int percentSharesHeldByInstitution) {
		if (percentSharesHeldByInstitution != Integer.MIN_VALUE) {
			this.percentSharesHeldByInstitution = percentSharesHeldByInstitution;
		}
	}

	public void setSharesFloating(int sharesFloating) {
		if (sharesFloating != Integer.MIN_VALUE) {
			this.sharesFloating = sharesFloating;
		}
	}

	public void setSharesOut(int sharesOut) {
		if (sharesOut != Integer.MIN_VALUE) {
			this.sharesOut = sharesOut;
		}
	}

	public void setSP500(boolean isSP500) {
		this.isSP500 = isSP500;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public void setTodayHighPrice(Amount todayHighPrice) {
		this.todayHighPrice = todayHighPrice;
	}

	public void setTodayLowPrice(Amount todayLowPrice) {
		this.todayLowPrice = todayLowPrice;
	}

	public void setTodayOpenPrice(Amount todayOpenPrice) {
		this.todayOpenPrice = todayOpenPrice;
	}

	/**
	 * Same sentinel rule as the other int setters: only Integer.MIN_VALUE is ignored, and negative
	 * volumes are otherwise stored.
	 */
	public void setTodayVolume(int todayVolume) {
		if (todayVolume != Integer.MIN_VALUE) {
			this.todayVolume = todayVolume;
		}
	}
}
