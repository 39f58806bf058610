package com.tencent.liteav.beauty;

import android.graphics.Bitmap;

/** Stand-in for the TRTC SDK's beauty interface; the stand-in TRTCCloud logs each call. */
public interface TXBeautyManager {
    int TXBeautyStyleSmooth = 0;
    int TXBeautyStyleNature = 1;
    int TXBeautyStylePitu = 2;

    void setBeautyStyle(int style);

    void setBeautyLevel(float level);

    void setWhitenessLevel(float level);

    void enableSharpnessEnhancement(boolean enable);

    void setRuddyLevel(float level);

    void setFilter(Bitmap image);

    void setFilterStrength(float strength);
}
