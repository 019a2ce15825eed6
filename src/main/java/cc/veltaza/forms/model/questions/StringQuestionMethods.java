/*
 * Validates, prices and reads free-text and single-choice answers. Question validation checks the
 * option count and that any validation rule compiles as a regular expression. When options exist,
 * it also requires radio buttons or a dropdown. Answers must be one answerString, not parts; get
 * trims it and returns null for other question types, and toString and the regex check use that
 * trimmed text. Pricing uses the matched option's price, or else the other-rules price or typed
 * amount when answerString equals the other value.
 */
package cc.veltaza.forms.model.questions;

import cc.veltaza.forms.model.Answer;
import cc.veltaza.forms.model.FormQuestion;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.StringUtils;

public class StringQuestionMethods extends BaseQuestionMethods<String> {

    @Override
    public String getTypeSpecificError(FormQuestion question) {
        // A required choice with exactly one option and no other entry leaves nothing to choose
        // between, for example a lone 'Yes' option.
        if ((question.otherRules == null) && question.required && (question.options != null) && (question.options.size() == 1)) {
            return "'" + StringUtils.trimToEmpty(question.label) + "' should have more than one option";
        }

        if (StringUtils.isNotBlank(question.validationRule)) {
            try {
                // Compiling the pattern at question setup catches a bad rule there, so the match
                // in answer validation runs without a catch.
                Pattern.compile(question.validationRule);
            } catch (PatternSyntaxException e) {
                return "'" + StringUtils.trimToEmpty(question.label) + "' does not have a correct validation rule";
            }
        }

        if ((question.options == null) || question.options.isEmpty()) {
            return null;
        }

        if (question.optionsDisplay == null) {
            return "'" + StringUtils.trimToEmpty(question.label) + "' should have optionsDisplay set";
        }

        switch (question.optionsDisplay) {
            case RADIO_BUTTONS:
            case DROPDOWN:
                break;
            default:
                return "'" + StringUtils.trimToEmpty(question.label) + "' has an invalid optionsDisplay set";
        }

        return null;
    }

    @Override
    public String getTypeSpecificError(FormQuestion question, Answer answer) {
        if ((answer.parts != null) && !answer.parts.isEmpty()) {
            return "'" + StringUtils.trimToEmpty(question.label) + "' should not be answered in parts";
        }

        String string = this.get(answer);

        if (string == null) {
            return null;
        }

        // String.matches needs the whole trimmed text to fit the rule; with rule [0-9]+, '12'
        // passes and '12a' fails.
        if (StringUtils.isNotBlank(question.validationRule) && !string.matches(question.validationRule)) {
            return "'" + StringUtils.trimToEmpty(question.label) + "' is invalid";
        }

        return null;
    }

    @Override
    public long price(FormQuestion question, Answer answer) {
        if ((question.options == null) && (question.otherRules == null)) {
            return 0;
        }

        // isAnswered reads answerString directly rather than through get, so a whitespace-only
        // answer counts as unanswered here.
        if (!this.isAnswered(question, answer)) {
            return 0;
        }

        FormQuestion.Option option = this.getOption(question, answer);

        if (option != null) {
            return (option.priceCents == null) ? 0 : option.priceCents;
        }

        // The comparison uses the raw answerString, so surrounding spaces prevent a match with the
        // other value.
        if ((question.otherRules != null) && StringUtils.equals(question.otherRules.value, answer.answerString)) {
            if (FormQuestion.OtherRules.Type.PRICE.equals(question.otherRules.type)) {
                // A negative typed amount counts as 0.
                return Math.max(0, answer.amountInCents);
            } else {
                return (question.otherRules.priceCents == null) ? 0 : question.otherRules.priceCents;
            }
        }

        return 0;
    }

    @Override
    public long getFMV(FormQuestion question, Answer answer) {
        // Unlike price, there is no isAnswered step here; an answer matching neither an option nor
        // the other value falls through to 0.
        if ((question.options == null) && (question.otherRules == null)) {
            return 0;
        }

        FormQuestion.Option option = this.getOption(question, answer);

        if (option != null) {
            if (option.fairMarketValueCents == null) {
                return 0;
            }

            return option.fairMarketValueCents;
        }

        if ((question.otherRules != null) && StringUtils.equals(question.otherRules.value, answer.answerString) && (question.otherRules.fairMarketValueCents != null)) {
            return question.otherRules.fairMarketValueCents;
        }

        return 0;
    }

    @Override
    public boolean isAnswered(FormQuestion question, Answer answer) {
        return ((answer != null) && StringUtils.isNotBlank(answer.answerString));
    }

    @Override
    public String toString(FormQuestion question, Answer answer) {
        return StringUtils.trimToEmpty(this.get(answer));
    }

    @Override
    public String get(Answer answer) {
        // An answer given in parts is not a string answer and yields null.
        if ((answer == null) || ((answer.parts != null) && !answer.parts.isEmpty())) {
            return null;
        }

        if (!QuestionType.STRING.equals(answer.questionType)) {
            return null;
        }

        // Whitespace-only text yields null, which validation treats as nothing to check.
        return StringUtils.trimToNull(answer.answerString);
    }

}
