/*
 * Tests FormSubmitUtil validation, cleaning and pricing. form() builds a checked six-question
 * form, and answers() gives it one full submission in which only the meal answer varies. The
 * answers carry no type of their own. errorFor checks a single question and then validates it
 * alone, with no recurring flag and no payment, so each error message can be tested in isolation.
 */
package cc.veltaza.forms.util;

import static cc.veltaza.forms.Forms.answer;
import static cc.veltaza.forms.Forms.option;
import static cc.veltaza.forms.Forms.question;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import cc.veltaza.forms.model.Answer;
import cc.veltaza.forms.model.Form;
import cc.veltaza.forms.model.FormQuestion;
import cc.veltaza.forms.model.FormQuestion.OtherRules;
import cc.veltaza.forms.model.questions.QuestionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FormSubmitUtilTest {

    /**
     * FormUtil.check at the end fills option values from their labels, which lets the "Wine" and
     * "Cake" parts below match.
     */
    static Form form() {
        Form form = new Form();
        form.organizationKey = "1";
        form.name = "Gala";
        FormQuestion guest = question("guest", "Guest", QuestionType.NAME);
        guest.required = true;
        FormQuestion tickets = question("tickets", "Tickets", QuestionType.QUANTITY);
        tickets.priceCents = 12500L;
        FormQuestion extras = question("extras", "Extras", QuestionType.PICK_MANY);
        extras.options = List.of(option("Wine", 1500L), option("Cake", 800L));
        form.questions = new ArrayList<>(List.of(guest, tickets, meal(), extras,
                question("donation", "Donation", QuestionType.AMOUNT), question("vip", "VIP", QuestionType.YES_NO)));
        return FormUtil.check(form);
    }

    // Fish costs 5.00; a write-in answer 'other' names its own price, from 10.00 to 50.00
    static FormQuestion meal() {
        // Fish costs 500 and Beef has no price. A write-in "other" answer must carry its own
        // amount, held between the minimum and maximum set below.
        FormQuestion meal = question("meal", "Meal", QuestionType.STRING);
        meal.options = List.of(option("Fish", 500L), option("Beef", null));
        meal.otherRules = new OtherRules();
        meal.otherRules.type = OtherRules.Type.PRICE;
        meal.otherRules.label = "Other";
        meal.otherRules.value = "other";
        meal.otherRules.minimumPriceCents = 1000L;
        meal.otherRules.maximumPriceCents = 5000L;
        return meal;
    }

    static Map<String, Answer> answers(Answer meal) {
        Map<String, Answer> answers = new HashMap<>();
        answers.put("guest", answer(null, null, "FIRST_NAME", "Ada", "LAST_NAME", "Lovelace"));
        answers.put("tickets", answer(null, "2"));
        answers.put("meal", meal);
        // PICK_MANY answers name each chosen option by a part keyed with its value.
        answers.put("extras", answer(null, null, "Wine", "Wine", "Cake", "Cake"));
        answers.put("donation", answer(null, "1000"));
        answers.put("vip", answer(null, "true"));
        return answers;
    }

    /**
     * The question is checked first so its code and option values are filled in. It is then
     * validated alone with no payment, which suits a question that has no price.
     */
    static String errorFor(FormQuestion question, Answer answer) {
        FormUtil.check(question);
        return FormSubmitUtil.getValidationError(List.of(question), Map.of(question.code, answer), false, null);
    }

    static String errorFor(QuestionType type, String validationRule, Answer answer) {
        FormQuestion question = question("q", "Q", type);
        question.validationRule = validationRule;
        return errorFor(question, answer);
    }

    @Test
    void validatesASubmission() {
        // 2 × 12500 + 500 (Fish) + 1500 + 800 + 1000 (donation) = 28800, matching the payment, and
        // a token is supplied.
        assertNull(FormSubmitUtil.getValidationError(form(), answers(answer(null, "Fish")), false, 28800L, "token"));
    }

    @Test
    void pricesASubmission() {
        Form form = form();
        Answer meal = answer(null, "other");
        // The write-in amount of 2500 is used in place of an option price, and price runs after
        // clean.
        meal.amountInCents = 2500L;
        Map<String, Answer> answers = answers(meal);
        FormSubmitUtil.clean(form, answers);
        assertEquals(25000L + 2500L + 1500L + 800L + 1000L, FormSubmitUtil.price(form, answers));
    }

    @Test
    void refusesMissingAndUnaskedAnswers() {
        Map<String, Answer> answers = answers(answer(null, "Beef"));
        answers.remove("guest");
        // With Beef, which has no price, the total is 28300, so only the missing required guest
        // can fail. The four-argument overload passes no token.
        assertEquals("'Guest' is required", FormSubmitUtil.getValidationError(form(), answers, false, 28300L));
        answers = answers(answer(null, "Beef"));
        answers.put("shoe size", answer(null, "9"));
        // A key that is no question's code is refused even when all else is valid.
        assertEquals("Contains answers to unasked questions", FormSubmitUtil.getValidationError(form(), answers, false, 28300L));
        // A null form or a null answer map gives the same generic message.
        assertEquals("Could not validate", FormSubmitUtil.getValidationError(form(), null, false, 0L));
        assertEquals("Could not validate", FormSubmitUtil.getValidationError((Form) null, answers, false, 0L));
    }

    @Test
    void checksThePaymentRecurringAndToken() {
        // One cent short of 28800 fails the payment match.
        assertEquals("Submitted payment did not match",
                FormSubmitUtil.getValidationError(form(), answers(answer(null, "Fish")), false, 28799L, "token"));
        // Only the guest is answered, so the price is 0, and either an amount or a token alone is
        // refused.
        Map<String, Answer> free = new HashMap<>(Map.of("guest", answer(null, null, "FIRST_NAME", "Ada")));
        assertEquals("No payment was expected", FormSubmitUtil.getValidationError(form(), free, false, 100L));
        assertEquals("No payment was expected", FormSubmitUtil.getValidationError(form(), free, false, null, "token"));
        // The same valid submission is refused once the recurring flag is set.
        assertEquals("Recurring payments are no longer accepted",
                FormSubmitUtil.getValidationError(form(), answers(answer(null, "Fish")), true, 28800L, "token"));
        // A blank token counts as no token when a payment is due.
        assertEquals("A payment was expected",
                FormSubmitUtil.getValidationError(form(), answers(answer(null, "Fish")), false, 28800L, " "));
    }

    @Test
    void checksNumberDecimalAndDateRanges() {
        // A rule "min..max" bounds the value; 1 is below 2 and 11 is above 10.
        assertEquals("'1' is too low for 'Q'", errorFor(QuestionType.NUMBER, "2..10", answer(null, "1")));
        assertEquals("'11' is too high for 'Q'", errorFor(QuestionType.NUMBER, "2..10", answer(null, "11")));
        assertEquals("'3.5' is too high for 'Q'", errorFor(QuestionType.DECIMAL, "0.5..2.5", answer(null, "3.5")));
        assertEquals("'-3.5' is too low for 'Q'", errorFor(QuestionType.DECIMAL, "-2.5..2.5", answer(null, "-3.5")));
        FormQuestion decimal = question("q", "Q", QuestionType.DECIMAL);
        decimal.required = true;
        // Zero counts as an answer to a required decimal question.
        assertNull(errorFor(decimal, answer(null, "0")));
        assertEquals("'2019-12-31' is too early for 'Q'",
                errorFor(QuestionType.DATE, "2020-01-01..2020-12-31", answer(null, "2019-12-31")));
        assertEquals("'2021-01-01' is too late for 'Q'",
                errorFor(QuestionType.DATE, "2020-01-01..2020-12-31", answer(null, "2021-01-01")));
        // The last day of the range is accepted, so the upper date bound includes itself.
        assertNull(errorFor(QuestionType.DATE, "2020-01-01..2020-12-31", answer(null, "2020-12-31")));
    }

    @Test
    void checksStringEmailAddressNameAndYesNoAnswers() {
        // For STRING questions the rule is a regex; "ab" does not match [A-Z]{3}.
        assertEquals("'Q' is invalid", errorFor(QuestionType.STRING, "[A-Z]{3}", answer(null, "ab")));
        // "Pork" is neither an option nor the write-in value "other".
        assertEquals("'Meal' does not have a valid answer", errorFor(meal(), answer(null, "Pork")));
        assertEquals("'Q' is not a valid email address", errorFor(QuestionType.EMAIL_ADDRESS, null, answer(null, "ada@")));
        // With no country given, the zip must be five digits or ZIP+4. A Canadian code passes
        // under country "ca", while "USA" is not accepted as a country code.
        assertEquals("'Q' contains an invalid postal code: '1234'",
                errorFor(QuestionType.MAILING_ADDRESS, null, answer(null, null, "ZIP", "1234")));
        assertNull(errorFor(QuestionType.MAILING_ADDRESS, null, answer(null, null, "ZIP", "12345-6789")));
        assertNull(errorFor(QuestionType.MAILING_ADDRESS, null, answer(null, null, "ZIP", "K1A 0B1", "COUNTRY_CODE", "ca")));
        assertEquals("'Q' contains an unknown country code: 'USA'",
                errorFor(QuestionType.MAILING_ADDRESS, null, answer(null, null, "COUNTRY_CODE", "USA")));
        // A NAME answer may not carry a MIDDLE part.
        assertEquals("'Q' contains unexpected answer part 'MIDDLE'",
                errorFor(QuestionType.NAME, null, answer(null, null, "FIRST_NAME", "Ada", "MIDDLE", "B")));
        assertEquals("'Q': 'maybe' not understood", errorFor(QuestionType.YES_NO, null, answer(null, "maybe")));
    }

    @Test
    void checksPickManyPartsAndWriteInPrices() {
        // Index 3 is the extras question built in form().
        FormQuestion extras = form().questions.get(3);
        // PICK_MANY must be answered in parts, not with an answer string, and each part must name
        // an option.
        assertEquals("'Extras' should be answered in parts", errorFor(extras, answer(null, "Wine")));
        assertEquals("'Extras' contains unexpected answer part 'Beer'",
                errorFor(extras, answer(null, null, "Wine", "Wine", "Beer", "Beer")));
        Answer low = answer(null, "other");
        low.amountInCents = 999L;
        // 999 is below the 1000 minimum and 5001 is above the 5000 maximum.
        assertEquals("'Meal' is too low", errorFor(meal(), low));
        Answer high = answer(null, "other");
        high.amountInCents = 5001L;
        assertEquals("'Meal' is too high", errorFor(meal(), high));
        Answer fish = answer(null, "Fish");
        fish.amountInCents = 100L;
        // A listed option that has a price refuses any other amount: Fish is 500, not 100.
        assertEquals("'Meal' has an incorrect price", errorFor(meal(), fish));
    }

    @Test
    void aCheckedYesNoQuestionTakesAnAnswer() {
        // Check gives a YES_NO question without options checkboxes, and "true" is then a valid
        // answer.
        assertNull(errorFor(QuestionType.YES_NO, null, answer(null, "true")));
    }

    @Test
    void anOptionalNameOrAddressLeftEmptyIsNoAnswer() {
        // An answer with no parts to an optional name or address is not an error. A required name
        // whose only part is blank fails as missing, and a blank string does not count as
        // answered.
        assertNull(errorFor(QuestionType.NAME, null, answer(null, null)));
        assertNull(errorFor(QuestionType.MAILING_ADDRESS, null, answer(null, null)));
        FormQuestion guest = question("guest", "Guest", QuestionType.NAME);
        guest.required = true;
        assertEquals("'Guest' is required", errorFor(guest, answer(null, null, "FIRST_NAME", " ")));
        assertFalse(guest.type.methods.isAnswered(guest, answer(QuestionType.STRING, " ")));
    }
}
