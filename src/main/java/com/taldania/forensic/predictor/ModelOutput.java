/*
 * Carries one numeric result under a name, plus a default text and a flag marking that the default
 * was used. It computes nothing itself, and its value comes only from setValue.
 */
package com.taldania.forensic.predictor;

import com.taldania.forensic.logging.ForensicLogger;
import com.rsa.csd.api.forensic.FactCalculator;
import com.rsa.csd.api.forensic.FactCalculatorValue;
import com.rsa.csd.api.forensic.facts.calculator.DoublePredictorValue;

import java.util.Map;

public class ModelOutput implements FactCalculator {

	private DoublePredictorValue modelOutput;

	private String TYPE = ForensicLogger.NUMERIC;
	private double MAX = 1.0d;
	private String name;
	private String DEFAULT = null;
	private boolean defaulted = false;

	@Override
	public void setDefaultValue(String defaultValue) {
		DEFAULT = defaultValue;
	}

	/**
	 * Parses the text given to setDefaultValue; the argument only selects this overload. Null or
	 * non-numeric text makes Double.parseDouble throw.
	 */
	public Double getDefault(double dmax) {
		return new Double(Double.parseDouble(DEFAULT));
	}

	public void setDefaulted() {
		this.defaulted = true;
	}

	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case, and false for null or
	 * any other text.
	 */
	public Boolean getDefault(boolean dbool) {
		return new Boolean(Boolean.parseBoolean(DEFAULT));
	}

	public boolean isDefaulted() {
		return defaulted;
	}

	@Override
	public Map predict(Map eventMap) {
		return null;
	}

	@Override
	public FactCalculatorValue getValue() {
		return modelOutput;
	}

	/**
	 * The value is wrapped with the name current at this call, so call setName first.
	 */
	public void setValue(double value) {
		modelOutput = new DoublePredictorValue(name, value);
	}

	public String getType() {
		return TYPE;
	}

	@Override
	public void setMax(double max) {
		MAX = max;
	}

	@Override
	public double getMax() {
		return MAX;
	}

	@Override
	public void setName(String n) {
		name = n;
	}

	@Override
	public String getName() {
		return name;
	}

}
