/*
 * Handles questions where several options can be chosen, with each choice stored as an answer part
 * keyed by the option value. Question validation requires at least one option and the CHECKBOXES
 * display. Answer validation accepts only part keys that match an option value or the other-rules
 * value. get flattens the parts into a key-to-answerString map, which isAnswered, toString and
 * price all read. toString and price walk the question's options in order and then the other
 * entry, while isOption matches part answer strings through the part-level getOption.
 */
package cc.veltaza.forms.model.questions;

import cc.veltaza.forms.model.Answer;
import cc.veltaza.forms.model.FormQuestion;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PickManyQuestionMethods extends BaseQuestionMethods<Map<String, String>> {

    // Mutable holder so the lambda below can report an error message
    class StringHolder {
        String string = null;
    }

    @Override
    public String getTypeSpecificError(FormQuestion question) {
        if ((question.options == null) || question.options.isEmpty()) {
            return "'" + StringUtils.trimToEmpty(question.label) + "' should contain at least one option";
        }

        if (question.optionsDisplay == null) {
            return "'" + StringUtils.trimToEmpty(question.label) + "' should have optionsDisplay set";
        }

        switch (question.optionsDisplay) {
            case CHECKBOXES:
                break;
            default:
                return "'" + StringUtils.trimToEmpty(question.label) + "' has an invalid optionsDisplay set";
        }

        return null;
    }

    @Override
    public String getTypeSpecificError(FormQuestion question, Answer answer) {
        if (answer.parts == null) {
            return "'" + StringUtils.trimToEmpty(question.label) + "' should be answered in parts";
        }

        StringHolder ret = new StringHolder();

        // A lambda cannot assign a local variable, so the holder carries the message out. When
        // several keys are unexpected, the last one visited in the parts map's iteration order
        // sets the message.
        answer.parts.forEach((key, value) -> {
            // question.options is read with no null check, so this expects a question that passed
            // the question-level check, which requires at least one option.
            if (question.options.stream().anyMatch((option) -> (key.equals(option.value)))) {
                return;
            }

            if ((question.otherRules != null) && key.equals(question.otherRules.value)) {
                return;
            }

            ret.string = "'" + question.label + "' contains unexpected answer part '" + key + "'";
        });

        return ret.string;
    }

    @Override
    public boolean isAnswered(FormQuestion question, Answer answer) {
        Map<String, String> map = this.get(answer);

        if (map == null || map.isEmpty()) {
            return false;
        }

        return true;
    }

    @Override
    public String toString(FormQuestion question, Answer answer) {
        Map<String, String> map = this.get(answer);

        if (map == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        // Labels follow option order, not part order: with options A, B, C and parts for C and A,
        // the result is 'A, C' written with the option labels.
        question.options.forEach((option) -> {
            if (map.containsKey(option.value)) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }

                sb.append(option.label);
            }
        });

        if ((question.otherRules != null) && map.containsKey(question.otherRules.value)) {
            if (sb.length() > 0) {
                sb.append(", ");
            }

            // The other entry shows its label and the typed text, for example 'Other: blue'.
            sb.append(question.otherRules.label).append(": ").append(map.get(question.otherRules.value));
        }

        return sb.toString();
    }

    @Override
    public long price(FormQuestion question, Answer answer) {
        Map<String, String> map = this.get(answer);

        long price = 0;

        if (map == null) {
            return price;
        }

        // Chosen options without priceCents add nothing; two chosen options at 500 and 250 cents
        // give 750.
        for (FormQuestion.Option option : question.options) {
            if (map.containsKey(option.value) && (option.priceCents != null)) {
                price += option.priceCents;
            }
        }

        if (question.otherRules != null) {
            if (FormQuestion.OtherRules.Type.PRICE.equals(question.otherRules.type)) {
                // For the PRICE type the amount is the other part's own amountInCents, with
                // negatives counted as 0. The lookup uses answer.parts because the flattened map
                // keeps only answerString.
                if (answer.parts.containsKey(question.otherRules.value) && (answer.parts.get(question.otherRules.value).amountInCents != null)) {
                    price += Math.max(0, answer.parts.get(question.otherRules.value).amountInCents);
                }
            } else {
                // Any other type adds the fixed other-rules price, and only when the other entry
                // was chosen.
                if (map.containsKey(question.otherRules.value) && (question.otherRules.priceCents != null)) {
                    price += question.otherRules.priceCents;
                }
            }
        }

        return price;
    }

    @Override
    public Map<String, String> get(Answer answer) {
        if ((answer == null) || (answer.parts == null) || answer.parts.isEmpty()) {
            return null;
        }

        // Every part is kept even when its answerString is null, so a selected key still counts
        // for isAnswered, toString and price.
        Map<String, String> map = new HashMap<>(answer.parts.size());

        for (String key : answer.parts.keySet()) {
            Answer.AnswerPart part = answer.parts.get(key);

            map.put(key, part.answerString);
        }

        return map;
    }

    /**
     * Matches the part's answerString, not its key, against option values and then the other-rules
     * value. It returns null when the question has no options, even if other rules exist.
     */
    @Override
    public FormQuestion.Option getOption(FormQuestion question, Answer.AnswerPart answerPart) {
        if ((question.options == null) || question.options.isEmpty()) {
            return null;
        }

        if (answerPart == null) {
            return null;
        }

        for (FormQuestion.Option option : question.options) {
            if (StringUtils.equals(option.value, answerPart.answerString)) {
                return option;
            }
        }

        if ((question.otherRules != null) && StringUtils.equals(question.otherRules.value, answerPart.answerString)) {
            return question.otherRules;
        }

        return null;
    }

    /**
     * The whole-answer lookup returns null for this type because one option cannot stand for
     * several picks; isOption relies on the part-level overload instead.
     */
    @Override
    public FormQuestion.Option getOption(FormQuestion question, Answer answer) {
        return null;
    }

    @Override
    public boolean isOption(FormQuestion question, Answer answer) {
        if (super.isOption(question, answer)) {
            return true;
        }

        // answer.parts is iterated with no null check, so an answer that reaches this loop must
        // carry parts.
        for (Answer.AnswerPart part : answer.parts.values()) {
            if (this.getOption(question, part) != null) {
                return true;
            }
        }

        return false;
    }

}
