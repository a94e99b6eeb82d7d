/*
 * Models one browser event reported for a page element: the element's name, type, input length and
 * an EventType. EventType maps integer codes to constants through a static lookup table that is
 * filled once from every constant, and fromCode turns an incoming code into a constant. Instances
 * are built either by the four-argument constructor or by the no-argument constructor followed by
 * the setters. equals and hashCode both use all four fields, so equal events hash alike.
 */
package com.rsa.csd.api;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * This class represents the result of JS String sent from the browser for 
 * Each JS Event occurred on an element in the page 
  */
public class JsElementEvent {
    private String        elementName;
    private String        elementType;
    private int           elementInputLength;
    private EventType     eventType;

    /**
     * Each constant carries a distinct code, and fromCode relies on those codes being unique,
     * since a duplicate code would overwrite the earlier entry in lookup.
     */
    public static enum EventType {
        unknown (0), keyDown (1), formSubmit (2), focus (3), blur (4), paste (5);

        private int code;
        private EventType(int c)    { this.code = c;  }
        public int getCode()     { return code;   }
        private static final Map<Integer,EventType> lookup = new HashMap<Integer,EventType>(100);
        static {
            for(EventType s : EnumSet.allOf(EventType.class))
                lookup.put(s.getCode(), s);            
        }
        /**
         * Unmapped codes fall back to the constant with code 0, so fromCode(7) returns unknown and
         * never null.
         */
        public static EventType fromCode(int code) { 
            EventType eventType = lookup.get(code);
            if ( eventType == null ){ return lookup.get(0);}
            return eventType; 
        }
    }
    
    /**
     * Leaves both strings and eventType null and the length 0 until the setters run.
     */
    public JsElementEvent() {}
    
    public JsElementEvent (String elementName, String elementType, int len,EventType eventType) {
        this.elementName =elementName;
        this.elementType = elementType;
        this.elementInputLength=len;
        this.eventType=eventType;
    }
    public void setElementName(String elementName) {
        this.elementName = elementName;
    }
    public void setElementType(String elementType) {
        this.elementType = elementType;
    }
    public void setElementInputLength(int elementInputLength) {
        this.elementInputLength = elementInputLength;
    }
    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }
    
    public String getElementName() {
        return elementName;
    }
    public String getElementType() {
        return elementType;
    }
    public int getElementInputLength() {
        return elementInputLength;
    }
    public EventType getEventType() {
        return eventType;
    }
    
    @Override
	public int hashCode() {
		return new HashCodeBuilder()
				.append(this.elementName)
				.append(this.elementType)
				.append(this.elementInputLength)
				.append(this.eventType)
				.toHashCode();
	}
    
    @Override
    public boolean equals(Object obj) {
    	// The instanceof test also rejects null, so null returns false without touching other.
    	if (obj instanceof JsElementEvent) {
    		JsElementEvent other = (JsElementEvent) obj;
    		return new EqualsBuilder()
    				.append(this.elementName, other.elementName)
    				.append(this.elementType, other.elementType)
    				.append(this.elementInputLength, other.elementInputLength)
    				.append(this.eventType, other.eventType)
    				.isEquals();
    	}
    	return false;
    }
}
