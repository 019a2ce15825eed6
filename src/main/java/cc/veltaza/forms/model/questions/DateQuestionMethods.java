/*
 * Validates and reads date answers for form questions. Each answer is a ten-character ISO date
 * string, read as a calendar at midnight in UTC. A question's validationRule holds an optional
 * 'min..max' range, and either side may be blank. The question-level check makes sure each side
 * parses. The answer-level check rejects dates outside that range. Answers given in parts, or from
 * another question type, read as no value.
 */
package cc.veltaza.forms.model.questions;

import cc.veltaza.forms.model.Answer;
import cc.veltaza.forms.model.FormQuestion;
import cc.veltaza.foundation.integrations.JsonUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

public class DateQuestionMethods extends BaseQuestionMethods<Calendar> {

   @Override
   public String getTypeSpecificError(FormQuestion question) {
      if (StringUtils.isNotBlank(question.validationRule)) {
         // Both bounds are optional but the separator is required, so '..' alone passes and sets
         // no limits.
         if (!StringUtils.contains(question.validationRule, ".."))
            return "'" + StringUtils.trimToEmpty(question.label)
                  + "' validation should use ISO dates separated by '..'";
         String before = StringUtils.substringBefore(question.validationRule, "..");
         String after = StringUtils.substringAfter(question.validationRule, "..");
         if (StringUtils.isNotBlank(before) && (fromString(before) == null))
            return "'" + StringUtils.trimToEmpty(question.label) + "' validation contains an invalid 'minimum' date";
         if (StringUtils.isNotBlank(after) && (fromString(after) == null))
            return "'" + StringUtils.trimToEmpty(question.label) + "' validation contains an invalid 'maximum' date";
      }
      return null;
   }

   @Override
   public String getTypeSpecificError(FormQuestion question, Answer answer) {
      if (answer.parts != null && !answer.parts.isEmpty())
         return "'" + StringUtils.trimToEmpty(question.label) + "' should not be answered in parts";
      Calendar calendar = get(answer);
      if (calendar == null)
         return null;
      if (StringUtils.isNotBlank(question.validationRule)) {
         Date minimum = fromString(StringUtils.substringBefore(question.validationRule, ".."));
         Date maximum = fromString(StringUtils.substringAfter(question.validationRule, ".."));
         // before and after are strict, so a date equal to either bound is accepted.
         if (minimum != null && calendar.getTime().before(minimum))
            return "'" + toString(question, answer) + "' is too early for '" + StringUtils.trimToEmpty(question.label)
                  + "'";
         if (maximum != null && calendar.getTime().after(maximum))
            return "'" + toString(question, answer) + "' is too late for '" + StringUtils.trimToEmpty(question.label)
                  + "'";
      }
      return null;
   }

   /**
    * Quotes the text so JsonUtil parses it as a JSON string into a Date; blank input gives null,
    * which callers treat as no bound.
    */
   Date fromString(String dateString) {
      if (StringUtils.isBlank(dateString))
         return null;
      return JsonUtil.fromJson('"' + dateString + '"', Date.class);
   }

   @Override
   public boolean isAnswered(FormQuestion question, Answer answer) {
      return get(answer) != null;
   }

   @Override
   public String toString(FormQuestion question, Answer answer) {
      Calendar calendar = get(answer);
      if (calendar == null)
         return "";
      // Formats back to the ten-character year-month-day form that get reads.
      return DateFormatUtils.format(calendar, DateFormatUtils.ISO_8601_EXTENDED_DATE_FORMAT.getPattern());
   }

   static TimeZone utc = TimeZone.getTimeZone("UTC");

   @Override
   public Calendar get(Answer answer) {
      return get(answer, utc);
   }

   /**
    * Parses the answer in the given time zone; the one-argument get always uses UTC.
    */
   public Calendar get(Answer answer, TimeZone timeZone) {
      if (answer == null || (answer.parts != null && !answer.parts.isEmpty()))
         return null;
      if (!QuestionType.DATE.equals(answer.questionType))
         return null;
      String string = StringUtils.trimToEmpty(answer.answerString);
      // Only ten characters after trimming are read: the year at 0-3, the month at 5-6 and the day
      // at 8-9.
      if (string.length() != 10)
         return null;
      if (StringUtils.isBlank(answer.answerString))
         return null;
      Calendar calendar = new GregorianCalendar();
      calendar.setTimeZone(timeZone);
      calendar.set(Calendar.YEAR, NumberUtils.toInt(StringUtils.substring(string, 0, 4)));
      // Calendar months start at zero, so month text 03 becomes 2.
      calendar.set(Calendar.MONTH, NumberUtils.toInt(StringUtils.substring(string, 5, 7)) - 1);
      calendar.set(Calendar.DAY_OF_MONTH, NumberUtils.toInt(StringUtils.substring(string, 8, 10)));
      // The new calendar starts at the current time, so truncation clears the hour, minute, second
      // and millisecond.
      calendar = DateUtils.truncate(calendar, Calendar.DATE);
      return calendar;
   }
}
