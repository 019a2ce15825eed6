/*
 * Represents a stored form with its questions and default answers, and loads it from the form
 * table by organization, by id or by page. Reads go through DatabaseUtil with the shared mapper,
 * which turns id columns into keys, parses the JSON questions and defaults, and cleans up question
 * options. The update method writes the fields back through a caller-supplied Jdbi handle and
 * converts keys back to ids.
 */
package cc.veltaza.forms.model;

import cc.veltaza.forms.model.FormQuestion.Option;
import cc.veltaza.foundation.integrations.DatabaseUtil;
import cc.veltaza.foundation.util.KeyUtil;
import cc.veltaza.platform.DbPojo;

import com.fasterxml.jackson.core.type.TypeReference;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jdbi.v3.core.Handle;

public class Form extends DbPojo {

   public String organizationKey;
   public String name;
   public String reportingCode;
   public String merchantAccountKey;
   public boolean allowRecurring;

   @Override
   public String getTableName() {
      return "form";
   }

   public List<FormQuestion> questions = new ArrayList<>();
   public Map<String, Answer> defaults = new HashMap<>();

   /**
    * Returns null, not an empty list, when no organization id is given.
    */
   public static List<Form> getByOrganization(Long organizationId) {
      if (organizationId == null)
         return null;
      return DatabaseUtil.get(h -> h
            .createQuery("select * from form where organization_id = :organizationId")
            .bind("organizationId", organizationId)
            .map(mapper)
            .list());
   }

   public static Form getById(Long formId) {
      if (formId == null)
         return null;
      return DatabaseUtil.get(h -> getById(h, formId));
   }

   /**
    * Uses the caller's handle, so it can run inside an existing transaction; the null-id check
    * lives only in the one-argument overload.
    */
   public static Form getById(Handle h, Long formId) {
      return h
            .createQuery("select * from form where id = :id")
            .bind("id", formId)
            .map(mapper)
            .first();
   }

   /**
    * Finds the form that a page points to through page.form_id.
    */
   public static Form getByPageId(Long pageId) {
      if (pageId == null)
         return null;
      return DatabaseUtil.get(h -> h
            .createQuery("select form.* from page join form on form.id = page.form_id where page.id = :id")
            .bind("id", pageId)
            .map(mapper)
            .first());
   }

   /**
    * COALESCE gives each column its own null rule. organization_id is written only while it is
    * still null, and name, questions and defaults keep their stored values when the bound value is
    * null. reporting_code, merchant_account_id and allow_recurring are always overwritten, so a
    * null there clears the column.
    */
   public void update(Handle h) {
      h.createUpdate("update form"
                      + " set organization_id = COALESCE(organization_id, :organizationId), "
                      + " name = COALESCE(:name, name), "
                      + " reporting_code = :reportingCode, "
                      + " merchant_account_id = :merchantAccountId, "
                      + " allow_recurring = :allowRecurring, "
                      + " questions = COALESCE(:questions, questions), "
                      + " defaults = COALESCE(:defaults, defaults)"
                      + " where id = :id")
            .bind("organizationId", KeyUtil.toId(organizationKey))
            .bind("name", name)
            .bind("reportingCode", reportingCode)
            .bind("merchantAccountId", KeyUtil.toId(merchantAccountKey))
            .bind("allowRecurring", allowRecurring)
            .bind("questions", questions)
            .bind("defaults", defaults)
            .bind("id", id)
            .execute();
   }

   /**
    * A single mapper instance is reused by every query in this class.
    */
   public static final Form.Mapper mapper = new Form.Mapper();

   public static class Mapper extends DbPojo.Mapper<Form> {

      @Override
      public void fill(Form item, ResultSet rs) {
         item.organizationKey = DatabaseUtil.getKey(rs, "organization_id");
         item.name = DatabaseUtil.getString(rs, "name");
         item.reportingCode = DatabaseUtil.getString(rs, "reporting_code");
         item.merchantAccountKey = DatabaseUtil.getKey(rs, "merchant_account_id");
         item.allowRecurring = DatabaseUtil.getBoolean(rs, "allow_recurring", false);
         item.defaults = DatabaseUtil.getJson(rs, "defaults", new TypeReference<Map<String, Answer>>() {
         });
         item.questions = DatabaseUtil.getJson(rs, "questions", List.class, FormQuestion.class);
         // Normalizes options: a blank value falls back to the trimmed label, and an option with
         // neither is dropped. For example, label " Gold " with an empty value becomes value
         // "Gold", while an option whose label and value are both blank is removed.
         if (item.questions != null)
            for (FormQuestion question : item.questions) {
               if (question.options != null) {
                  // Removals are collected and applied after the loop, because removing from the
                  // list while iterating over it would throw ConcurrentModificationException.
                  List<Option> toRemove = new ArrayList<>();
                  for (Option option : question.options) {
                     if (StringUtils.isBlank(option.value))
                        option.value = StringUtils.trimToNull(option.label);
                     if (option.value == null)
                        toRemove.add(option);
                  }
                  question.options.removeAll(toRemove);
               }
            }
      }
   }
}
