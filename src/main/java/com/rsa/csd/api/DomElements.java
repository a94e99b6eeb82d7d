/*
 * Result of a DOM collection: a CollectionStatus, string arrays of inputs, iframes, function names
 * and scripts, a truncated flag, and an excluded size and count. toString, hashCode and equals
 * each cover all eight fields. They compare arrays by their contents, so two objects holding
 * different arrays with the same strings are equal.
 */
package com.rsa.csd.api;

import java.util.Arrays;

public class DomElements {

	private CollectionStatus collectionStatus;
	private String[] inputs;
	private String[] iFrames;
	private String[] functionNames;
	private String[] scripts;
	private Boolean truncated;
	
	private Integer excludedSize;
	private Integer excludedCount;

	public CollectionStatus getCollectionStatus() {
		return collectionStatus;
	}

	public void setCollectionStatus(CollectionStatus collectionStatus) {
		this.collectionStatus = collectionStatus;
	}

	public String[] getInputs() {
		return inputs;
	}

	/**
	 * Stores the caller's array itself, so later edits to that array change this object's hashCode
	 * and equals results.
	 */
	public void setInputs(String[] inputs) {
		this.inputs = inputs;
	}

	public String[] getFunctionNames() {
		return functionNames;
	}

	public void setFunctionNames(String[] functionNames) {
		this.functionNames = functionNames;
	}

	public String[] getIFrames() {
		return iFrames;
	}

	public void setIFrames(String[] iFrames) {
		this.iFrames = iFrames;
	}

	public String[] getScripts() {
		return scripts;
	}

	public void setScripts(String[] scripts) {
		this.scripts = scripts;
	}
	
	public void setTruncated(Boolean truncated) {
		this.truncated = truncated;
	}

	@Override
	public String toString() {
		// Arrays.toString prints a null array as "null", so unset fields show up without throwing.
		return "DomElements [collectionStatus=" + collectionStatus
				+ ", excludedCount=" + excludedCount + ", excludedSize="
				+ excludedSize + ", functionNames="
				+ Arrays.toString(functionNames) + ", iFrames="
				+ Arrays.toString(iFrames) + ", inputs="
				+ Arrays.toString(inputs) + ", scripts="
				+ Arrays.toString(scripts) + ", truncated=" + truncated + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Null fields, including null arrays through Arrays.hashCode, add 0; for example, with
		// every field null the result is 31^8, which wraps in int arithmetic to -1807454463.
		result = prime
				* result
				+ ((collectionStatus == null) ? 0 : collectionStatus.hashCode());
		result = prime * result
				+ ((excludedCount == null) ? 0 : excludedCount.hashCode());
		result = prime * result
				+ ((excludedSize == null) ? 0 : excludedSize.hashCode());
		result = prime * result + Arrays.hashCode(functionNames);
		result = prime * result + Arrays.hashCode(iFrames);
		result = prime * result + Arrays.hashCode(inputs);
		result = prime * result + Arrays.hashCode(scripts);
		result = prime * result
				+ ((truncated == null) ? 0 : truncated.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes rather than using instanceof, so an instance of a subclass never
		// equals a plain DomElements.
		if (getClass() != obj.getClass())
			return false;
		DomElements other = (DomElements) obj;
		if (collectionStatus == null) {
			if (other.collectionStatus != null)
				return false;
		} else if (!collectionStatus.equals(other.collectionStatus))
			return false;
		if (excludedCount == null) {
			if (other.excludedCount != null)
				return false;
		} else if (!excludedCount.equals(other.excludedCount))
			return false;
		if (excludedSize == null) {
			if (other.excludedSize != null)
				return false;
		} else if (!excludedSize.equals(other.excludedSize))
			return false;
		// Arrays.equals treats two null arrays as equal, and a null array as unequal to an empty
		// one.
		if (!Arrays.equals(functionNames, other.functionNames))
			return false;
		if (!Arrays.equals(iFrames, other.iFrames))
			return false;
		if (!Arrays.equals(inputs, other.inputs))
			return false;
		if (!Arrays.equals(scripts, other.scripts))
			return false;
		if (truncated == null) {
			if (other.truncated != null)
				return false;
		} else if (!truncated.equals(other.truncated))
			return false;
		return true;
	}

	public Integer getExcludedSize() {
		return excludedSize;
	}

	public void setExcludedSize(Integer excludedSize) {
		this.excludedSize = excludedSize;
	}

	public Integer getExcludedCount() {
		return excludedCount;
	}

	public void setExcludedCount(Integer excludedCount) {
		this.excludedCount = excludedCount;
	}	
	
	/**
	 * The getter for truncated is kept apart from its setter, but it returns the same Boolean,
	 * which is null until setTruncated runs.
	 */
	public Boolean getTruncated() {
		return truncated;
	}
}
