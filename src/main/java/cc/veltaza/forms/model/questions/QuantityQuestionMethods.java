/*
 * Prices and values quantity answers by multiplying the number read through NumberQuestionMethods
 * by the question's per-unit cents.
 */
package cc.veltaza.forms.model.questions;

import cc.veltaza.forms.model.Answer;
import cc.veltaza.forms.model.FormQuestion;

public class QuantityQuestionMethods extends NumberQuestionMethods {

    @Override
    public long price(FormQuestion question, Answer answer) {
        Long value = this.get(answer);

        if (value == null) {
            return 0;
        }

        if (question.priceCents == null) {
            return 0;
        }

        // Three units at 250 cents each give 750. A missing answer or a missing unit price gives
        // 0.
        return question.priceCents * value;
    }

    @Override
    public long getFMV(FormQuestion question, Answer answer) {
        Long value = this.get(answer);

        if (value == null) {
            return 0;
        }

        if (question.fairMarketValueCents == null) {
            return 0;
        }

        // Fair market value follows the same rule using fairMarketValueCents per unit.
        return question.fairMarketValueCents * value;
    }

}
