package cc.veltaza.forms.util;

import cc.veltaza.forms.model.Address;

import org.apache.commons.lang3.StringUtils;

public class AddressUtil {

    // A blank country is the US, where a zip is five digits or ZIP+4; a blank zip is not checked here
    public static boolean isZipValid(Address address) {
        if (StringUtils.isBlank(address.zip)) {
            return true;
        }

        if (StringUtils.isNotBlank(address.countryCode) && !"US".equals(address.countryCode)) {
            return true;
        }

        return address.zip.trim().matches("\\d{5}(-\\d{4})?");
    }

}
