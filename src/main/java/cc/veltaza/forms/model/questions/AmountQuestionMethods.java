/*
 * Prices an amount question at the numeric value the answer itself holds, or at zero when that
 * value is null.
 */
package cc.veltaza.forms.model.questions;

import cc.veltaza.forms.model.Answer;
import cc.veltaza.forms.model.FormQuestion;

public class AmountQuestionMethods extends NumberQuestionMethods {

   @Override
   public long price(FormQuestion question, Answer answer) {
      Long value = get(answer);
      if (value == null)
         return 0;
      return value;
   }
}
