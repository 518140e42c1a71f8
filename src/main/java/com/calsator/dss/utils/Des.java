package com.calsator.dss.utils;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The three-key DES encoding that the platform's web login expects for a password (the encoding
 * of the web login page's script function strEnc).
 * <p>
 * Text is cut into blocks of 4 characters (the last one padded with '\0'); the 4 characters, 16
 * bits each, big-endian, make one 64-bit block. Each key is cut the same way into 64-bit key
 * blocks. Every data block is DES-encrypted (ECB, no padding) with each block of the first key in
 * turn, then each block of the second key, then of the third (a null or empty key is skipped). The
 * result is the blocks as upper-case hex, 16 digits a block, concatenated.
 */
public class Des {

    private static final Des INSTANCE = new Des();

    private Des() {
    }

    public static Des getDESInstance() {
        return INSTANCE;
    }

    /**
     * Encodes data with the three keys; null or empty data gives "".
     *
     * @throws IllegalStateException when the platform offers no DES cipher
     */
    public String strEnc(String data, String firstKey, String secondKey, String thirdKey) {
        if (data == null || data.isEmpty()) {
            return "";
        }
        List<byte[]> keys = new ArrayList<>();
        for (String key : new String[]{firstKey, secondKey, thirdKey}) {
            if (key != null && !key.isEmpty()) {
                keys.addAll(blocks(key));
            }
        }
        try {
            List<Cipher> ciphers = new ArrayList<>();
            for (byte[] key : keys) {
                Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
                ciphers.add(cipher);
            }
            StringBuilder hex = new StringBuilder();
            for (byte[] block : blocks(data)) {
                for (Cipher cipher : ciphers) {
                    block = cipher.doFinal(block);
                }
                appendHex(hex, block);
            }
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException("DES not available", e);
        }
    }

    /** The text as 64-bit blocks: 4 characters a block, 16 bits each, big-endian, '\0'-padded. */
    private static List<byte[]> blocks(String text) {
        List<byte[]> blocks = new ArrayList<>();
        for (int start = 0; start < text.length(); start += 4) {
            byte[] block = new byte[8];
            for (int i = 0; i < 4 && start + i < text.length(); i++) {
                char c = text.charAt(start + i);
                block[2 * i] = (byte) (c >>> 8);
                block[2 * i + 1] = (byte) c;
            }
            blocks.add(block);
        }
        return blocks;
    }

    private static void appendHex(StringBuilder hex, byte[] bytes) {
        final String digits = "0123456789ABCDEF";
        for (byte b : bytes) {
            hex.append(digits.charAt((b >>> 4) & 0xF)).append(digits.charAt(b & 0xF));
        }
    }
}
