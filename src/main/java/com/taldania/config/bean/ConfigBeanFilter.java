package com.taldania.config.bean;

import java.util.List;

/**
 * Holds a list of bean names used for filtering; the list is stored as given.
 */
public class ConfigBeanFilter {

    /**
	 * bean filter list.
	 */
	private List beanFilterList;

	/**
	 * @return Returns the beanFilterList.
	 */
	public List<String> getBeanFilterList() {
		return this.beanFilterList;
	}

	/**
	 * @param beanFilterList The beanFilterList to set.
	 */
	public void setBeanFilterList(List<String> beanFilterList) {
		this.beanFilterList = beanFilterList;
	}
}
