/*
 * Lists contact channels, each with a fixed integer code, and maps a code back to its constant.
 */
package com.rsa.csd.dao.hibernate.domain;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ChannelType
{
   DUMMY(0), PHONE(1), EMAIL(2), PAGER(3), SMS(4), IM(5), SMAIL(6), WEB(7);

   private final int code;
   
   ChannelType(int code) {
      this.code = code;
   }
   
   public int getCode() {
      return code;
   }
   
   private static final Map<Integer, ChannelType> lookup = new HashMap<Integer, ChannelType>();
   
   static {
      for (ChannelType s : EnumSet.allOf(ChannelType.class))
         lookup.put(s.getCode(), s);
   }
   
   /**
    * Returns null for a code with no constant, such as 8.
    */
   public static ChannelType get(int code) { 
        return lookup.get(code); 
   }
}
