package com.taldania.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

/**
 * A class used to calculate 'string distances'. 
 * 
 */

/**
Levenshtein described the algorithm.
<p>
The code provided specifically provides mechanisms to determine the following string distance models:
<p>
- The simplest edit distance method uses a 0 cost for character match, a unit cost for an
  insert, delete or substitute operation.
  This produces the simplest abstract metric for measuring string similarity.
<p>
- Typo distance is just like edit distance, except it counts transposition of t[i+1] with t[i]
  as a single error, rather than 2 errors (as in edit distance)
<p>
- The normalization of an edit distance measure is to convert it into the range [0 1].
  It is normally used in situations where distances between string pairs
  of different length are to be compared.

*/

public class
    StringDistanceUtil
{

/**
*
* Computes the normalized distance defined as ed/(1+ed),
*  where ed is the edit distance between s and t.
* <p>
* @return the normalized edit distance in the range [0,1]
*/
   public static double
   normalizedEditDistance(
                        String s,
                        String t
                       )
	{
	int    intDist = editDistance( s, t );
	// Maps 0 to 0 and approaches 1 as the distance grows. For example, a distance of 3 gives 3/4 =
	// 0.75. The value never reaches 1.
	double dst = intDist /( 1.0f + intDist );

	return dst ;
	} 
  
/**
* Provides the edit distance.  It is based on the Levenshtein
*  distance calculation algorithm.
*
* @return the edit distance between s and t
*/

   public static int
   editDistance(
                        String s,
                        String t
                       )
	{
	int    d[][]; // matrix
	int    n; // length of s
	int    m; // length of t
	int    i; // iterates through s
	int    j; // iterates through t
	char   s_i; // ith character of s
	char   t_j; // jth character of t
	int    cost; // cost

	// Step 1

	if ( s == null || t == null ) {
		throw new IllegalArgumentException
			( "Arguments must be non-null" );
	}

	// This compares references only. Equal strings that are separate objects still go through the
	// full computation and give 0.
	if ( s == t ) return 0 ;
	
	n = s.length ();
	m = t.length ();

	if ( n == 0 ) return m;
	
	if ( m == 0 ) return n;
	

	// d[i][j] is the distance between the first i characters of s and the first j characters of t.
	// Memory is (n+1)*(m+1) ints.
	d = new int[n+1][m+1];

	// Step 2

	for ( i = 0; i <= n; i++ )
	   {
		d[i][0] = i;
	   }

	for ( j = 1; j <= m; j++ )
	   {
		d[0][j] = j;
	   }

	// Step 3
	for ( i = 1; i <= n; i++ )
	   {

		s_i = s.charAt (i - 1);

	// Step 4
		for ( j = 1; j <= m; j++ )
		   {
			t_j = t.charAt (j - 1);

	// Step 5
			cost = d[i - 1][j - 1];
			if ( t_j != s_i ) ++cost;

	// Step 6

			d[i][j] = Math.min
				( 
				 ( Math.min (d[i - 1][j] + 1, 
					d[i][j - 1] + 1) ),
				cost
				);
		    } 
	   }



	// Step 7
	return d[n][m];
   }

   /**
    * Computes an edit distance between String s and t in which
    *  a transposition of two adjacent letters counts as a single change.
    * @return the typo distance
    */

   public static int
   typoDistance(
                        String s,
                        String t
                       )
	{
	int    d[][]; // matrix
	int    n; // length of s
	int    m; // length of t
	int    i; // iterates through s
	int    j; // iterates through t
	char   s_i; // ith character of s
	// Zero until the first row has been processed. The i==1 guard below keeps it from being
	// compared before then.
	char   s_ii = 0; // previous character of s
	char   t_j; // jth character of t
	int    cost; // cost

	// Step 1

	if ( s == null || t == null ) {
		throw new IllegalArgumentException
			( "Arguments must be non-null" );
	}

	if ( s == t ) return 0 ;
	
	n = s.length ();
	m = t.length ();

	if ( n == 0 ) return m;
	
	if ( m == 0 ) return n;
	

	d = new int[n+1][m+1];

	// Step 2

	for ( i = 0; i <= n; i++ )
	   {
		d[i][0] = i;
	   }

	for ( j = 1; j <= m; j++ )
	   {
		d[0][j] = j;
	   }

	// Step 3
	for ( i = 1; i <= n; i++ )
	   {

		s_i = s.charAt (i - 1);

	// Step 4
		for ( j = 1; j <= m; j++ )
		   {
			t_j = t.charAt (j - 1);

	// Step 5
			cost = d[i - 1][j - 1];
			if ( t_j != s_i )
			      {

			// No cost for the second letter of a transposed pair
				if (i == 1 || j == 1 || !( t_j == s_ii && t.charAt(j-2) == s_i)) 
				  {
					++cost;
				  }
			    }

	// Step 6

			d[i][j] = Math.min
				( 
				 ( Math.min (d[i - 1][j] + 1, 
					d[i][j - 1] + 1) ),
				cost
				);
		    } 
		s_ii = s_i;
	   }



	// Step 7
	return d[n][m];
    }

/**
*
*  Computes a weighted distance between two string arrays of the same length.
*  Position i carries weight 2^i; a mismatch at position i sets all weight bits
*  up to and including i, so later positions dominate the result.
*  The result is in the range [0,1].
*/


   public static double
discreteDistance(
                        String[] s1, 
                        String[] s2 
                       )
	{
	int    i; // iterates through s
	BigInteger dist = BigInteger.ZERO; // cost
	BigInteger sum = BigInteger.ZERO; // division constant sub-total


	// Initial checks

	if ( s1 == null || s2 == null ) {
		throw new IllegalArgumentException
			( "Arguments must be non-null" );
	}

	final int length = s1.length;
	if ( length != s2.length ) {
	   throw new IllegalArgumentException 
		( "String arrays must be of the same length" );
	}

	// Reference comparison only. An empty array gives 0/0, which is NaN, unless both arguments are
	// the same object.
	if ( s1 == s2 ) return 0.0 ;
	
	// Compute the discrete distance
	for (i = 0; i < length; ++i) {

  		// After position i the sum is 2^(i+1)-1.
  		sum = sum.setBit( i );

		// Throws NullPointerException if an element of s1 is null.
		if( !s1[ i ].equals( s2[i] ) ) {
			// A mismatch at the last of 3 positions gives 7/7 = 1.0. A mismatch only at the first
			// gives 1/7.
			dist = dist.or( sum );
		}
   	}

	return sum.signum() == 0 ? Double.NaN
		: new BigDecimal( dist ).divide( new BigDecimal( sum ), MathContext.DECIMAL64 ).doubleValue();
   }
}
