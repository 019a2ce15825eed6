/*
 * Tests FormUtil.check on whole forms, on lists of questions and on single questions. One test
 * covers the normalizing of a valid form, and the rest check the VeltazaException message for each
 * rule that is broken. The error helper runs a check and returns its message, and the test fails
 * if no VeltazaException is thrown. Most questions are built without a code, so check has to
 * supply one.
 */
package cc.veltaza.forms.util;

import static cc.veltaza.forms.Forms.option;
import static cc.veltaza.forms.Forms.question;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cc.veltaza.forms.model.Form;
import cc.veltaza.forms.model.FormQuestion;
import cc.veltaza.forms.model.FormQuestion.OptionsDisplay;
import cc.veltaza.forms.model.questions.QuestionType;
import cc.veltaza.foundation.model.VeltazaException;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FormUtilTest {

    static String error(Runnable check) {
        // assertThrows also fails the test if the exception thrown is of another type.
        return assertThrows(VeltazaException.class, check::run).getMessage();
    }

    // A question labelled Q without a code
    static FormQuestion uncodedQuestion(QuestionType type, String validationRule, FormQuestion.Option... options) {
        // The null code makes check generate one.
        FormQuestion question = question(null, "Q", type);
        question.validationRule = validationRule;
        question.options = new ArrayList<>(List.of(options));
        return question;
    }

    static Form form(FormQuestion... questions) {
        Form form = new Form();
        form.organizationKey = "1";
        // The padded name shows that check trims it.
        form.name = " Gala ";
        form.questions = new ArrayList<>(List.of(questions));
        return form;
    }

    @Test
    void checkNormalizesAForm() {
        FormQuestion meal = uncodedQuestion(QuestionType.STRING, null, option("Fish", 500L), option("Beef", null));
        meal.otherRules = new FormQuestion.OtherRules();
        FormQuestion vip = question("vip", "VIP", QuestionType.YES_NO);
        FormQuestion extras = question("extras", "Extras", QuestionType.PICK_MANY);
        extras.options.add(option("Wine", null));
        Form form = form(meal, vip, extras);
        form.reportingCode = " ";

        // check returns the same form it was given, after changing it in place.
        assertEquals(form, FormUtil.check(form));
        assertEquals("Gala", form.name);
        // A blank reporting code becomes null.
        assertNull(form.reportingCode);
        assertTrue(meal.code.startsWith("q"));
        // An empty OtherRules is removed, a null price becomes 0 and an option without a value
        // takes its label.
        assertNull(meal.otherRules);
        assertEquals(0L, meal.priceCents);
        assertEquals("Beef", meal.options.get(1).value);
        assertEquals(0L, meal.options.get(1).priceCents);
        // Where none is set, a STRING question with options gets a dropdown, and YES_NO and
        // PICK_MANY get checkboxes.
        assertEquals(OptionsDisplay.DROPDOWN, meal.optionsDisplay);
        assertEquals(OptionsDisplay.CHECKBOXES, vip.optionsDisplay);
        assertEquals(OptionsDisplay.CHECKBOXES, extras.optionsDisplay);

        FormQuestion choice = question("choice", "Choice", QuestionType.YES_NO);
        choice.options.add(option("Yes", null));
        FormUtil.check(choice);
        // A YES_NO question that has an option gets radio buttons.
        assertEquals(OptionsDisplay.RADIO_BUTTONS, choice.optionsDisplay);
    }

    @Test
    void checkRefusesAnIncompleteForm() {
        // Each broken rule gives its own message, starting with a null form and a form with no
        // questions.
        assertEquals("No form was found", error(() -> FormUtil.check((Form) null)));
        assertEquals("At least one question is required", error(() -> FormUtil.check(form())));
        Form form = form(uncodedQuestion(QuestionType.STRING, null));
        form.organizationKey = null;
        assertEquals("Organization is required", error(() -> FormUtil.check(form)));
        form.organizationKey = "1";
        form.name = " ";
        assertEquals("Form name is required", error(() -> FormUtil.check(form)));
        // The single-question and list overloads apply the same question rules.
        assertEquals("All questions must have a type", error(() -> FormUtil.check(uncodedQuestion(null, null))));
        assertEquals("All options must have a label",
                error(() -> FormUtil.check(uncodedQuestion(QuestionType.STRING, null, option(" ", null)))));
        assertEquals("All questions must have a label", error(() -> FormUtil.check(question("a", " ", QuestionType.STRING))));
        // Codes and labels must each be unique across the questions.
        assertEquals("Form contains multiple questions with code a", error(() -> FormUtil.check(List.of(
                question("a", "A", QuestionType.STRING), question("a", "B", QuestionType.STRING)))));
        assertEquals("Form contains multiple questions with label A", error(() -> FormUtil.check(List.of(
                question("a", "A", QuestionType.STRING), question("b", "A", QuestionType.STRING)))));
    }

    @Test
    void checkAppliesTheRulesOfOptionsAndOtherRules() {
        // Option labels may not repeat, and option prices may not be below zero.
        assertEquals("Multiple options with label 'Fish'", error(() -> FormUtil.check(
                uncodedQuestion(QuestionType.STRING, null, option("Fish", null), option("Fish", null)))));
        assertEquals("Option prices may not be negative",
                error(() -> FormUtil.check(uncodedQuestion(QuestionType.STRING, null, option("Fish", -1L)))));
        FormQuestion other = uncodedQuestion(QuestionType.STRING, null);
        other.otherRules = new FormQuestion.OtherRules();
        other.otherRules.label = "Other";
        // OtherRules with a label needs a type first and then a value.
        assertEquals("Other rules must have a type", error(() -> FormUtil.check(other)));
        other.otherRules.type = FormQuestion.OtherRules.Type.PRICE;
        assertEquals("Other rules must have a value", error(() -> FormUtil.check(other)));
    }

    @Test
    void checkAppliesEachTypesDefinitionRules() {
        // Number, quantity, decimal and date rules take the form "min..max". A lone number, a
        // negative quantity minimum, a non-number or a non-date bound is refused.
        assertEquals("'Q' validation should use whole numbers separated by '..'",
                error(() -> FormUtil.check(uncodedQuestion(QuestionType.NUMBER, "5"))));
        assertEquals("'Q' validation contains an invalid 'minimum' number",
                error(() -> FormUtil.check(uncodedQuestion(QuestionType.QUANTITY, "-1..5"))));
        assertEquals("'Q' validation contains an invalid 'maximum' number",
                error(() -> FormUtil.check(uncodedQuestion(QuestionType.DECIMAL, "0.5..x"))));
        assertEquals("'Q' validation contains an invalid 'minimum' date",
                error(() -> FormUtil.check(uncodedQuestion(QuestionType.DATE, "soon..2030-01-01"))));
        // An unclosed bracket makes the STRING rule an invalid regex.
        assertEquals("'Q' does not have a correct validation rule",
                error(() -> FormUtil.check(uncodedQuestion(QuestionType.STRING, "["))));
        FormQuestion single = uncodedQuestion(QuestionType.STRING, null, option("Yes", null));
        single.required = true;
        // A required STRING question with a single option leaves no choice and is refused.
        assertEquals("'Q' should have more than one option", error(() -> FormUtil.check(single)));
        FormQuestion checkboxes = uncodedQuestion(QuestionType.STRING, null, option("A", null), option("B", null));
        checkboxes.optionsDisplay = OptionsDisplay.CHECKBOXES;
        // A STRING question may not use checkboxes.
        assertEquals("'Q' has an invalid optionsDisplay set", error(() -> FormUtil.check(checkboxes)));
        // PICK_MANY needs at least one option, and it may not use radio buttons.
        assertEquals("'Q' should contain at least one option",
                error(() -> FormUtil.check(uncodedQuestion(QuestionType.PICK_MANY, null))));
        FormQuestion radio = uncodedQuestion(QuestionType.PICK_MANY, null, option("A", null));
        radio.optionsDisplay = OptionsDisplay.RADIO_BUTTONS;
        assertEquals("'Q' has an invalid optionsDisplay set", error(() -> FormUtil.check(radio)));
        // A NAME question takes no options, and a MAILING_ADDRESS question takes no other rules.
        assertEquals("'Q' should not contain any options",
                error(() -> FormUtil.check(uncodedQuestion(QuestionType.NAME, null, option("A", null)))));
        FormQuestion address = uncodedQuestion(QuestionType.MAILING_ADDRESS, null);
        address.otherRules = new FormQuestion.OtherRules();
        address.otherRules.label = "Other";
        address.otherRules.type = FormQuestion.OtherRules.Type.VALUE;
        assertEquals("'Q' should not contain 'other rules'", error(() -> FormUtil.check(address)));
    }
}
