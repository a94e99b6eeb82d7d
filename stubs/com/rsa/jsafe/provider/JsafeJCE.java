/*
 * Stand-in for the "JsafeJCE" provider of the commercial Java crypto toolkit, which cannot be had.
 * It offers the three services the project asks it for (AES/CBC/PKCS5Padding ciphers, an AES
 * secret-key factory and the FIPS186PRNG SecureRandom) and hands the work on to the JDK's own
 * providers.
 */
package com.rsa.jsafe.provider;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * A JCE provider named "JsafeJCE" over the JDK's providers.
 */
public final class JsafeJCE extends Provider {

    private static final long serialVersionUID = 1L;

    /** The provider name the project looks for. */
    public static final String NAME = "JsafeJCE";

    private static final String AES = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String DELEGATE_RANDOM = "SHA1PRNG";

    public JsafeJCE() {
        super(NAME, 1.0, "JsafeJCE stand-in over the JDK providers (AES/CBC/PKCS5Padding, AES keys, FIPS186PRNG)");
        // Only these three services are registered in this stub, and their work is handed on to
        // other installed JDK providers; the toolkit's own provider offers many more algorithms
        // and does the cryptography itself.
        put("Cipher." + TRANSFORMATION, AesCbcCipher.class.getName());
        put("SecretKeyFactory." + AES, AesKeyFactory.class.getName());
        put("SecureRandom.FIPS186PRNG", Fips186Random.class.getName());
    }

    /**
     * The first installed provider, other than this one, that offers the service.
     */
    static Provider delegate(String type, String algorithm) throws NoSuchAlgorithmException {
        for (Provider p : Security.getProviders()) {
            if (!NAME.equals(p.getName()) && p.getService(type, algorithm) != null) {
                return p;
            }
        }
        throw new NoSuchAlgorithmException("no JDK provider offers " + type + "." + algorithm);
    }

    /**
     * AES/CBC/PKCS5Padding, done by the JDK's AES cipher.
     */
    public static final class AesCbcCipher extends CipherSpi {
        private final Cipher cipher;

        public AesCbcCipher() throws GeneralSecurityException {
            cipher = Cipher.getInstance(TRANSFORMATION, delegate("Cipher", AES));
        }

        @Override
        protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
            if (!"CBC".equalsIgnoreCase(mode)) {
                throw new NoSuchAlgorithmException("unsupported mode " + mode);
            }
        }

        @Override
        protected void engineSetPadding(String padding) throws NoSuchPaddingException {
            if (!"PKCS5Padding".equalsIgnoreCase(padding)) {
                throw new NoSuchPaddingException("unsupported padding " + padding);
            }
        }

        @Override
        protected int engineGetBlockSize() {
            return cipher.getBlockSize();
        }

        @Override
        protected int engineGetOutputSize(int inputLen) {
            return cipher.getOutputSize(inputLen);
        }

        @Override
        protected byte[] engineGetIV() {
            return cipher.getIV();
        }

        @Override
        protected AlgorithmParameters engineGetParameters() {
            return cipher.getParameters();
        }

        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            cipher.init(opmode, key, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            cipher.init(opmode, key, params, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            cipher.init(opmode, key, params, random);
        }

        @Override
        protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
            return cipher.update(input, inputOffset, inputLen);
        }

        @Override
        protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws ShortBufferException {
            return cipher.update(input, inputOffset, inputLen, output, outputOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
                throws IllegalBlockSizeException, BadPaddingException {
            return cipher.doFinal(input, inputOffset, inputLen);
        }

        @Override
        protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            return cipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
        }
    }

    /**
     * Turns raw AES key bytes (16, 24 or 32 of them) into AES secret keys.
     */
    public static final class AesKeyFactory extends SecretKeyFactorySpi {

        private static SecretKey aesKey(byte[] raw) throws InvalidKeySpecException {
            if (raw == null || (raw.length != 16 && raw.length != 24 && raw.length != 32)) {
                throw new InvalidKeySpecException("an AES key takes 16, 24 or 32 bytes");
            }
            return new SecretKeySpec(raw, AES);
        }

        @Override
        protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
            if (!(keySpec instanceof SecretKeySpec) || !AES.equalsIgnoreCase(((SecretKeySpec) keySpec).getAlgorithm())) {
                throw new InvalidKeySpecException("an AES SecretKeySpec is needed");
            }
            return aesKey(((SecretKeySpec) keySpec).getEncoded());
        }

        @Override
        protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException {
            if (keySpec == null || !keySpec.isAssignableFrom(SecretKeySpec.class)) {
                throw new InvalidKeySpecException("only SecretKeySpec is offered");
            }
            return (KeySpec) aesKey(key.getEncoded());
        }

        @Override
        protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
            if (key == null || !AES.equalsIgnoreCase(key.getAlgorithm())) {
                throw new InvalidKeyException("not an AES key");
            }
            try {
                return aesKey(key.getEncoded());
            } catch (InvalidKeySpecException e) {
                throw new InvalidKeyException(e.getMessage());
            }
        }
    }

    /**
     * The FIPS186PRNG random: a seedable SHA1PRNG of the JDK. Seeded before its first use, it
     * gives the sequence its seeds determine.
     */
    public static final class Fips186Random extends SecureRandomSpi {
        private static final long serialVersionUID = 1L;
        private final SecureRandom random;

        public Fips186Random() throws NoSuchAlgorithmException {
            // In this stub the bytes come from the JDK's SHA1PRNG, so a given seed yields that
            // generator's sequence, not the one the toolkit's own FIPS 186 generator would give
            // for the same seed.
            random = SecureRandom.getInstance(DELEGATE_RANDOM, delegate("SecureRandom", DELEGATE_RANDOM));
        }

        @Override
        protected void engineSetSeed(byte[] seed) {
            random.setSeed(seed);
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            random.nextBytes(bytes);
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            return random.generateSeed(numBytes);
        }
    }
}
