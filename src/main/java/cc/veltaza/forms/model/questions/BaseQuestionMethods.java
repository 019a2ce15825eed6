/*
 * Validates questions and their answers and derives prices and fair market values, with each
 * question type supplying a subclass for its own checks and conversion. The answer check in
 * getError runs shared rules in a fixed order, returns the first failure message, and then defers
 * to getTypeSpecificError; the definition check does the same for the question alone. Option
 * matching runs through isAnswered, isOption and getOption, which also accept a write-in value
 * named by the question's other rules.
 */
package cc.veltaza.forms.model.questions;

import cc.veltaza.forms.model.Answer;
import cc.veltaza.forms.model.Answer.AnswerPart;
import cc.veltaza.forms.model.FormQuestion;
import cc.veltaza.forms.model.FormQuestion.Option;
import cc.veltaza.forms.model.FormQuestion.OtherRules.Type;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseQuestionMethods<Q> {

   /**
    * Must be set through setType before getError is called with an answer, since that check
    * dereferences it.
    */
   QuestionType type = null;

   public void setType(QuestionType type) {
      this.type = type;
   }

   public boolean isValid(FormQuestion question, Answer answer) {
      return getError(question, answer) == null;
   }

   /**
    * Returns null when the answer is valid, or else a message naming the question label. Later
    * checks assume earlier ones passed, so from the type check onward the question and answer are
    * non-null.
    */
   public String getError(FormQuestion question, Answer answer) {
      if (question == null)
         return "Could not find question";
      if (answer == null)
         return "Could not find answer to question '" + StringUtils.trimToEmpty(question.label) + "'";
      if (!type.equals(question.type))
         return "'" + StringUtils.trimToEmpty(question.label) + "' is not a "
               + type.name().toLowerCase().replace("_", " ") + " question";
      // A required question fails here only when it is unanswered, and an unanswered optional
      // question skips the option check below.
      if (question.required && !isAnswered(question, answer))
         return "'" + StringUtils.trimToEmpty(question.label) + "' is required";
      if (isAnswered(question, answer) && !isOption(question, answer))
         return "'" + StringUtils.trimToEmpty(question.label) + "' does not have a valid answer";
      // A null amount skips all price checks. Otherwise the Long is unboxed and must equal price,
      // which subclasses may compute differently from the flat question price.
      if (answer.amountInCents != null) {
         if (answer.amountInCents != price(question, answer))
            return "'" + StringUtils.trimToEmpty(question.label) + "' has an incorrect price";
         // By default, the question and option prices must match
         if (question.otherRules == null || !Type.PRICE.equals(question.otherRules.type)) {
            final Option option = getOption(question, answer);
            // An option with a null price never equals a non-null amount, so choosing it with any
            // amount is rejected.
            if (option != null && !answer.amountInCents.equals(option.priceCents))
               return "'" + StringUtils.trimToEmpty(question.label) + "' has an incorrect price for '"
                     + option.label + "'";
         }
         // If the question has an other rule of type PRICE, and the answer is a write-in answer
         // then the price is checked against the optional min and max
         if (question.otherRules != null && Type.PRICE.equals(question.otherRules.type)) {
            Option option = getOption(question, answer);
            // Applies only to the write-in answer, meaning no listed option matched and the answer
            // equals the other-rules value. For example, a minimum of 500 with an amount of 300
            // returns "too low", and either bound may be null.
            if (option == null && StringUtils.equals(question.otherRules.value, answer.answerString)) {
               if (question.otherRules.minimumPriceCents != null
                     && question.otherRules.minimumPriceCents > answer.amountInCents)
                  return "'" + StringUtils.trimToEmpty(question.label) + "' is too low";
               if (question.otherRules.maximumPriceCents != null
                     && question.otherRules.maximumPriceCents < answer.amountInCents)
                  return "'" + StringUtils.trimToEmpty(question.label) + "' is too high";
            }
         }
      }
      // Option display settings are rejected on a question with no options, unless it is a yes/no
      // question.
      if ((question.options == null || question.options.isEmpty()) && question.optionsDisplay != null
            && !QuestionType.YES_NO.equals(question.type))
         return "'" + StringUtils.trimToEmpty(question.label) + "' should not contain option display rules";
      return getTypeSpecificError(question, answer);
   }

   public abstract String getTypeSpecificError(FormQuestion question, Answer answer);

   /**
    * Checks the question definition itself, independent of any answer, and returns the first
    * problem found or else the type-specific result.
    */
   public String getError(final FormQuestion question) {
      if (question == null)
         return "Question may not be blank";
      if (StringUtils.isBlank(question.code))
         return "All questions must have a code";
      if (StringUtils.isBlank(question.label))
         return "All questions must have a label";
      final List<String> labels = new ArrayList<>();
      final List<String> values = new ArrayList<>();
      if (question.options != null)
         for (Option option : question.options) {
            if (StringUtils.isBlank(option.value))
               return "All options must have a value";
            if (StringUtils.isBlank(option.label))
               return "All options must have a label";
            if (option.priceCents != null && option.priceCents < 0)
               return "Option prices may not be negative";
            if (option.fairMarketValueCents != null && option.fairMarketValueCents < 0)
               return "Option fair market values may not be negative";
            // Duplicates are matched by exact, case-sensitive string, so labels that differ only
            // in case or spacing pass.
            if (labels.contains(option.label))
               return "Multiple options with label '" + option.label + "'";
            if (values.contains(option.value))
               return "Multiple options with value '" + option.value + "'";
            labels.add(option.label);
            values.add(option.value);
         }
      if (question.otherRules != null) {
         if (StringUtils.isBlank(question.otherRules.label))
            return "Other rules must have a label";
         if (question.otherRules.type == null)
            return "Other rules must have a type";
         // Only PRICE rules need a value, which is the write-in answer their price bounds apply
         // to; other types need just a label and a type.
         switch (question.otherRules.type) {
            case PRICE:
               if (StringUtils.isBlank(question.otherRules.value))
                  return "Other rules must have a value";
               break;
            default:
               break;
         }
      }
      return getTypeSpecificError(question);
   }

   public abstract String getTypeSpecificError(FormQuestion question);

   /**
    * Base pricing charges the question's flat price, or zero if it has none, once the answer is
    * non-blank.
    */
   public long price(FormQuestion question, Answer answer) {
      if (isAnswered(question, answer))
         return question.priceCents == null ? 0 : question.priceCents;
      return 0;
   }

   public long getFMV(FormQuestion question, Answer answer) {
      if (isAnswered(question, answer))
         return question.fairMarketValueCents == null ? 0 : question.fairMarketValueCents;
      return 0;
   }

   /**
    * Only answerString counts, so an answer carried solely in parts is treated as unanswered here.
    */
   public boolean isAnswered(FormQuestion question, Answer answer) {
      return answer != null && StringUtils.isNotBlank(answer.answerString);
   }

   // The value MUST be one of the options or other rules value, or be blank
   public boolean isOption(FormQuestion question, Answer answer) {
      // Other rules is valid if it's type is VALUE
      if (question.otherRules != null && Type.VALUE.equals(question.otherRules.type))
         return true;
      // A question without options accepts any value
      if (question.options == null || question.options.isEmpty())
         return true;
      // Other rules is valid if the answerString matches the other rules value, regardless of any prices
      if (question.otherRules != null && StringUtils.equals(question.otherRules.value, answer.answerString))
         return true;
      return getOption(question, answer) != null;
   }

   /**
    * Returns null for a question without options or for an unanswered one. Otherwise it returns
    * the first option whose value exactly equals the answer string, or, failing that, the
    * other-rules entry when its type is VALUE, which makes any value match it.
    */
   public Option getOption(FormQuestion question, Answer answer) {
      if (question.options == null || question.options.isEmpty())
         return null;
      if (!isAnswered(question, answer))
         return null;

      for (Option option : question.options)
         if (StringUtils.equals(option.value, answer.answerString))
            return option;
      if (question.otherRules != null && Type.VALUE.equals(question.otherRules.type))
         return question.otherRules;
      return null;
   }

   /**
    * The per-part lookup finds nothing in the base class.
    */
   public Option getOption(FormQuestion question, AnswerPart answerPart) {
      return null;
   }

   /**
    * Converts the answer into the type's value, which is the object Answer.get hands back to
    * callers.
    */
   public abstract Q get(Answer answer);

   public abstract String toString(FormQuestion question, Answer answer);
}
