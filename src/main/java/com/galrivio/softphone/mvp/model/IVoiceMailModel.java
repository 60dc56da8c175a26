/*
 * Declares a single query returning VoiceMailModel entries for an integer status.
 */
package com.galrivio.softphone.mvp.model;

import java.util.ArrayList;

public interface IVoiceMailModel {
    ArrayList<VoiceMailModel> getVoiceMails(int status);
}
