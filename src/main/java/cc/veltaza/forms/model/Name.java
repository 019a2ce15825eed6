/*
 * Holds a first and last name, printed as one string joined by a space.
 */
package cc.veltaza.forms.model;

import cc.veltaza.foundation.model.Pojo;

import org.apache.commons.lang3.StringUtils;

public class Name extends Pojo {

   public String first;
   public String last;

   @Override
   public String toString() {
      String name = StringUtils.defaultString(first) + " " + StringUtils.defaultString(last);
      // Trimming drops the extra space when either part is null.
      return StringUtils.trimToEmpty(name);
   }
}
