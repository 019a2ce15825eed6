package cc.veltaza.platform;

import cc.veltaza.foundation.model.Pojo;

import java.lang.reflect.ParameterizedType;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.jdbi.v3.core.mapper.RowMapper;
import org.jdbi.v3.core.statement.StatementContext;

// The base of the objects that are rows of a table
public abstract class DbPojo extends Pojo {

   public Long id;

   public abstract String getTableName();

   // Makes the row's object, sets its id and hands the rest of the row to fill()
   public abstract static class Mapper<T extends DbPojo> implements RowMapper<T> {

      @Override
      public T map(ResultSet rs, StatementContext ctx) throws SQLException {
         try {
            Class<?> type = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            T item = (T) type.getDeclaredConstructor().newInstance();
            item.id = rs.getLong("id");
            fill(item, rs);
            return item;
         } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
         }
      }

      public abstract void fill(T item, ResultSet rs);
   }
}
