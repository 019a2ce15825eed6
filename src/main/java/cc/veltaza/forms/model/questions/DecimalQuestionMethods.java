/*
 * Validates and reads number answers for form questions, parsing the answer text as a Double once
 * it passes a simple digit check. A question's validationRule holds an optional 'min..max' range.
 * The question-level check makes sure each side is such a number, and the answer-level check
 * rejects values outside it.
 */
package cc.veltaza.forms.model.questions;

import cc.veltaza.forms.model.Answer;
import cc.veltaza.forms.model.FormQuestion;

import java.text.NumberFormat;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class DecimalQuestionMethods extends BaseQuestionMethods<Double> {

   @Override
   public String getTypeSpecificError(FormQuestion question) {
      if (StringUtils.isNotBlank(question.validationRule)) {
         if (!StringUtils.contains(question.validationRule, ".."))
            return "'" + StringUtils.trimToEmpty(question.label)
                  + "' validation should use numbers separated by '..'";
         String minimum = StringUtils.substringBefore(question.validationRule, "..");
         String maximum = StringUtils.substringAfter(question.validationRule, "..");
         if (StringUtils.isNotBlank(minimum) && (!isValid(minimum)))
            return "'" + StringUtils.trimToEmpty(question.label) + "' validation contains an invalid 'minimum' number";
         if (StringUtils.isNotBlank(maximum) && (!isValid(maximum)))
            return "'" + StringUtils.trimToEmpty(question.label) + "' validation contains an invalid 'maximum' number";
      }
      return null;
   }

   @Override
   public String getTypeSpecificError(FormQuestion question, Answer answer) {
      if (answer.parts != null && !answer.parts.isEmpty())
         return "'" + StringUtils.trimToEmpty(question.label) + "' should not be answered in parts";
      Double value = get(answer);
      if (value == null)
         return null;
      if (StringUtils.isNotBlank(question.validationRule)) {
         // trimToNull turns a blank side into null, and createDouble passes that through as null,
         // which leaves that side open.
         Double minimum = NumberUtils
               .createDouble(StringUtils.trimToNull(StringUtils.substringBefore(question.validationRule, "..")));
         Double maximum = NumberUtils
               .createDouble(StringUtils.trimToNull(StringUtils.substringAfter(question.validationRule, "..")));
         // The comparisons are strict, so a value equal to a bound is accepted.
         if (minimum != null && value < minimum)
            return "'" + toString(question, answer) + "' is too low for '" + StringUtils.trimToEmpty(question.label)
                  + "'";
         if (maximum != null && value > maximum)
            return "'" + toString(question, answer) + "' is too high for '" + StringUtils.trimToEmpty(question.label)
                  + "'";
      }
      return null;
   }

   @Override
   public boolean isAnswered(FormQuestion question, Answer answer) {
      return get(answer) != null;
   }

   @Override
   public String toString(FormQuestion question, Answer answer) {
      Double value = get(answer);
      if (value == null)
         return "";
      // Uses the default locale's grouping and at most three fraction digits, so 1234.5678 may
      // print as 1,234.568.
      return NumberFormat.getNumberInstance().format(value);
   }

   @Override
   public Double get(Answer answer) {
      if (answer == null || (answer.parts != null && !answer.parts.isEmpty()))
         return null;
      // Null or malformed text gives null, so such answers count as unanswered rather than as
      // errors.
      if (!isValid(answer.answerString))
         return null;
      return NumberUtils.toDouble(answer.answerString);
   }

   boolean isValid(String string) {
      // Strips one leading minus and every dot, then requires the rest to be digits and allows at
      // most one dot: '-12.5' becomes '125' and passes, '1.2.3' fails the dot count, and '', '-'
      // or '+5' fail the digit check.
      return NumberUtils.isDigits(StringUtils.remove(StringUtils.removeStart(string, "-"), '.'))
            && StringUtils.countMatches(string, '.') < 2;
   }
}
