package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * a voice guidance prompt: its texts, prompt type and prompt category.
 */
public class VoiceGuidance implements Parcelable {

    /**
     * the prompt type is disclaimer
     */
    public static final byte PROMPT_TYPE_DISCLAIMER = 0;
    /**
     * the prompt type is navigation guidance
     */
    public static final byte PROMPT_TYPE_NAVIGATION_GUIDANCE = 1;
    /**
     * the prompt type is repeat navigation guidance
     */
    public static final byte PROMPT_TYPE_REPEAT_NAVIGATION_GUIDANCE = 2;

    /**
     * the prompt category is "prepare"
     */
    public static final byte PROMPT_CATEGORY_PREPARE = 0;
    /**
     * the prompt category is "info"
     */
    public static final byte PROMPT_CATEGORY_INFO = 1;
    /**
     * the prompt category is "action"
     */
    public static final byte PROMPT_CATEGORY_ACTION = 2;
    /**
     * the prompt category is "tone"
     */
    public static final byte PROMPT_CATEGORY_TONE = 3;
    /*
    * the prompt category is "other"
    */
    public static final byte PROMPT_CATEGORY_OTHER = 4;


    /**
     * Field initializers run before this body, so the initial empty list is replaced here.
     * createStringArrayList returns null if a null list was written, which makes getGuidanceTexts
     * able to return null after unparcelling.
     */
    private VoiceGuidance(Parcel in) {
        guidanceTexts = in.createStringArrayList();
        // Order is texts, prompt type, prompt category. It must match writeToParcel.
        promptType = in.readByte();
        promptCategory = in.readByte();
    }
    /**
     * voice guidance text list
     */
    private List<String> guidanceTexts = new ArrayList<>();
    /**
     * prompt type
     */
    private byte promptType = -1;
    /**
     * the category of prompt
     */
    private byte promptCategory = -1;

    /**
     * Defaults to an empty text list, with type and category set to -1. That value matches no
     * PROMPT_TYPE_* or PROMPT_CATEGORY_* constant, so it marks both as unset.
     */
    public VoiceGuidance() {
    }

    public List<String> getGuidanceTexts() {
        return guidanceTexts;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list are what gets parcelled.
     */
    public void setGuidanceTexts(List<String> guidanceTexts) {
        this.guidanceTexts = guidanceTexts;
    }

    public byte getPromptType() {
        return promptType;
    }

    public void setPromptType(byte promptType) {
        this.promptType = promptType;
    }

    public byte getPromptCategory() {
        return promptCategory;
    }

    public void setPromptCategory(byte promptCategory) {
        this.promptCategory = promptCategory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must stay texts, type, category to match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringList(guidanceTexts);
        out.writeByte(promptType);
        out.writeByte(promptCategory);
    }

    public static final Creator<VoiceGuidance> CREATOR = new Creator<VoiceGuidance>() {
        @Override
        public VoiceGuidance createFromParcel(Parcel in) {
            return new VoiceGuidance(in);
        }

        @Override
        public VoiceGuidance[] newArray(int size) {
            return new VoiceGuidance[size];
        }
    };
}
