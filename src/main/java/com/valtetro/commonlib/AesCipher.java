/*
 * Encrypts strings to raw AES/CBC bytes and decrypts hex text back to bytes, using a key and IV
 * that are fixed when the object is built. Both constructors prepare the key and IV specs and one
 * Cipher, which encrypt and decrypt re-initialise on every call, so one object should not be used
 * from several threads at once. bytesToHex and hexToBytes connect the two directions: decrypt
 * expects the hex form of what encrypt returns.
 */
package com.valtetro.commonlib;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Used in order to encrypt and decrypt a String with AES/CBC/PKCS7Padding algorithm
 */
public class AesCipher {

    private IvParameterSpec iv;
    private SecretKeySpec secretKey;
    private Cipher cipher;

    public static String fallbackKey = "YOUR_FALLBACK_KEY";
    public static String defaultKey = "YOUR_DEFAULT_KEY";
    private String ivText = "YOUR_16_BYTE_IV_";
    private String keyText = "YOUR_16_BYTE_KEY";

    /**
     * Writes two lowercase hex digits per byte, with a leading zero below 0x10, e.g. {10, -1}
     * gives "0aff"; null gives null.
     */
    public static String bytesToHex(byte bytes[]) {
        String result;
        if (bytes == null)
            result = null;
        else {
            int len = bytes.length;
            result = "";
            for (int i = 0; i < len; i++) {
                if ((0xff & bytes[i]) < 0x10)
                    result +=  "0" + Integer.toHexString((0xff & bytes[i]));
                else
                    result += Integer.toHexString((0xff & bytes[i]));
            }
        }

        return result;
    }



    public AesCipher(String callingId, Boolean tokenHeader){
        super();

        // Unless tokenHeader is set, an id of 8 to 15 characters is padded to 16 with its own last
        // characters reversed, e.g. "abcdefghij" gives "abcdefghijjihgfe"; other lengths keep the
        // default IV text.
        if(!tokenHeader){
            int strLen = callingId.length();
            if(strLen < 16){
                int remaining = 16 - strLen;
                int diff = strLen - remaining;
                if(diff >= 0){
                    String temp = callingId.substring(diff);
                    String tmp2 = new StringBuffer(temp).reverse().toString();
                    ivText = callingId + tmp2;
                }
            }
        }
        iv = new IvParameterSpec(String.valueOf(ivText).getBytes());
        secretKey = new SecretKeySpec(keyText.getBytes(), "AES");

        // If the lookup fails, cipher stays null and the error surfaces later from encrypt or
        // decrypt.
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding ");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * cKey supplies the IV bytes and vKey the key bytes.
     */
    public AesCipher(String cKey, String vKey){
        super();

        keyText = vKey;
        iv = new IvParameterSpec(cKey.getBytes());
        secretKey = new SecretKeySpec(keyText.getBytes(), "AES");

        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding ");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads two hex digits per byte, so "0aff" gives {10, -1}; an odd last digit is ignored, and
     * input shorter than two characters gives null.
     */
    public static byte[] hexToBytes(String hexString) {
        byte[] result = null;
        if (hexString != null && hexString.length() >= 2) {
            int len = hexString.length() / 2;
            result = new byte[len];
            for (int i = 0; i < len; i++)
                result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
                        16).byteValue();
        }

        return result;
    }

    private static String normalize(String string) {
        return string;
    }

    /**
     * Equal texts always encrypt to equal bytes, since the key and IV never change; failures
     * inside the cipher are rethrown with an "[encrypt]" prefix.
     */
    public byte[] encrypt(String plainText) throws Exception {
        if (plainText == null || plainText.length() == 0)
            throw new Exception("Empty string");

        byte[] encrypted = null;

        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            plainText = normalize(plainText);

            encrypted = cipher.doFinal(plainText.getBytes());
        } catch (Exception e) {
            throw new Exception("[encrypt] " + e.getMessage());
        }

        return encrypted;
    }

    /**
     * Failures, including text that is not valid hex, are rethrown with a "[decrypt]" prefix.
     */
    public byte[] decrypt(String codeText) throws Exception {
        if (codeText == null || codeText.length() == 0)
            throw new Exception("Empty string");

        byte[] decrypted = null;

        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

            decrypted = cipher.doFinal(hexToBytes(codeText));
        } catch (Exception e) {
            throw new Exception("[decrypt] " + e.getMessage());
        }

        return decrypted;
    }
}
