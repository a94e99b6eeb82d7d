package com.taldania.impl;

import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.events.EventList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Simple implementation of an EventList.  Maintains the list in 
 * ascending timestamp order.
 * 
 */
public class EventListImpl implements EventList {

	/**
	 * Constructs an empty list of events.
	 */
	public EventListImpl() {
		eventList = new ArrayList();
	}

	/**
	 * Add an event to the list of recorded events.
	 * 
	 * @param event event to be appended to list
	 */
	public void add(Event event) {
		
		// just leave if the event is null
		if (event == null) {
			return;
		}
		
		// Need to add event in timestamp order
		boolean inserted = false;
		
		int listSize = eventList.size();
		// A null timestamp on the event throws here, before the list is touched.
		long timestamp = event.getTimestamp().getTime();
		
		// Insert into the list in ascending timestamp order.  This prevents
		// issues with events being added from the client out of order.
		for (int i = 0; i < listSize; i++) {
			Event currEvent = (Event)eventList.get(i);
			// Strict less-than places an event after any existing events with the same timestamp,
			// so equal-time events keep their arrival order. Insertion is linear in list size.
			if (timestamp < currEvent.getTimestamp().getTime()) {
				inserted = true;
				eventList.add(i, event);
				break;
			}
		}
		
		// was it not added to the list?
		if(!inserted){
			// we are the largest in the list
			eventList.add(event);

		}
	}

	/**
	 * Returns an iterator on this list.
	 * 
	 * @return iterator on this list. 
	 */
	public Iterator iterator() {
		return eventList.iterator();
	}


	/**
	 * Check to see if the list is empty.
	 * 
	 * @return true if the list is empty.
	 */
	public boolean isEmpty() {
		return eventList.isEmpty();
	}

	/**
	 * Gets the number of elements in the list.
	 * 
	 * @return number of elements in this list 
	 */
	public int size() {
		return eventList.size();
	}

	/**
	 * Check for presence of events with a particular type.
	 * 
	 * @param type type of events to look for
	 * @return true if one or more events of this type are present
	 */
	public boolean isContainsType(com.rsa.csd.api.events.Event.EventType type) {
		
		if(type == null){
			return false;
		}
		
		Iterator iter = iterator();

		// Look for an event that matches the type
		while (iter.hasNext()) {
			Event currEvent = (Event)iter.next();
			// Types are compared by identity, which holds for enum constants.
			if(type == currEvent.getEventType()){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Gets an EventList containing events matching the provided type.
	 * 
	 * @param type type of events to return
	 * @return an EventList containing one or more Event(s) in timestamp
	 * order.  If there are no matches, an empty list is returned.  If
	 * events are found, the ordering of the list contained in this 
	 * list is preserved.
	 */
	public EventList getEventsOfType(com.rsa.csd.api.events.Event.EventType type) {

		EventListImpl newList = new EventListImpl();
		
		if(type == null){
			return newList;
		}
		
		Iterator iter = iterator();

		// Find all events with this type.  The original order is 
		// preserved.
		while (iter.hasNext()) {
			Event currEvent = (Event)iter.next();			
			if(type == currEvent.getEventType()){
				// The source is already in timestamp order, so appending keeps the copy ordered
				// without the insertion scan.
				newList.fastAppend(currEvent);
				
			}
		}
		
		return newList;		
	}
	
	/**
	 * Gets the internal list used for storing Events.
	 * 
	 * @return list of Events 
	 */
	public List getAsList() {
		
		// The live internal list is returned; adding to it directly can break the timestamp
		// ordering that add() maintains.
		return eventList;
		
	}	
	
	/**
	 * Returns a string representation of the list.
	 * 
	 * @return String version of the list of Events.
	 */
	public String toString() {
		
		if(eventList == null){
			return null;
		}
		
		return eventList.toString();
	}
	
	/**
	 * Internal add - note no order checking.  This is used by
	 * getEventsOfType to add Events in order.
	 * 
	 * @param event event to be appended to list
	 */	
	private void fastAppend(Event event){
		eventList.add(event);
	}
	
	/**
	 * List used by the object to store a list of Events.
	 */
	private List eventList;	
}
