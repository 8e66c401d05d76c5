package com.fenvovel.sdk.logshed;

import android.text.TextUtils;

import com.fenvovel.foundation.log.LogEnum;
import com.fenvovel.sdk.logging.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides generic attributes and behaviour for building logshed event packets
 *
 */
class LogShedGeneralEvent {
    /**
     * Shared by every subclass. Keys are unique, so adding an existing key replaces its value.
     */
    protected Map<String, Object> eventAttributes;

    public LogShedGeneralEvent() {
        eventAttributes = new HashMap<>();
    }

    /**
     * This method adds an attribute to the event. It stores the attribute internally.
     * @param key the key of the attribute to be added
     * @param value the value of the attribute to be added
     */
    public void addEventAttribute(String key, Object value){
        if(eventAttributes != null){
            eventAttributes.put(key, value);
        }
    }

    /**
     * Generates a JSON packet with the keys and values provided for this event.
     * @return the event as a JSON packet
     */
    public JSONObject toJsonPacket(){
        JSONObject jsonPacket = null;
        if(eventAttributes != null){
            // The packet is built from the current map contents. It is null only when
            // eventAttributes is null.
            jsonPacket = new JSONObject(eventAttributes);
        }
        return jsonPacket;
    }

    /**
     * This method recreates an event from a provided JSON packet.
     *
     * @param jsonPacket the JSON packet representing an event
     * @throws JSONException declared for callers; parsing errors are caught and logged
     */
    public void fromJSonPacket(JSONObject jsonPacket) throws JSONException {

        if (jsonPacket == null) {
            return;
        }

        // Existing attributes are cleared first, so the packet replaces the event's contents
        // rather than merging. A null packet leaves them untouched.
        if (eventAttributes != null) {
            eventAttributes.clear();
        } else {
            eventAttributes = new HashMap<>();
        }

        try {
            //parse all key-value pairs and put them in the attributes map
            Iterator<String> keys = jsonPacket.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Empty keys are skipped.
                if (!TextUtils.isEmpty(key)) {
                    Object value = jsonPacket.get(key);
                    if (value == null) {
                        continue;
                    }
                    eventAttributes.put(key, value);
                }
            }
        } catch (JSONException e) {
            // The JSONException is logged and not rethrown, and pairs read before it stay in the
            // map.
            Log.log(LogEnum.LogPriority.error, Log.MODULE_SDK, getClass(), jsonPacket.toString(), e);
        }
    }
}
