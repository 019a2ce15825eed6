/*
 * Binds each question type to one methods instance, created when the enum initialises, so every
 * answer of a type is handled by that single instance.
 */
package cc.veltaza.forms.model.questions;

public enum QuestionType {

    STRING(new StringQuestionMethods()),
    QUANTITY(new QuantityQuestionMethods()),
    AMOUNT(new AmountQuestionMethods()),
    NUMBER(new NumberQuestionMethods()),
    DECIMAL(new DecimalQuestionMethods()),
    EMAIL_ADDRESS(new EmailAddressQuestionMethods()),
    MAILING_ADDRESS(new MailingAddressQuestionMethods()),
    NAME(new NameQuestionMethods()),
    PICK_MANY(new PickManyQuestionMethods()),
    YES_NO(new YesNoQuestionMethods()),
    DATE(new DateQuestionMethods());

    public BaseQuestionMethods<?> methods;

    QuestionType(BaseQuestionMethods<?> methods) {
        this.methods = methods;

        // Each methods object is told which constant owns it at construction, before any caller
        // can reach it through the enum.
        methods.setType(this);
    }

}
