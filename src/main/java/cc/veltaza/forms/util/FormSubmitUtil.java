/*
 * Checks a submitted set of answers against a form's questions and works out what the submission
 * should cost. The validate overloads chain from form-level rules down to the question-list check.
 * The form-level rules are that recurring payments must be allowed and that a payment token is
 * present exactly when money is owed. The question-list check rewrites each answer in place
 * through clean, then enforces required questions, rejects answers matching no question, and
 * compares the priced total with the submitted amount. Pricing, per-answer errors, option lookup
 * and answered-ness are delegated to each question type's methods object.
 */
package cc.veltaza.forms.util;

import cc.veltaza.forms.model.Answer;
import cc.veltaza.forms.model.Form;
import cc.veltaza.forms.model.FormQuestion;
import cc.veltaza.foundation.integrations.JsonUtil;
import cc.veltaza.foundation.model.VeltazaException;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class FormSubmitUtil {

    /**
     * Returns null when every check passes, otherwise the message of the first VeltazaException
     * thrown; the other getValidationError overloads work the same way.
     */
    public static String getValidationError(Form form, Map<String, ? extends Answer> answers, boolean recurring, Long amountInCents, String spreedlyToken) {
        try {
            validate(form, answers, recurring, amountInCents, spreedlyToken);
            return null;
        } catch (VeltazaException e) {
            return e.getMessage();
        }
    }

    public static void validate(Form form, Map<String, ? extends Answer> answers, boolean recurring, Long amountInCents, String spreedlyToken) {
        // The form and price checks run first, so a price mismatch is reported before any token
        // problem.
        validate(form, answers, recurring, amountInCents);

        // A token must be present exactly when a nonzero amount is submitted. With 500 and a blank
        // token it fails as "A payment was expected", with a null or 0 amount and a token it fails
        // as "No payment was expected", and with 0 and a blank token it passes.
        if ((amountInCents != null && amountInCents != 0L) || StringUtils.isBlank(spreedlyToken)) {
            if (amountInCents != null && amountInCents != 0L && StringUtils.isBlank(spreedlyToken)) {
                throw new VeltazaException("A payment was expected");
            }
        } else {
            throw new VeltazaException("No payment was expected");
        }
    }


    public static String getValidationError(Form form, Map<String, ? extends Answer> answers, boolean recurring, Long amountInCents) {
        try {
            validate(form, answers, recurring, amountInCents);
            return null;
        } catch (VeltazaException e) {
            return e.getMessage();
        }
    }

    /**
     * Checks against the question list alone, without the form-level rules.
     */
    public static String getValidationError(List<? extends FormQuestion> questions, Map<String, ? extends Answer> answers, boolean recurring, Long amountInCents) {
        try {
            validate(questions, answers, amountInCents);
            return null;
        } catch (VeltazaException e) {
            return e.getMessage();
        }
    }

    public static void validate(Form form, Map<String, ? extends Answer> answers, boolean recurring, Long amountInCents) {
        if (form == null) {
            throw new VeltazaException("Could not validate", "A null form was supplied to validate()");
        }

        // Only recurring submissions can hit this rule; one-time submissions skip it.
        if (recurring && !form.allowRecurring) {
            throw new VeltazaException("Recurring payments are no longer accepted");
        }

        validate(form.questions, answers, amountInCents);
    }

    /**
     * The answer map is keyed by question code and its Answer objects are modified in place;
     * questions must not be null.
     */
    public static void validate(List<? extends FormQuestion> questions, Map<String, ? extends Answer> answers, Long amountInCents) {
        if (answers == null) {
            throw new VeltazaException("Could not validate", "A null answer map was supplied to validate()");
        }

        // Cleaning must come first: it stamps each answer stored under a question's code with that
        // question's code, label and type, which the lookup and pricing below rely on.
        clean(questions, answers);

        // Only the answer stored under the question's own code counts toward a required question.
        questions.stream().filter(q -> q.required)
                .forEach(q -> {
                    if (!isAnswered(q, answers)) {
                        throw new VeltazaException("'" + q.label + "' is required");
                    }
                });

        // Answers under keys matching no question code were not cleaned, so they still need a code
        // or label match and, if they carry a type, the same type.
        final Optional<? extends Answer> incorrect = answers.values().stream().filter(answer -> getQuestion(questions, answer) == null).findFirst();
        if (incorrect.isPresent()) {
            throw new VeltazaException("Contains answers to unasked questions", "Answer refers to question code " + incorrect.get().questionCode + " which is not present");
        }

        final long calculatedPrice = price(questions, answers);

        // For example, a calculated price of 0 with 1000 submitted fails, and 2500 calculated
        // passes only with exactly 2500 submitted, failing on null.
        if (calculatedPrice == 0L && amountInCents != null && amountInCents != 0L) {
            throw new VeltazaException("No payment was expected");
        }

        if (calculatedPrice != 0L && (amountInCents == null || amountInCents != calculatedPrice)) {
            throw new VeltazaException("Submitted payment did not match");
        }
    }

    public static long price(Form form, Map<String, ? extends Answer> answers) {
        return price(form.questions, answers);
    }

    /**
     * Null questions or answers price at 0. Each answer is checked by its type's getError before
     * being added, so any error or unmatched answer aborts without a total. Answers priced 1000
     * and 250 give 1250.
     */
    public static long price(List<? extends FormQuestion> questions, Map<String, ? extends Answer> answers) {
        if (questions == null) {
            return 0L;
        }

        if (answers == null) {
            return 0L;
        }

        long calculatedPrice = 0L;

        for (Answer answer : answers.values()) {
            FormQuestion question = getQuestion(questions, answer);
            if (question == null) {
                throw new VeltazaException("Could not find configured question for " + answer.questionLabel,
                        "An unexpected answer was found in price(): " + JsonUtil.toJson(answer));
            }

            String error = question.type.methods.getError(question, answer);
            if (error != null) throw new VeltazaException(error);
            calculatedPrice += question.type.methods.price(question, answer);
        }
        return calculatedPrice;
    }

    /**
     * Lets the question type decide, passing null when no answer is stored under the code; a null
     * question, code or map counts as unanswered.
     */
    static boolean isAnswered(FormQuestion question, Map<String, ? extends Answer> answers) {
        if (question == null || question.code == null || answers == null) {
            return false;
        }


        if (question.type.methods.isAnswered(question, answers.get(question.code))) {
            return true;
        }

        return false;
    }

    /*
        Finds the question an answer belongs to, by code first and then by label
     */
    public static FormQuestion getQuestion(List<? extends FormQuestion> questions, Answer answer) {

        // The first question in list order wins each search, and StringUtils.equals treats two
        // nulls as equal.
        if (answer == null || questions == null) return null;

        FormQuestion question = null;

        for (FormQuestion _question : questions) {
            if (StringUtils.equals(_question.code, answer.questionCode)) {
                question = _question;
                break;
            }
        }

        if (question == null) {
            for (FormQuestion _question : questions) {
                if (StringUtils.equals(_question.label, answer.questionLabel)) {
                    question = _question;
                    break;
                }
            }
        }

        // An answer without a type accepts whatever was found. One with a type gets null unless
        // the found question has the same type, and a code match with a different type is not
        // retried by label.
        if (answer.questionType == null) {
            return question;
        } else {
            if (question != null && answer.questionType.equals(question.type)) {
                return question;
            } else {
                return null;
            }
        }
    }


    /**
     * Sums each answer's fair market value as its question type computes it; it assumes every
     * answer resolves to a question, which validate checks.
     */
    static long getFMV(List<? extends FormQuestion> questions, Map<String, ? extends Answer> answers) {
        long fmv = 0;

        for (final Answer answer: answers.values()) {
            final FormQuestion question = getQuestion(questions, answer);
            fmv += question.type.methods.getFMV(question, answer);
        }

        return fmv;
    }

    /**
     * Treats a null amount as 0.
     */
    static long toLong(Long value) {
        return value == null ? 0L : value;
    }




    /*
     Standardizes answers with the values from the questions.
     */
    static void clean(Form form, Map<String, ? extends Answer> answers) {
        clean(form.questions, answers);
    }

    /**
     * Positions count only answered questions, in list order: with questions A, B and C and
     * answers for A and C, those answers get positions 0 and 1.
     */
    static void clean(List<? extends FormQuestion> questions, Map<String, ? extends Answer> answers) {
        long questionNumber = 0;

        for (FormQuestion question : questions) {
            if (answers.containsKey(question.code)) {
                final Answer answer = answers.get(question.code);
                answer.questionPosition = questionNumber++;
                clean(question, answer);
            }
        }
    }


    static void clean(FormQuestion question, Answer answer) {

        // Copying code, label and type from the question makes later getQuestion calls match this
        // answer by code and by type.
        answer.questionType = question.type;
        answer.questionLabel = question.label;
        answer.questionCode = question.code;
        answer.answerString = StringUtils.trim(answer.answerString);
        // An empty parts map becomes null, so later code only has to test for null.
        if (answer.parts != null && answer.parts.isEmpty()) answer.parts = null;


        // The question type picks the option; when there is none, the existing reportingCode is
        // kept.
        FormQuestion.Option option = question.type.methods.getOption(question, answer);

        if (option != null) {
            answer.reportingCode = option.reportingCode;
        }

        if (answer.parts != null) {
            answer.parts.values().forEach(answerPart -> {
                clean(question, answerPart);
            });
        }
    }

    static void clean(FormQuestion question, Answer.AnswerPart answerPart) {


        // Each part gets its own option lookup and keeps its reportingCode when none is found.
        FormQuestion.Option partOption = question.type.methods.getOption(question, answerPart);
        if (partOption != null) {
            answerPart.reportingCode = partOption.reportingCode;
        }
    }

}
