package cc.veltaza.foundation.util;

public class KeyUtil {

   // The key of a row is its id as text, as DatabaseUtil.getKey writes it
   public static Long toId(String key) {
      return key == null ? null : Long.valueOf(key);
   }
}
