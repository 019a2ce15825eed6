/*
 * Inserts form rows with plain SQL, then reads them back through Form.getById, getByOrganization
 * and getByPageId, and saves edits through update. The questions and defaults columns hold JSON,
 * and they must come back as question and answer objects. Each test takes System.nanoTime() as its
 * organization id, so rows left by earlier runs do not change the counts.
 */
package cc.veltaza.forms.model;

import static cc.veltaza.forms.Forms.question;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cc.veltaza.forms.model.questions.QuestionType;
import cc.veltaza.foundation.integrations.DatabaseUtil;

import java.util.List;

import org.junit.jupiter.api.Test;

// Runs against the PostgreSQL database that .ci/setup-db makes
class FormDatabaseTest {

   /**
    * Three options: one with a value, one with only a padded label, and one whose label is blank.
    * The mapper test depends on all three.
    */
   static final String QUESTIONS = "[{\"code\":\"meal\",\"label\":\"Meal\",\"type\":\"STRING\",\"options\":"
         + "[{\"value\":\"fish\",\"label\":\"Fish\"},{\"label\":\" Veggie \"},{\"label\":\" \"}]}]";

   /**
    * Returns the generated id. Every row gets defaults that answer meal with "fish".
    */
   static long insertForm(long organizationId, String name) {
      return DatabaseUtil.get(h -> h.createUpdate("insert into form (organization_id, name, allow_recurring, questions, defaults)"
            + " values (:organizationId, :name, true, cast(:questions as json), '{\"meal\":{\"answerString\":\"fish\"}}')")
            .bind("organizationId", organizationId)
            .bind("name", name)
            .bind("questions", QUESTIONS)
            .executeAndReturnGeneratedKeys("id")
            .mapTo(Long.class)
            .one());
   }

   @Test
   void loadsFormsByIdOrganizationAndPage() {
      long organizationId = System.nanoTime();
      long formId = insertForm(organizationId, "Gala");
      insertForm(organizationId, "Auction");
      long pageId = DatabaseUtil.get(h -> h.createUpdate("insert into page (form_id) values (:formId)")
            .bind("formId", formId).executeAndReturnGeneratedKeys("id").mapTo(Long.class).one());

      Form form = Form.getById(formId);
      assertEquals(formId, form.id);
      assertEquals("Gala", form.name);
      // The organization id comes back as a key in text form.
      assertEquals(String.valueOf(organizationId), form.organizationKey);
      // The insert sets no merchant account, so the key is null.
      assertNull(form.merchantAccountKey);
      assertTrue(form.allowRecurring);
      assertEquals("fish", form.defaults.get("meal").answerString);
      assertEquals(QuestionType.STRING, form.questions.get(0).type);
      // Only the two forms inserted above share this fresh organization id.
      assertEquals(2, Form.getByOrganization(organizationId).size());
      assertEquals(formId, Form.getByPageId(pageId).id);
   }

   @Test
   void mapperGivesAnOptionWithoutValueItsLabelAndDropsOneWithNeither() {
      List<FormQuestion.Option> options = Form.getById(insertForm(System.nanoTime(), "Gala")).questions.get(0).options;
      assertEquals(2, options.size());
      // The first option keeps its value, the padded label becomes the trimmed value "Veggie", and
      // the blank option is dropped, leaving 2 of 3.
      assertEquals("fish", options.get(0).value);
      assertEquals("Veggie", options.get(1).value);
   }

   @Test
   void updateSavesAForm() {
      Form form = Form.getById(insertForm(System.nanoTime(), "Gala"));
      form.name = "Spring Gala";
      form.allowRecurring = false;
      form.merchantAccountKey = "42";
      form.questions.add(question("vip", "VIP", QuestionType.YES_NO));
      // update needs an open handle, so it runs inside DatabaseUtil.get, and the lambda returns
      // null to satisfy get.
      DatabaseUtil.get(h -> {
         form.update(h);
         return null;
      });

      Form saved = Form.getById(form.id);
      assertEquals("Spring Gala", saved.name);
      assertFalse(saved.allowRecurring);
      assertEquals("42", saved.merchantAccountKey);
      // Fields that were not edited, the organization and the defaults, must survive the save
      // unchanged.
      assertEquals(form.organizationKey, saved.organizationKey);
      assertEquals(2, saved.questions.size());
      assertEquals(QuestionType.YES_NO, saved.questions.get(1).type);
      assertEquals("fish", saved.defaults.get("meal").answerString);
   }
}
