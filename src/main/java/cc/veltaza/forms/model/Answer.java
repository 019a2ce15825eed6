/*
 * Carries one submitted answer to a form question, which may be split into named parts, and sorts
 * by the question's position.
 */
package cc.veltaza.forms.model;

import cc.veltaza.forms.model.questions.QuestionType;
import cc.veltaza.foundation.model.Pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.CompareToBuilder;

public class Answer extends Pojo implements Comparable<Answer> {

   public static class AnswerPart extends Pojo {

      public String answerString;
      public Long amountInCents;
      public String reportingCode;
   }

   public String questionLabel;
   public String questionCode;
   public String reportingCode;
   public QuestionType questionType;

   public Map<String, AnswerPart> parts = new HashMap<>();
   public String answerString;
   public Long amountInCents;
   public Long questionPosition;

   /**
    * Returns null when there is no question type, or when there is neither an answer string nor
    * any part. Otherwise the type's methods object converts the answer, and because the cast is
    * unchecked, a mismatched T fails at the caller.
    */
   @JsonIgnore
   public <T> T get() {
      if (questionType == null || answerString == null && (parts == null || parts.isEmpty()))
         return null;
      return (T) questionType.methods.get(this);
   }

   /**
    * Orders by questionPosition only, and CompareToBuilder places a null position before any
    * non-null one.
    */
   @Override
   public int compareTo(Answer that) {
      return new CompareToBuilder().append(this.questionPosition, that.questionPosition).toComparison();
   }
}
