package com.fenvovel.sdk.navigation.listener;

import com.fenvovel.sdk.navigation.model.VoiceGuidance;

/**
 * VoiceGuidanceListener uses to callback text instruction during the current navigation.
 */
public interface VoiceGuidanceListener {
    /**
     * onVoiceGuidance uses to provide the latest voice message to play it
     *
     * @param voiceGuidance the text instruction during the current navigation
     */
    void onVoiceGuidance(VoiceGuidance voiceGuidance);
}
