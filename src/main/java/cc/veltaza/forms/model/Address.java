/*
 * Holds a postal address as six free-text fields and renders it in two layouts: a multi-line
 * label, and a compact form that joins the two street lines. Both renderers skip blank fields,
 * trim what they print, and show the country only when it is something other than "US". isSet
 * reports whether any field has content.
 */
package cc.veltaza.forms.model;

import cc.veltaza.foundation.model.Pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.apache.commons.lang3.StringUtils;

public class Address extends Pojo {

   public String line1;
   public String line2;
   public String city;
   public String state;
   public String zip;
   public String countryCode;

   @Override
   public String toString() {
      // Builds one line per street field, then puts city, state and zip on one line. For example,
      // line1 "1 Main St", city "Springfield", state "IL" and zip "62701" give "1 Main
      // St\nSpringfield, IL 62701".
      StringBuilder sb = new StringBuilder();
      if (StringUtils.isNotBlank(this.line1))
         sb.append(StringUtils.trimToEmpty(this.line1)).append("\n");
      if (StringUtils.isNotBlank(this.line2))
         sb.append(StringUtils.trimToEmpty(this.line2)).append("\n");
      if (StringUtils.isNotBlank(this.city))
         sb.append(StringUtils.trimToEmpty(this.city)).append(", ");
      if (StringUtils.isNotBlank(this.state))
         sb.append(StringUtils.trimToEmpty(this.state)).append(" ");
      if (StringUtils.isNotBlank(this.zip))
         sb.append(StringUtils.trimToEmpty(this.zip));
      if (StringUtils.isNotBlank(this.countryCode) && !"US".equals(this.countryCode))
         sb.append("\n").append(StringUtils.trim(this.countryCode));
      return sb.toString();
   }

   public String toCompactString() {
      StringBuilder sb = new StringBuilder();
      if (StringUtils.isNotBlank(this.line1))
         sb.append(StringUtils.trimToEmpty(this.line1));
      if (StringUtils.isNotBlank(this.line2))
         sb.append(", ").append(StringUtils.trimToEmpty(this.line2));
      // The newline after the street part is added only when a street line was written, so an
      // address with no street begins directly with the city.
      if (sb.length() > 0)
         sb.append("\n");
      if (StringUtils.isNotBlank(this.city))
         sb.append(StringUtils.trimToEmpty(this.city)).append(", ");
      if (StringUtils.isNotBlank(this.state))
         sb.append(StringUtils.trimToEmpty(this.state)).append(" ");
      if (StringUtils.isNotBlank(this.zip))
         sb.append(StringUtils.trimToEmpty(this.zip));
      if (StringUtils.isNotBlank(this.countryCode) && !"US".equals(this.countryCode))
         sb.append("\n").append(StringUtils.trim(this.countryCode));
      return sb.toString();
   }

   /**
    * Excluded from JSON so that Jackson does not serialize it as a "set" property.
    */
   @JsonIgnore
   public boolean isSet() {
      return StringUtils.isNotBlank(line1) || StringUtils.isNotBlank(line2) || StringUtils.isNotBlank(city)
            || StringUtils.isNotBlank(state) || StringUtils.isNotBlank(zip) || StringUtils.isNotBlank(countryCode);
   }
}
