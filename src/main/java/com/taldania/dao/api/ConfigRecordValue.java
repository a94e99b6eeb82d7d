/*
 * Carries one configuration record: its name, its parent's name, its ConfigRecordType and an
 * untyped value. There are no setters, so the four-argument constructor fixes the fields, or they
 * stay null with the empty one.
 */
package com.taldania.dao.api;

public class ConfigRecordValue
{
  private String name;

  private String parent;

  private ConfigRecordType type;

  private Object value;

  public ConfigRecordValue()
  {
  }

  public ConfigRecordValue( String name, String parent, ConfigRecordType type, Object value )
  {
    this.name = name;
    this.parent = parent;
    this.type = type;
    this.value = value;
  }
  
  public final String getName()
  {
    return this.name;
  }

  public final String getParent()
  {
    return this.parent;
  }

  public final ConfigRecordType getType()
  {
    return this.type;
  }

  public final Object getValue()
  {
    return this.value;
  }

} /* End of Class */
