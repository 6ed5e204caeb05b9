/*
 * Checks that an attribute map has only string keys whose values are numbers, booleans or strings,
 * and logs an error and returns false at the first problem it finds. isValidMap walks the entries
 * and hands the "custom_attributes" entry to isValidCustomAttributes, which runs isValidMap again
 * on the nested map. It hands the "companies" entry to isValidCompanyAttributes, which runs
 * isValidMap on each map in the list. An empty map is valid.
 */
package io.intercom.android.sdk.utilities;

import io.intercom.android.sdk.logger.Logger;

import java.util.List;
import java.util.Map;

public class AttributeValidator {

    private static final String COMPANIES = "companies";
    private static final String CUSTOM_ATTRIBUTES = "custom_attributes";

    public static boolean isValidAttributes(Map<String, Object> attributes) {
        return isValidMap(attributes);
    }

    private static boolean isValidMap(Map attributes) {
        // Stops at the first bad entry, so later entries are neither checked nor logged. A null
        // value fails the type test, because null is not an instance of any type.
        for (Object object : attributes.entrySet()) {
            Map.Entry pair = (Map.Entry) object;

            if (!(pair.getKey() instanceof String)) {
                Logger.ERROR("The key " + pair.getKey() + " is not of type string.");
                return false;
            } else {
                if (CUSTOM_ATTRIBUTES.equals(pair.getKey())) {
                    if (!isValidCustomAttributes(attributes)) {
                        return false;
                    }
                } else if (COMPANIES.equals(pair.getKey())) {
                    if (!isValidCompanyAttributes(attributes)) {
                        return false;
                    }
                } else if (!(pair.getValue() instanceof Number)
                        && !(pair.getValue() instanceof Boolean)
                        && !(pair.getValue() instanceof String)) {
                    Logger.ERROR("The attribute " + pair.getValue() + " is not a number, string or boolean.");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Nested custom attributes follow the same rules as the top level through isValidMap, so a
     * "custom_attributes" or "companies" key inside them is checked in the same way.
     */
    private static boolean isValidCustomAttributes(Map attributes) {
        if (attributes.containsKey(CUSTOM_ATTRIBUTES)) {
            Object customAttributes = attributes.get(CUSTOM_ATTRIBUTES);
            if (customAttributes instanceof Map) {
                return isValidMap((Map) customAttributes);
            }
            Logger.ERROR("The custom_attribute key must contain a value that is of type Map.");
            return false;
        }
        return true;
    }

    private static boolean isValidCompanyAttributes(Map attributes) {
        if (attributes.containsKey(COMPANIES)) {
            Object companyObject = attributes.get(COMPANIES);
            // Each company must be a Map that passes isValidMap on its own; an empty list passes.
            if (companyObject instanceof List) {
                for (Object object : (List) companyObject) {
                    if (object instanceof Map) {
                        if (!isValidMap((Map) object)) {
                            return false;
                        }
                    } else {
                        Logger.ERROR("All company objects in the list must be of type Map.");
                        return false;
                    }
                }
            } else {
                Logger.ERROR("The companies key must contain a value that is of type List.");
                return false;
            }
        }
        return true;
    }

}
