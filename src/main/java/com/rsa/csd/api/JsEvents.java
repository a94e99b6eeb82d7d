/*
 * Gathers the element events parsed from the browser along with a collection status, an automation
 * flag and a report status. getElementEvents hands out the event list directly, so callers fill it
 * in place and size reflects what they add. status reads ParsingFailed until setStatus is called.
 * Equality and hashing use the list, status and report status but not the automation flag.
 */
package com.rsa.csd.api;

import java.util.ArrayList;
import java.util.List;

public class JsEvents {
    private CollectionStatus                      status = CollectionStatus.ParsingFailed;
    private boolean                               isAutomated     = false;
    private List<JsElementEvent>                  elementEvents = new ArrayList<JsElementEvent>();
    private BrowserEventReportStatus              browserEventReportStatus;
    
    public CollectionStatus getStatus() {
        return status;
    }
    public void setStatus(CollectionStatus status) {
        this.status = status;
    }
    public boolean getAutomated(){
        return isAutomated;
    }
    
    public void setAutomated(boolean isAutomated) {
        this.isAutomated = isAutomated;
    }
    
    public List<JsElementEvent> getElementEvents() {
        return elementEvents;
    }
    
    public int size() {
        return elementEvents.size();
    }
    
    public void setBrowserEventReportStatus(BrowserEventReportStatus browserEventReportStatus) {
        this.browserEventReportStatus = browserEventReportStatus;
    }
    
    public BrowserEventReportStatus getBrowserEventReportStatus() {
        return browserEventReportStatus;
    }

    /**
     * Counts runs of consecutive events that share a name, not distinct names: for names a, a, b,
     * a the count starts at 1, stays at 1, rises to 2 at b and reaches 3 at the last a. The list
     * must hold at least one event and the names must be non-null, because get(0) and compareTo
     * run without checks.
     */
    public int getNumOfElements() {
		String name = this.elementEvents.get(0).getElementName();
		int numOfElements = 1;
		for (JsElementEvent event : this.elementEvents) {
			if (name.compareTo(event.getElementName())!=0) {
				name = event.getElementName();
				numOfElements += 1;
			}
		}
		return numOfElements;
	}
    
    @Override
    public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((elementEvents == null) ? 0 : elementEvents.hashCode());
		result = prime * result + ((status == null) ? 0 : status.hashCode());
		result = prime
				* result
				+ ((browserEventReportStatus == null) ? 0
						: browserEventReportStatus.hashCode());
		return result;
	}
    
    @Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		JsEvents other = (JsEvents) obj;
		if (elementEvents == null) {
			if (other.elementEvents != null)
				return false;
		} else if (!elementEvents.equals(other.elementEvents))
			return false;
		if (status != other.status)
			return false;
		if (browserEventReportStatus != other.browserEventReportStatus)
			return false;
		return true;
	}
}
