// Platform stand-in: a reversible encoding (Base64 of the UTF-8 bytes).
package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class EncrypterFactory {

    public static Encrypter getEncrypter() {
        return new Encrypter();
    }

    public static class Encrypter {

        public String encode(String text) {
            return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
