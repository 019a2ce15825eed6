/*
 * Converts between objects and JSON text through one ObjectMapper, which DatabaseUtil also uses.
 * Parse failures give null, while write failures are rethrown unchecked.
 */
package cc.veltaza.foundation.integrations;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UncheckedIOException;

public class JsonUtil {

   static final ObjectMapper mapper = new ObjectMapper();

   // Answers null for text that does not parse as the class
   public static <T> T fromJson(String json, Class<T> type) {
      try {
         return mapper.readValue(json, type);
      } catch (JsonProcessingException e) {
         return null;
      }
   }

   public static String toJson(Object value) {
      try {
         return mapper.writeValueAsString(value);
      } catch (JsonProcessingException e) {
         // Rethrown unchecked so that callers, such as the Jdbi argument binder, need no throws
         // clause.
         throw new UncheckedIOException(e);
      }
   }
}
