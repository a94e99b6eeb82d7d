/*
 * Prints the Base64-encoded SHA-1 digest of a fixed IP string when run.
 */
package com.taldania.forensic.inspectors;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import java.util.Base64;

public class testIP {


    
    public static void main(String[] args) throws Exception {
        String IP = "64.233.187.99";
       
        String hashValue = getHashedValue(IP);
        System.out.println(hashValue);

    }
    



    /**
       * Returns the Base64-encoded SHA-1 digest of the given ip
       * @param ip
       * @return
       * @throws java.security.NoSuchAlgorithmException
       */
      public static String getHashedValue(final String ip) throws NoSuchAlgorithmException {
            Base64.Encoder b64enc = null;
        // Each call obtains its own digest instance, so no state carries over between calls.
        MessageDigest m_md = MessageDigest.getInstance("SHA1");

        b64enc = Base64.getEncoder();
        // getBytes uses the platform default charset, and the 20-byte SHA-1 digest always encodes
        // to 28 Base64 characters.
        final String hashed_ip = b64enc.encodeToString(m_md.digest(ip.getBytes()));
        return hashed_ip;
      }
    
}
