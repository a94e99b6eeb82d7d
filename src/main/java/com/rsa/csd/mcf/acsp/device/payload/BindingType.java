/*
 * Models the two device binding kinds as fixed, shared instances, each wrapping its text. Callers
 * compare against HARD_BIND or NONE, and turn text back into an instance through fromValue or
 * fromString. Both methods match the same text, so they give the same result.
 */
package com.rsa.csd.mcf.acsp.device.payload;

public class BindingType
{

  private String value;

  /**
   * Constant values:
   */
  public static final String _hardbindString = "HARD_BIND";
  public static final String _noneString = "NONE";

  public static String _hardbind = new String( _hardbindString );
  public static String _none = new String( _noneString );

  /**
   * Declared after the string fields, because static initialization runs top to bottom and these
   * instances need those strings already set.
   */
  public static BindingType HARD_BIND = new BindingType( _hardbind );
  public static BindingType NONE = new BindingType( _none );


  protected BindingType( String value )
  {
    this.value = value;
  }

  public String getValue()
  {
    return value;
  }

  public String toString()
  {
    return value;
  }

  /**
   * Matching is exact and case-sensitive. Any other text, null included, throws; for example
   * "hard_bind" gives "Invalid BindingType: hard_bind".
   */
  public static BindingType fromValue( String value ) throws java.lang.IllegalStateException
  {
    BindingType enumeration;
    if( HARD_BIND.value.equals( value ) )
    {
      enumeration = HARD_BIND;
    }
    else if( NONE.value.equals( value ) )
    {
      enumeration = NONE;
    }
    else
    {
      throw new IllegalStateException( "Invalid BindingType: " + value );
    }
    return enumeration;
  }

  public static BindingType fromString( String value ) throws java.lang.IllegalStateException
  {
    BindingType enumeration;
    if( _hardbindString.equals( value ) )
    {
      enumeration = HARD_BIND;
    }
    else if( _noneString.equals( value ) )
    {
      enumeration = NONE;
    }
    else
    {
      throw new IllegalStateException( "Invalid BindingType: " + value );
    }
    return enumeration;
  }

}
