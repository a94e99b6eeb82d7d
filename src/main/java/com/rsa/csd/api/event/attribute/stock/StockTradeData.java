/*
 * Holds one stock trade as a plain bean, with no checks in any setter. Unset reference fields stay
 * null and unset primitive fields stay 0, 0.0f or false, so an unset limit cannot be told apart
 * from an explicit zero.
 */
package com.rsa.csd.api.event.attribute.stock;

import com.rsa.csd.api.event.attribute.account.Amount;

/**
 * A stock trade: the stock, the kind of trade and its limits.
 */
public class StockTradeData {

    private StockData stockData;
    private TradeType tradeType;
    private PriceType priceType;
    private TermType termType;
    /**
     * Setters store each Amount as given; nothing here requires lowerPrice to lie below upperPrice
     * or either to be set.
     */
    private Amount lowerPrice;
    private Amount upperPrice;
    /**
     * Both change limits default to 0, and any int is accepted.
     */
    private int lowerChangeLimit;
    private int upperChangeLimit;
    /**
     * A float stores whole numbers exactly only up to 16,777,216, so larger share counts may be
     * rounded.
     */
    private float numberOfShares;
    /**
     * Defaults to false until setAllOrNone(true) is called.
     */
    private boolean allOrNone;

    public StockData getStockData() {
        return stockData;
    }

    public void setStockData(StockData stockData) {
        this.stockData = stockData;
    }

    public TradeType getTradeType() {
        return tradeType;
    }

    public void setTradeType(TradeType tradeType) {
        this.tradeType = tradeType;
    }

    public PriceType getPriceType() {
        return priceType;
    }

    public void setPriceType(PriceType priceType) {
        this.priceType = priceType;
    }

    public TermType getTermType() {
        return termType;
    }

    public void setTermType(TermType termType) {
        this.termType = termType;
    }

    public Amount getLowerPrice() {
        return lowerPrice;
    }

    public void setLowerPrice(Amount lowerPrice) {
        this.lowerPrice = lowerPrice;
    }

    public Amount getUpperPrice() {
        return upperPrice;
    }

    public void setUpperPrice(Amount upperPrice) {
        this.upperPrice = upperPrice;
    }

    public int getLowerChangeLimit() {
        return lowerChangeLimit;
    }

    public void setLowerChangeLimit(int lowerChangeLimit) {
        this.lowerChangeLimit = lowerChangeLimit;
    }

    public int getUpperChangeLimit() {
        return upperChangeLimit;
    }

    public void setUpperChangeLimit(int upperChangeLimit) {
        this.upperChangeLimit = upperChangeLimit;
    }

    public float getNumberOfShares() {
        return numberOfShares;
    }

    public void setNumberOfShares(float numberOfShares) {
        this.numberOfShares = numberOfShares;
    }

    public boolean isAllOrNone() {
        return allOrNone;
    }

    public void setAllOrNone(boolean allOrNone) {
        this.allOrNone = allOrNone;
    }
}
