/*
 * Checks Answer.get for each question type, then the text and fair market value that each type's
 * methods give. The text and fmv helpers route every call through question.type.methods, so these
 * tests cover the type chosen on the question. None of these questions go through FormUtil.check,
 * so option values are set by hand where a test needs them.
 */
package cc.veltaza.forms.model;

import static cc.veltaza.forms.Forms.answer;
import static cc.veltaza.forms.Forms.option;
import static cc.veltaza.forms.Forms.question;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cc.veltaza.forms.model.questions.QuestionType;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AnswerTest {

   static String text(FormQuestion question, Answer answer) {
      return question.type.methods.toString(question, answer);
   }

   static long fmv(FormQuestion question, Answer answer) {
      return question.type.methods.getFMV(question, answer);
   }

   /**
    * Option values are lowercased by hand here, so the part key "wine" matches an option. The
    * "other" value lets a write-in part be shown under the Other label.
    */
   static FormQuestion extras() {
      FormQuestion extras = question("extras", "Extras", QuestionType.PICK_MANY);
      extras.options = List.of(option("Wine", null), option("Cake", null));
      extras.options.forEach(option -> option.value = option.label.toLowerCase());
      extras.otherRules = new FormQuestion.OtherRules();
      extras.otherRules.label = "Other";
      extras.otherRules.value = "other";
      return extras;
   }

   @Test
   void readsEachTypesValue() {
      // String answers come back trimmed. QUANTITY, AMOUNT and NUMBER come back as Long and
      // DECIMAL as Double.
      assertEquals("Fish", answer(QuestionType.STRING, " Fish ").get());
      assertEquals(3L, (Long) answer(QuestionType.QUANTITY, "3").get());
      assertEquals(2500L, (Long) answer(QuestionType.AMOUNT, "2500").get());
      assertEquals(7L, (Long) answer(QuestionType.NUMBER, "7").get());
      assertEquals(1.5, (Double) answer(QuestionType.DECIMAL, "1.5").get());
      assertEquals("ada@example.org", answer(QuestionType.EMAIL_ADDRESS, " ada@example.org ").get());
      // An address or name answer is built from its parts, and each part's text is trimmed as
      // well.
      assertEquals("London", ((Address) answer(QuestionType.MAILING_ADDRESS, null, "CITY", " London ").get()).city);
      assertEquals("Lovelace", ((Name) answer(QuestionType.NAME, null, "LAST_NAME", "Lovelace").get()).last);
      // For PICK_MANY, get gives a map from part key to part text.
      assertEquals(Map.of("other", "Duck"), answer(QuestionType.PICK_MANY, null, "other", "Duck").get());
      assertEquals(false, answer(QuestionType.YES_NO, "false").get());
      // Dates are read as yyyy-MM-dd. A leap day parses, and Calendar months count from zero,
      // hence the FEBRUARY constant.
      Calendar date = answer(QuestionType.DATE, "2024-02-29").get();
      assertEquals(List.of(2024, Calendar.FEBRUARY, 29),
            List.of(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)));
      // Text that does not parse for the type gives null, and so does an answer with no type.
      assertNull(answer(QuestionType.NUMBER, "seven").get());
      assertNull(answer(QuestionType.DECIMAL, "1.2.3").get());
      assertNull(answer(null, "7").get());
   }

   @Test
   void showsAnswersAsText() {
      // A part that matches an option shows that option's label. The write-in part shows as
      // "Other: Duck", taken from the otherRules label.
      assertEquals("Wine, Other: Duck",
            text(extras(), answer(QuestionType.PICK_MANY, null, "wine", "wine", "other", "Duck")));
      assertEquals("2024-02-29", text(question("d", "D", QuestionType.DATE), answer(QuestionType.DATE, "2024-02-29")));
      assertEquals("FALSE", text(question("v", "V", QuestionType.YES_NO), answer(QuestionType.YES_NO, "false")));
      assertEquals("Ada", text(question("n", "N", QuestionType.NAME), answer(QuestionType.NAME, null, "FIRST_NAME", "Ada")));
      // With country code "us", toString ends at the city line. Once the code is CA,
      // toCompactString joins the street lines with a comma and puts the country on a third line.
      Address address = answer(QuestionType.MAILING_ADDRESS, null, "LINE_1", "1 Main St", "LINE_2", "Apt 2", "CITY", "Springfield",
            "STATE", "IL", "ZIP", "62701", "COUNTRY_CODE", "us").get();
      assertEquals("1 Main St\nApt 2\nSpringfield, IL 62701", address.toString());
      address.countryCode = "CA";
      assertEquals("1 Main St, Apt 2\nSpringfield, IL 62701\nCA", address.toCompactString());
      Name name = new Name();
      name.last = "Lovelace";
      assertEquals("Lovelace", name.toString());
   }

   @Test
   void givesTheFairMarketValue() {
      FormQuestion tickets = question("tickets", "Tickets", QuestionType.QUANTITY);
      tickets.fairMarketValueCents = 4000L;
      // The question's fair market value is per unit, so 3 × 4000 = 12000.
      assertEquals(12000L, fmv(tickets, answer(QuestionType.QUANTITY, "3")));
      FormQuestion meal = question("meal", "Meal", QuestionType.STRING);
      meal.options = List.of(option("Fish", null));
      meal.options.get(0).value = "Fish";
      meal.options.get(0).fairMarketValueCents = 2500L;
      // An answer that matches an option's value takes that option's fair market value of 2500.
      assertEquals(2500L, fmv(meal, answer(QuestionType.STRING, "Fish")));
      FormQuestion vip = question("vip", "VIP", QuestionType.YES_NO);
      // With checkboxes, a true answer carries the question's 1000 and a false answer carries
      // nothing.
      vip.optionsDisplay = FormQuestion.OptionsDisplay.CHECKBOXES;
      vip.fairMarketValueCents = 1000L;
      assertEquals(1000L, fmv(vip, answer(QuestionType.YES_NO, "true")));
      assertEquals(0L, fmv(vip, answer(QuestionType.YES_NO, "false")));
   }
}
