/*
 * Keeps a list of CollectableAcsp entries without repeats, with checks against null and
 * out-of-range indexes. Because CollectableAcsp inherits Object.equals, exist treats only the same
 * instance as a repeat, so two entries with equal fields both stay.
 */
package com.rsa.csd.mcf;

import com.rsa.csd.mcf.acsp.AcspException;

import java.util.ArrayList;
import java.util.List;

public class CollectableAcspList {
	
	private List list = new ArrayList();
	
	/**
	 * Returns a String representation of this object; useful 
	 * for testing and debugging.
	 * @return A String representation of this object.
	 */
	@Override
	public String toString() {

		String string = list.toString();
		return string;	
	}

	public void add(CollectableAcsp collectableAcsp) throws AcspException {

		if (collectableAcsp == null)
			return;

		if (!exist(collectableAcsp)) {
			list.add(collectableAcsp);
		}

	}
	
	public void remove(CollectableAcsp collectableAcsp) throws AcspException{
		
		if (collectableAcsp == null)
			return;

		if (exist(collectableAcsp)) {
			list.remove(collectableAcsp);
		}
		
	}

	public CollectableAcsp get(int index) throws AcspException {

		// Only indexes above size fail here. Size itself or a negative index reaches list.get,
		// whose IndexOutOfBoundsException is wrapped in AcspException.
		if (index > list.size()) {
			throw new AcspException("Invalid index supplied: " + index
					+ " which is greater than list size: " + list.size());
		}

		try {
			CollectableAcsp collectableAcsp = (CollectableAcsp) list
					.get(index);
			return collectableAcsp;
		} catch (RuntimeException e) {
			throw new AcspException(e);
		}

	}

	public int size() {
		return list.size();
	}

	public boolean exist(CollectableAcsp collectableAcsp)
			throws AcspException {

		boolean exists = false;

		if (collectableAcsp == null)
			return exists;

		CollectableAcsp collectableAcspTest = null;

		for (int i = 0; i < list.size(); i++) {
			collectableAcspTest = get(i);

			if (collectableAcspTest != null
					&& collectableAcspTest.equals(collectableAcsp) ) {
				exists = true;
				break;
			}
		}

		return exists;
	}
	

	public int getSize() {
		return list.size();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	/**
	 * Hands out the internal list, so additions made through it skip the repeat check in add.
	 */
	public List getList() {
		return list;
	}
	

	
}
