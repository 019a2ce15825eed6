/*
 * Checks and tidies a form definition in three ordered passes over the form, its questions and
 * their options. Basic validation rejects missing forms, questions, types and option labels.
 * Normalization then fills defaults in place: codes, zero prices, option lists and display styles.
 * Detailed validation finally rejects duplicate question codes or labels, duplicate option labels
 * and anything the question type's getError reports. The order matters because normalization
 * switches on each question's type, and detailed validation reads the codes and option lists that
 * normalization creates.
 */
package cc.veltaza.forms.util;

import cc.veltaza.forms.model.Form;
import cc.veltaza.forms.model.FormQuestion;
import cc.veltaza.foundation.model.VeltazaException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

public class FormUtil {


    public static Form check(Form form) {
        runBasicValidation(form);
        normalize(form);
        runDetailedValidation(form);
        return form;
    }

    public static void check(List<? extends FormQuestion> questions) {
        runBasicValidation(questions);
        normalize(questions);
        runDetailedValidation(questions);
    }

    public static void check(FormQuestion question) {
        // Wrapping the question in a one-item list gives it the same three passes, though the
        // cross-question duplicate checks then have nothing to compare.
        final List<FormQuestion> list = new ArrayList<>();
        list.add(question);
        check(list);
    }

    static void runBasicValidation(Form form) {
        if (form == null) {
            throw new VeltazaException("No form was found");
        }

        // The form needs at least one question, an organization key and a non-blank name before
        // its questions are checked.
        if (form.questions == null || form.questions.isEmpty()) {
            throw new VeltazaException("At least one question is required");
        }

        if (form.organizationKey == null) {
            throw new VeltazaException("Organization is required");
        }

        if (StringUtils.isBlank(form.name)) {
            throw new VeltazaException("Form name is required");
        }

        runBasicValidation(form.questions);
    }

    static void runBasicValidation(List<? extends FormQuestion> questions) {
        questions.forEach(FormUtil::runBasicValidation);
    }

    /**
     * Only null questions, missing types and blank option labels are caught here; everything else
     * waits for normalization and the detailed pass.
     */
    static void runBasicValidation(FormQuestion q) {
        if (q == null) {
            throw new VeltazaException("Empty questions must not be present");
        }

        if (q.type == null) {
            throw new VeltazaException("All questions must have a type");
        }

        if (q.options != null) {
            for(FormQuestion.Option option: q.options) {
                if (StringUtils.isBlank(option.label)) {
                    throw new VeltazaException("All options must have a label");
                }
            }
        }
    }


    static void normalize(Form form) {

        if (form.defaults == null) {
            form.defaults = new HashMap<>();
        }

        form.name = StringUtils.trim(form.name);
        // A blank reporting code is stored as null rather than as an empty string.
        form.reportingCode = StringUtils.trimToNull(form.reportingCode);
        normalize(form.questions);
    }


    static void normalize(List<? extends FormQuestion> questions) {
        questions.forEach(FormUtil::normalize);
    }

    static void normalize(FormQuestion question) {
        if (StringUtils.isBlank(question.code)) {
            // A blank code becomes "q" followed by the current time in milliseconds and 15 random
            // letters and digits, so every question has a code before duplicates are checked.
            question.code = "q" + System.currentTimeMillis() + RandomStringUtils.randomAlphanumeric(15);
        } else {
            question.code = StringUtils.trim(question.code);
        }


        // Other rules with neither a type nor a label are dropped.
        if (question.otherRules != null && question.otherRules.type == null && StringUtils.isBlank(question.otherRules.label)) {
            question.otherRules = null;
        }


        if (question.priceCents == null) question.priceCents = 0L;
        if (question.fairMarketValueCents == null) question.fairMarketValueCents = 0L;


        // A non-null options list lets the display defaults and the option label check iterate
        // without null checks.
        if (question.options == null) {
            question.options = new ArrayList<>();
        }

        question.options.forEach(FormUtil::normalize);


        // An existing display style is kept. Pick-many questions default to checkboxes. Yes/no
        // questions default to a checkbox without options and radio buttons with them. Other types
        // get a dropdown only when they have options.
        switch (question.type) {
            case PICK_MANY: {
                if (question.optionsDisplay == null) {
                    question.optionsDisplay = FormQuestion.OptionsDisplay.CHECKBOXES;
                }
                break;
            }
            case YES_NO: {
                if (question.optionsDisplay == null) {
                    if (question.options.isEmpty()) {
                        question.optionsDisplay = FormQuestion.OptionsDisplay.CHECKBOXES;
                    } else {
                        question.optionsDisplay = FormQuestion.OptionsDisplay.RADIO_BUTTONS;
                    }
                }
                break;
            }
            default: {
                if (question.optionsDisplay == null && !question.options.isEmpty()) {
                    question.optionsDisplay = FormQuestion.OptionsDisplay.DROPDOWN;
                }
                break;
            }
        }
    }

    static void normalize(FormQuestion.Option option) {
        // An option without a value uses its label as its value.
        if (StringUtils.isBlank(option.value)) {
            option.value = option.label;
        }

        if (option.priceCents == null) option.priceCents = 0L;
        if (option.fairMarketValueCents == null) option.fairMarketValueCents = 0L;
    }

    static void runDetailedValidation(Form form) {
        runDetailedValidation(form.questions);
    }

    static void runDetailedValidation(List<? extends FormQuestion> questions) {
        final List<String> questionCodes = new ArrayList<>(questions.size());
        final List<String> questionLabels = new ArrayList<>(questions.size());

        // Codes and labels are compared with equals in list order, so the first repeat is
        // reported; two questions with null labels also count as duplicates.
        for (FormQuestion q : questions) {
            if (questionCodes.contains(q.code)) {
                throw new VeltazaException("Form contains multiple questions with code " + q.code);
            }
            questionCodes.add(q.code);

            if (questionLabels.contains(q.label)) {
                throw new VeltazaException("Form contains multiple questions with label " + q.label);
            }
            questionLabels.add(q.label);

            // Each question type adds its own rules through getError.
            String error = q.type.methods.getError(q);
            if (error != null) throw new VeltazaException(error);

            runDetailedValidation(q);
        }
    }

    static void runDetailedValidation(FormQuestion question) {

        // Option labels must be unique within one question, not across the form.
        final List<String> labels = new ArrayList<>(question.options.size());
        for (FormQuestion.Option option : question.options) {
            if (labels.contains(option.label)) {
                throw new VeltazaException("Question '" + question.label + "' contains multiple options with label " + option.label);
            }
            labels.add(option.label);
        }
    }
}
