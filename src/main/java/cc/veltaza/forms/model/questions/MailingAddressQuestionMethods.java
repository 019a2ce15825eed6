/*
 * Validates and reads mailing-address answers for questions of type MAILING_ADDRESS. The
 * question-level check rejects options and other rules. The answer-level check first allows only
 * six part keys, then builds an Address through get and checks its country code length and postal
 * code. get trims each known part to null and upper-cases the country code. It returns null unless
 * the Address reports itself set, so isAnswered and toString treat an all-blank address as
 * unanswered and empty.
 */
package cc.veltaza.forms.model.questions;

import cc.veltaza.forms.model.Address;
import cc.veltaza.forms.model.Answer;
import cc.veltaza.forms.model.FormQuestion;
import cc.veltaza.forms.util.AddressUtil;

import org.apache.commons.lang3.StringUtils;

public class MailingAddressQuestionMethods extends BaseQuestionMethods<Address> {

    @Override
    public String getTypeSpecificError(FormQuestion question) {
        if ((question.options != null) && !question.options.isEmpty()) {
            return "'" + StringUtils.trimToEmpty(question.label) + "' should not contain any options";
        }

        if (question.otherRules != null) {
            return "'" + StringUtils.trimToEmpty(question.label) + "' should not contain 'other rules'";
        }

        return null;
    }

    @Override
    public String getTypeSpecificError(FormQuestion question, Answer answer) {
        // An answer with no parts has nothing to check here, so it passes.
        if (answer.parts == null) {
            return null;
        }

        // Any key outside the six fields is rejected before parsing, because get reads only those
        // six and would otherwise drop the rest without notice.
        for (String key : answer.parts.keySet()) {
            switch (key) {
                case "LINE_1":
                case "LINE_2":
                case "CITY":
                case "STATE":
                case "ZIP":
                case "COUNTRY_CODE":
                    break;
                default:
                    return "'" + question.label + "' contains unexpected answer part '" + key + "'";
            }
        }

        Address address = get(answer);

        if (address == null) {
            return null;
        }

        // Only the length is checked: 'usa' becomes 'USA' in get and fails here, 'us' passes as
        // 'US', and a blank code passes.
        if (StringUtils.isNotBlank(address.countryCode) && (address.countryCode.length() != 2)) {
            return "'" + question.label + "' contains an unknown country code: '" + address.countryCode + "'";
        }

        // The whole Address is passed to AddressUtil.isZipValid, and the message shows the zip as
        // trimmed by get.
        if (!AddressUtil.isZipValid(address)) {
            return "'" + question.label + "' contains an invalid postal code: '" + address.zip + "'";
        }

        return null;
    }

    @Override
    public boolean isAnswered(FormQuestion question, Answer answer) {
        return (this.get(answer) != null);
    }

    @Override
    public String toString(FormQuestion question, Answer answer) {
        Address address = this.get(answer);

        return (address == null) ? "" : address.toString();
    }

    @Override
    public Address get(Answer answer) {
        if ((answer == null) || (answer.parts == null) || answer.parts.isEmpty()) {
            return null;
        }

        // An answer recorded under another question type yields null even when its parts carry
        // these keys.
        if (!QuestionType.MAILING_ADDRESS.equals(answer.questionType)) {
            return null;
        }

        Address address = new Address();

        if (answer.parts.get("LINE_1") != null) {
            address.line1 = StringUtils.trimToNull(answer.parts.get("LINE_1").answerString);
        }

        if (answer.parts.get("LINE_2") != null) {
            address.line2 = StringUtils.trimToNull(answer.parts.get("LINE_2").answerString);
        }

        if (answer.parts.get("CITY") != null) {
            address.city = StringUtils.trimToNull(answer.parts.get("CITY").answerString);
        }

        if (answer.parts.get("STATE") != null) {
            address.state = StringUtils.trimToNull(answer.parts.get("STATE").answerString);
        }

        if (answer.parts.get("ZIP") != null) {
            address.zip = StringUtils.trimToNull(answer.parts.get("ZIP").answerString);
        }

        if (answer.parts.get("COUNTRY_CODE") != null) {
            // Upper-casing runs before trimming, and both accept null, so a part with no
            // answerString leaves countryCode null.
            address.countryCode = StringUtils.trimToNull(StringUtils.upperCase(answer.parts.get("COUNTRY_CODE").answerString));
        }

        // isSet decides whether anything was given; when it is false, isAnswered reports false and
        // toString returns an empty string.
        return address.isSet() ? address : null;
    }

}
