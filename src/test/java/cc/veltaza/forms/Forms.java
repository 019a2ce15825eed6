/*
 * Static builders for forms questions, options and answers; each sets only the fields passed in
 * and leaves the rest at the model's defaults.
 */
package cc.veltaza.forms;

import cc.veltaza.forms.model.Answer;
import cc.veltaza.forms.model.FormQuestion;
import cc.veltaza.forms.model.questions.QuestionType;

// Builds the questions and answers of the example and the tests
public class Forms {

   public static FormQuestion question(String code, String label, QuestionType type) {
      FormQuestion question = new FormQuestion();
      question.code = code;
      question.label = label;
      question.type = type;
      return question;
   }

   public static FormQuestion.Option option(String label, Long priceCents) {
      FormQuestion.Option option = new FormQuestion.Option();
      option.label = label;
      // A null price is allowed here; FormUtil.check turns it into 0.
      option.priceCents = priceCents;
      return option;
   }

   // parts are given as key, answer, key, answer...
   public static Answer answer(QuestionType type, String answerString, String... parts) {
      Answer answer = new Answer();
      answer.questionType = type;
      answer.answerString = answerString;
      // Parts must come in pairs, so an odd count fails at parts[i + 1]; a repeated key replaces
      // the earlier part with a new one.
      for (int i = 0; i < parts.length; i += 2) {
         answer.parts.put(parts[i], new Answer.AnswerPart());
         answer.parts.get(parts[i]).answerString = parts[i + 1];
      }
      return answer;
   }
}
