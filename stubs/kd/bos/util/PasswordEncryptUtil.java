// Platform stand-in: a salted password hash, 32 hex of random salt and 128 hex of SHA-512.
package kd.bos.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HexFormat;

public class PasswordEncryptUtil {

    public static String getEncryptePasswordWithSalt(String password) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        String saltHex = HexFormat.of().formatHex(salt);
        try {
            byte[] hash = MessageDigest.getInstance("SHA-512").digest((saltHex + password).getBytes(StandardCharsets.UTF_8));
            return saltHex + HexFormat.of().formatHex(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
