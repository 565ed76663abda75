// Stand-in for the UT analytics SDK: a hit with all fields given.
package com.ut.mini.internal;

import com.ut.mini.UTHitBuilders;

import java.util.Map;

public class UTOriginalCustomHitBuilder extends UTHitBuilders.UTHitBuilder {
    public UTOriginalCustomHitBuilder(String page, int eventId, String arg1, String arg2, String arg3, Map<String, String> args) {
        fields.put("_field_page", page);
        fields.put("_field_event_id", String.valueOf(eventId));
        fields.put("_field_arg1", arg1);
        fields.put("_field_arg2", arg2);
        fields.put("_field_arg3", arg3);
        if (args != null) {
            fields.putAll(args);
        }
    }
}
