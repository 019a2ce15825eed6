/*
 * Builds a five-question form, runs FormUtil.check on it, and then fills a map of answers keyed by
 * question code. That one map goes to FormSubmitUtil for the validation error and the price. The
 * final loop looks each question's answer up by the same code and passes it to that question
 * type's methods.
 */
package cc.veltaza.forms;

import static cc.veltaza.forms.Forms.answer;
import static cc.veltaza.forms.Forms.option;
import static cc.veltaza.forms.Forms.question;

import cc.veltaza.forms.model.Answer;
import cc.veltaza.forms.model.Form;
import cc.veltaza.forms.model.FormQuestion;
import cc.veltaza.forms.model.questions.QuestionType;
import cc.veltaza.forms.util.FormSubmitUtil;
import cc.veltaza.forms.util.FormUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// A gala registration: checks the form, validates and prices a submission, and prints each answer's text
public class Example {

   public static void main(String[] args) {
      Form form = new Form();
      form.organizationKey = "1";
      form.name = "Spring Gala";
      form.questions.add(question("guest", "Guest", QuestionType.NAME));
      form.questions.add(question("email", "E-mail", QuestionType.EMAIL_ADDRESS));
      FormQuestion tickets = question("tickets", "Tickets", QuestionType.QUANTITY);
      // Each ticket costs 12500 cents with a fair market value of 4000, so the two tickets
      // answered below come to the 25000 cents paid and print a fair market value of 8000.
      tickets.priceCents = 12500L;
      tickets.fairMarketValueCents = 4000L;
      form.questions.add(tickets);
      FormQuestion meal = question("meal", "Meal", QuestionType.STRING);
      meal.options = List.of(option("Fish", null), option("Vegetarian", null));
      form.questions.add(meal);
      form.questions.add(question("vip", "VIP", QuestionType.YES_NO));
      // Check runs before any answer is validated. It also fills in missing parts of the form,
      // such as option values and the options display, and the later calls rely on those.
      FormUtil.check(form);

      Map<String, Answer> answers = new HashMap<>();
      // A NAME answer has no answer string: its value sits in parts keyed FIRST_NAME and
      // LAST_NAME.
      answers.put("guest", answer(QuestionType.NAME, null, "FIRST_NAME", "Ada", "LAST_NAME", "Lovelace"));
      answers.put("email", answer(QuestionType.EMAIL_ADDRESS, "ada@example.org"));
      answers.put("tickets", answer(QuestionType.QUANTITY, "2"));
      answers.put("meal", answer(QuestionType.STRING, "Fish"));
      answers.put("vip", answer(QuestionType.YES_NO, "true"));

      // The submission pays 250.00 with a payment token
      String error = FormSubmitUtil.getValidationError(form, answers, false, 25000L, "payment-token");
      // A null error means the submission passed every check, including the payment amount and the
      // token.
      System.out.println("Submission: " + (error == null ? "valid" : error));
      System.out.println("Price: " + FormSubmitUtil.price(form, answers) + " cents");
      // A question with no entry in the map hands a null answer to toString and getFMV.
      for (FormQuestion question : form.questions)
         System.out.println(question.label + ": " + question.type.methods.toString(question, answers.get(question.code))
               + " (fair market value " + question.type.methods.getFMV(question, answers.get(question.code)) + " cents)");
   }
}
