/*
 * Validates and reads answers to email address questions. get yields the trimmed answer text only
 * for a whole answer (no parts) whose type is EMAIL_ADDRESS, otherwise null. getTypeSpecificError
 * and toString both build on get, and toString turns that null into an empty string.
 */
package cc.veltaza.forms.model.questions;

import cc.veltaza.forms.model.Answer;
import cc.veltaza.forms.model.FormQuestion;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;

public class EmailAddressQuestionMethods extends BaseQuestionMethods<String> {

    @Override
    public String getTypeSpecificError(FormQuestion question) {
        return null;
    }

    @Override
    public String getTypeSpecificError(FormQuestion question, Answer answer) {
        if ((answer.parts != null) && !answer.parts.isEmpty()) {
            return "'" + StringUtils.trimToEmpty(question.label) + "' should not be answered in parts";
        }

        String string = this.get(answer);

        // A blank answer, or one of another question type, reads as null and passes this check, so
        // emptiness is left to other checks.
        if ((string != null) && !EmailValidator.getInstance().isValid(string)) {
            return "'" + StringUtils.trimToEmpty(question.label) + "' is not a valid email address";
        }

        return null;
    }

    @Override
    public String toString(FormQuestion question, Answer answer) {
        return StringUtils.trimToEmpty(this.get(answer));
    }

    @Override
    public String get(Answer answer) {
        if ((answer == null) || ((answer.parts != null) && !answer.parts.isEmpty())) {
            return null;
        }

        if (!QuestionType.EMAIL_ADDRESS.equals(answer.questionType)) {
            return null;
        }

        return StringUtils.trimToNull(answer.answerString);
    }

}
