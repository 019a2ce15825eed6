/*
 * Reads yes/no answers stored as a JSON boolean in answerString. Answer validation rejects parts
 * and lets a blank answer pass. It rejects text that get cannot turn into a Boolean, then requires
 * one of three display modes. Under CHECKBOXES an unchecked box means unanswered, so isAnswered
 * needs TRUE there, while other displays accept either value.
 */
package cc.veltaza.forms.model.questions;

import cc.veltaza.forms.model.Answer;
import cc.veltaza.forms.model.FormQuestion;
import cc.veltaza.foundation.integrations.JsonUtil;

import org.apache.commons.lang3.StringUtils;

public class YesNoQuestionMethods extends BaseQuestionMethods<Boolean> {

    @Override
    public String getTypeSpecificError(FormQuestion question) {
        return null;
    }

    @Override
    public String getTypeSpecificError(FormQuestion question, Answer answer) {
        if ((answer.parts != null) && !answer.parts.isEmpty()) {
            return "'" + StringUtils.trimToEmpty(question.label) + "' should not be answered in parts";
        }

        // A blank answer returns before the display check, so an unset optionsDisplay is reported
        // only once something has been entered.
        if (StringUtils.isBlank(answer.answerString)) {
            return null;
        }

        // get also returns null when questionType is not YES_NO, so such an answer gets the 'not
        // understood' message too.
        if (this.get(answer) == null) {
            return "'" + StringUtils.trimToEmpty(question.label) + "': '" + answer.answerString + "' not understood";
        }

        if (question.optionsDisplay == null) {
            return "'" + StringUtils.trimToEmpty(question.label) + "' should have optionsDisplay set";
        }

        switch (question.optionsDisplay) {
            case RADIO_BUTTONS:
            case CHECKBOXES:
            case DROPDOWN:
                break;
            default:
                return "'" + StringUtils.trimToEmpty(question.label) + "' has an invalid optionsDisplay set";
        }

        return null;
    }

    @Override
    public boolean isAnswered(FormQuestion question, Answer answer) {
        Boolean choice = this.get(answer);

        if (FormQuestion.OptionsDisplay.CHECKBOXES.equals(question.optionsDisplay)) {
            return Boolean.TRUE.equals(choice);
        }

        return (choice != null);
    }

    @Override
    public String toString(FormQuestion question, Answer answer) {
        // Anything other than TRUE, including no answer at all, prints FALSE.
        return Boolean.TRUE.equals(this.get(answer)) ? "TRUE" : "FALSE";
    }

    @Override
    public Boolean get(Answer answer) {
        if ((answer == null) || ((answer.parts != null) && !answer.parts.isEmpty())) {
            return null;
        }

        if (!QuestionType.YES_NO.equals(answer.questionType)) {
            return null;
        }

        if (StringUtils.isBlank(answer.answerString)) {
            return null;
        }

        // The text is parsed as JSON, so the literals true and false give the two Boolean values.
        return JsonUtil.fromJson(answer.answerString, Boolean.class);
    }

}
