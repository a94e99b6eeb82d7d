package com.taldania.forensic.inspectors;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import sun.misc.BASE64Encoder;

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
            BASE64Encoder b64enc = null;
        MessageDigest m_md = MessageDigest.getInstance("SHA1");

        b64enc = new BASE64Encoder();
        // Uses the platform default charset to turn the ip into bytes.
        final String hashed_ip = b64enc.encode(m_md.digest(ip.getBytes()));
        return hashed_ip;
      }
    
}
