package cc.veltaza.forms.model;

import cc.veltaza.forms.model.questions.QuestionType;
import cc.veltaza.foundation.model.Pojo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(namespace = "FormQuestion")
public class FormQuestion extends Pojo {

   public String code;
   public QuestionType type;

   // The label is displayed as the label in front of the question
   public String label;
   // The caption is a more wordy question text that is shown below the question in some cases
   public String caption;
   public boolean required;
   // See the QuestionType to find out how validation rules are used
   public String validationRule;

   public Long priceCents;
   public Long fairMarketValueCents;
   public List<Option> options = new ArrayList<>();
   public OtherRules otherRules;
   // See the QuestionType to find out how options display is used
   public OptionsDisplay optionsDisplay;
   // See the QuestionType to find out how the field is used
   public FieldDisplay fieldDisplay;

   public enum OptionsDisplay {

      CHECKBOXES, RADIO_BUTTONS, DROPDOWN;
   }

   public enum FieldDisplay {

      NORMAL, MONEY;
   }

   public static class Option extends Pojo {

      // The value is stored in the answer
      public String value;
      // The label is displayed in front of the option
      public String label;
      public Long priceCents;
      public Long fairMarketValueCents;
      public String reportingCode;
   }

   public static class OtherRules extends Option {

      public enum Type {
         PRICE, VALUE;
      }

      // OtherRules allows a question to accept a write-in answer

      public Type type;
      // min and max are only applied to questions of type PRICE
      public Long minimumPriceCents;
      public Long maximumPriceCents;
   }
}
