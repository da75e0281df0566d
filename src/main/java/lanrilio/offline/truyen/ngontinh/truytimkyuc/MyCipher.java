package lanrilio.offline.truyen.ngontinh.truytimkyuc;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decodes chapter text that the story database stores encoded (chapter.s_data, s_encode 1). The data
 * is AES with PKCS5 padding, keyed by the raw bytes kept in table library.
 */
public class MyCipher {

    /**
     * Throws when the key has the wrong length, or when the data was not encoded with it.
     */
    public static byte[] decodeFile(byte[] key, byte[] fileData) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(fileData);
    }
}
