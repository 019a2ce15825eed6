/*
 * Wraps a shared Jdbi instance and reads typed values out of JDBC result sets. get runs a function
 * on a handle that Jdbi opens and closes around the call. The column readers pass through read,
 * which turns checked SQL and JSON errors into IllegalStateException. List and Map arguments are
 * bound as JSON text, and getJson reads such columns back with the mapper JsonUtil uses.
 */
package cc.veltaza.foundation.integrations;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.jdbi.v3.core.Handle;
import org.jdbi.v3.core.Jdbi;
import org.jdbi.v3.core.argument.ArgumentFactory;

public class DatabaseUtil {

   // The settings veltaza.db.url, veltaza.db.user and veltaza.db.password (system properties) point at the database;
   // stringtype=unspecified lets a json column take the JSON text that a List or Map is bound as
   static final Jdbi jdbi = Jdbi.create(
         System.getProperty("veltaza.db.url", "jdbc:postgresql://localhost:5432/veltaza?stringtype=unspecified"),
         System.getProperty("veltaza.db.user", "veltaza"),
         System.getProperty("veltaza.db.password", "veltaza"))
         .registerArgument((ArgumentFactory) (type, value, config) -> value instanceof List || value instanceof Map
               ? Optional.of((position, statement, context) -> statement.setString(position, JsonUtil.toJson(value)))
               : Optional.empty());

   /**
    * The handle is closed once the function returns, so result sets must be consumed inside the
    * function.
    */
   public static <T> T get(Function<Handle, T> function) {
      return jdbi.withHandle(function::apply);
   }

   interface Column<T> {

      T read() throws SQLException, IOException;
   }

   static <T> T read(Column<T> column) {
      try {
         return column.read();
      } catch (SQLException | IOException e) {
         throw new IllegalStateException(e);
      }
   }

   // A key is the row id as text; KeyUtil.toId reads it back
   public static String getKey(ResultSet rs, String column) {
      // getObject checks for SQL NULL first, since getLong alone would give 0 for it; an id of 42
      // becomes "42".
      return read(() -> rs.getObject(column) == null ? null : String.valueOf(rs.getLong(column)));
   }

   public static String getString(ResultSet rs, String column) {
      return read(() -> rs.getString(column));
   }

   public static boolean getBoolean(ResultSet rs, String column, boolean defaultValue) {
      // Without this null check a NULL column would read as false rather than defaultValue.
      return read(() -> rs.getObject(column) == null ? defaultValue : rs.getBoolean(column));
   }

   public static <T> T getJson(ResultSet rs, String column, TypeReference<T> type) {
      String json = getString(rs, column);
      return json == null ? null : read(() -> JsonUtil.mapper.readValue(json, type));
   }

   public static <T> T getJson(ResultSet rs, String column, Class<?> collectionType, Class<?> elementType) {
      String json = getString(rs, column);
      // For example, List.class and String.class build List<String>, so elements are read as
      // strings rather than as raw maps.
      return json == null ? null : read(() -> JsonUtil.mapper.readValue(json,
            JsonUtil.mapper.getTypeFactory().constructParametricType(collectionType, elementType)));
   }
}
