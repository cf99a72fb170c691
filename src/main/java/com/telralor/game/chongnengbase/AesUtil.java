/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, and carries the
 * ciphertext as Base64 text. Both directions build the key with makeKey and use the same
 * zero-filled 16-byte IV, so text from encrypt decrypts only with the same key string. Null or
 * empty input and every caught exception give an empty string instead of throwing.
 */
package com.telralor.game.chongnengbase;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** 用于AES加密，解密的工具类*/

public class AesUtil {


    /**
     * 进行AES加密
     * @param keystr    key的字符串
     * @param plainText 需要加密的字符串
     * @return 密文
     */
    public static String encrypt(String keystr, String plainText)  {
        // Null or empty input returns before any key or cipher work, so the caller gets the same
        // result as for a failure.
        if (plainText == null || plainText.length() == 0) {
            return "";
        }
        try{
            SecretKeySpec key = makeKey(keystr);
            byte[] clearText = plainText.getBytes("UTF8");

            // The IV is 16 bytes because that is the AES block size, and decrypt must build it the
            // same way or the first block comes out wrong.
            final byte[] iv = new byte[16];
            Arrays.fill(iv, (byte) 0x00);
            IvParameterSpec ivps = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, ivps);

            // PKCS7 always adds padding: "hello" (5 bytes) pads to 16 bytes, which gives 24 Base64
            // chars, while a 16-byte text gains a whole extra block, so 32 bytes give 44 chars.
            byte[] cipherText = cipher.doFinal(clearText);
            // NO_WRAP keeps the Base64 on one line, and the DEFAULT decoder in decrypt reads it
            // back unchanged.
            return Base64.encodeToString(cipherText, Base64.NO_WRAP);
        }catch (InvalidKeyException e) {
            e.printStackTrace();
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }catch (BadPaddingException e) {
            e.printStackTrace();
        }catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 进行Aes解密
     * @param keyStr    key的字符串
     * @param plainText 需要解密的字符串
     * @return 明文
     */
    public static String decrypt(String keyStr, String plainText)  {
        if (plainText == null || plainText.length() == 0) {
            return "";
        }
        try{
            SecretKeySpec key = makeKey(keyStr);
            final byte[] iv = new byte[16];
            Arrays.fill(iv, (byte) 0x00);
            IvParameterSpec ivps = new IvParameterSpec(iv);

            // Text that is not valid Base64 makes decode throw IllegalArgumentException, which
            // only decrypt catches.
            byte[] cipherText = Base64.decode(plainText, Base64.DEFAULT);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, ivps);

            // A different key string usually fails here as a BadPaddingException and so returns ""
            // instead of garbage.
            byte[] decryptedText = cipher.doFinal(cipherText);
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android
            // and so matches the UTF-8 encoding in encrypt.
            return new String(decryptedText);
        }catch (InvalidKeyException e) {
            e.printStackTrace();
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }catch (BadPaddingException e) {
            e.printStackTrace();
        }catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 生成加密的Key
     * @param keyStr key的密钥
     * @return  生成的Key
     * @throws UnsupportedEncodingException
     */
    private static SecretKeySpec makeKey(String keyStr) throws UnsupportedEncodingException {
        // The key buffer is 32 bytes, so every key is AES-256: "abc" fills bytes 0 to 2 and leaves
        // 29 zero bytes, while a 40-byte string keeps only its first 32 bytes. A null keyStr
        // throws NullPointerException, which neither caller catches.
        byte[] rawKey = new byte[32];
        Arrays.fill(rawKey, (byte) 0x00);
        byte[] keyStrBytes = keyStr.getBytes("UTF-8");
        System.arraycopy(keyStrBytes, 0, rawKey, 0, keyStrBytes.length < rawKey.length ? keyStrBytes.length : rawKey.length);
        return new SecretKeySpec(rawKey, "AES");
    }
}
