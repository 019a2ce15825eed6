/*
 * Validates and reads answers to name questions, using Name as the value type. Question checks
 * reject options and 'other rules', and answer checks allow only FIRST_NAME and LAST_NAME parts.
 * get builds a Name in one of two ways: it splits a plain string answer at its first space, or it
 * reads the trimmed parts. isAnswered and toString both go through get, so a blank name counts as
 * unanswered and prints as an empty string.
 */
package cc.veltaza.forms.model.questions;

import cc.veltaza.forms.model.Answer;
import cc.veltaza.forms.model.FormQuestion;
import cc.veltaza.forms.model.Name;

import org.apache.commons.lang3.StringUtils;

public class NameQuestionMethods extends BaseQuestionMethods<Name> {

    @Override
    public String getTypeSpecificError(FormQuestion question) {
        // An empty options list passes; only a non-empty one is an error.
        if (question.options != null && !question.options.isEmpty()) {
            return "'" + StringUtils.trimToEmpty(question.label) + "' should not contain any options";
        }

        if (question.otherRules != null) {
            return "'" + StringUtils.trimToEmpty(question.label) + "' should not contain 'other rules'";
        }

        return null;
    }

    @Override
    public String getTypeSpecificError(FormQuestion question, Answer answer) {
        if (answer.parts == null) {
            return null;
        }

        // Any key other than the two name parts fails. With several unexpected keys, the one
        // reported depends on the map's iteration order.
        for (String key : answer.parts.keySet()) {
            switch (key) {
                case "FIRST_NAME":
                case "LAST_NAME":
                    break;
                default:
                    return "'" + question.label + "' contains unexpected answer part '" + key + "'";
            }
        }

        return null;
    }

    @Override
    public boolean isAnswered(FormQuestion question, Answer answer) {
        return (this.get(answer) != null);
    }

    @Override
    public String toString(FormQuestion question, Answer answer) {
        Name name = this.get(answer);

        return (name == null) ? "" : name.toString();
    }

    @Override
    public Name get(Answer answer) {
        if (answer == null) {
            return null;
        }

        Name name = new Name();

        // For example, "Ada King Lovelace" gives first "Ada" and last "King Lovelace", while a
        // blank string returns null rather than an empty Name.
        if (QuestionType.STRING.equals(answer.questionType)) {
            name.first = (StringUtils.isBlank(answer.answerString)) ? null : StringUtils.substringBefore(answer.answerString, " ");
            name.last = (StringUtils.isBlank(answer.answerString)) ? null : StringUtils.substringAfter(answer.answerString, " ");

            return (StringUtils.isBlank(answer.answerString)) ? null : name;
        }

        // Parts are only read for answers that are not of the STRING type.
        if (answer.parts == null) {
            return null;
        }

        if (answer.parts.get("FIRST_NAME") != null) {
            name.first = StringUtils.trimToNull(answer.parts.get("FIRST_NAME").answerString);
        }

        if (answer.parts.get("LAST_NAME") != null) {
            name.last = StringUtils.trimToNull(answer.parts.get("LAST_NAME").answerString);
        }

        // Null is returned when the Name's string form is blank, so parts that are missing or all
        // blank read as no answer.
        if (StringUtils.isBlank(name.toString())) {
            return null;
        }

        return name;
    }

}
