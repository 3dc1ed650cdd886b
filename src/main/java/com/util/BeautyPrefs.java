/*
 * Stores beauty slider values in SharedPreferences, using the context held by the BeautyManager
 * singleton. Every call depends on BeautyManager.getInstance().getContext() returning a usable
 * context. Float values go through the private writeFloatPref/readFloatPref pair: setters narrow
 * the double to float before storing, and getters widen the stored float back to double. Filter
 * values live in the "beauty_filter_dy" file, face-shaping values in "beauty_info_status_dy", and
 * one int volume in "zego_rtc_info". Each getter supplies its own default, which is returned while
 * its key has never been written.
 */
package com.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.BeautyManager;

/**
 * Every write here uses commit, which writes synchronously, rather than apply; this annotation
 * silences the lint warning about that.
 */
@SuppressLint("ApplySharedPref")
public class BeautyPrefs {
    /**
     * The value is cast to float, so it does not round-trip exactly. For example, 0.1 is stored as
     * 0.1f and getFilterLevel then returns about 0.10000000149.
     */
    public static void setFilterLevel(double num) {
        writeFloatPref("beauty_filter_dy", "filter_level", (float) num);
    }

    /**
     * Defaults to 0 while no level has been saved.
     */
    public static double getFilterLevel() {
        return readFloatPref("beauty_filter_dy", "filter_level", 0f);
    }

    /**
     * Stored in the same file as the filter floats but as a String. Writing a float under
     * "filter_name" would make getString throw a ClassCastException.
     */
    public static void setFilterName(String nowFilterName) {
        SharedPreferences prefs = BeautyManager.getInstance().getContext().getSharedPreferences("beauty_filter_dy", Activity.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("filter_name", nowFilterName);
        editor.commit();
    }

    public static String getFilterName() {
        SharedPreferences prefs = BeautyManager.getInstance().getContext().getSharedPreferences("beauty_filter_dy", Activity.MODE_PRIVATE);
        return prefs.getString("filter_name", "");
    }

    /**
     * The per-filter intensities from here on default to 0.3 when unset.
     */
    public static void setFilterRouhe(double num) {
        writeFloatPref("beauty_filter_dy", "filter_rouhe", (float) num);
    }

    public static double getFilterRouhe() {
        return readFloatPref("beauty_filter_dy", "filter_rouhe", 0.3f);
    }

    public static void setFilterWuYu(double num) {
        writeFloatPref("beauty_filter_dy", "filter_wu_yu", (float) num);
    }

    public static double getFilterWuYu() {
        return readFloatPref("beauty_filter_dy", "filter_wu_yu", 0.3f);
    }

    public static void setFilterRiZa(double num) {
        writeFloatPref("beauty_filter_dy", "filter_ri_za", (float) num);
    }
    public static double getFilterRiZa() {
        return  readFloatPref("beauty_filter_dy", "filter_ri_za", 0.3f);
    }

    public static void setFilterYangQi(double num) {
        writeFloatPref("beauty_filter_dy", "filter_yang_qi", (float) num);
    }

    public static double getFilterYangQi() {
        return  readFloatPref("beauty_filter_dy", "filter_yang_qi", 0.3f);
    }

    public static double getFilterNaiYou() {
        return readFloatPref("beauty_filter_dy", "filter_nai_you", 0.3f);
    }

    public static double getFilterJieGeng() {
        return readFloatPref("beauty_filter_dy", "filter_jie_geng", 0.3f);
    }

    /**
     * Unlike the neighbouring filters, this one falls back to 0.6.
     */
    public static double getFilterMaKaLong() {
        return readFloatPref("beauty_filter_dy", "filter_ma_ka_long", 0.6f);
    }

    /**
     * setFilterValue, saveFilterValue and putFilterValue all write the same key. A value saved
     * through any of them is read back by getFilterValue, getStrongFilterValue and
     * loadStrongFilterValue alike.
     */
    public static void setFilterValue(double num) {
        writeFloatPref("beauty_filter_dy", "", (float) num);
    }

    public static void saveFilterValue(double num) {
        writeFloatPref("beauty_filter_dy", "", (float) num);
    }

    public static void putFilterValue(double num) {
        writeFloatPref("beauty_filter_dy", "", (float) num);
    }

    public static double getFilterValue() {
        return readFloatPref("beauty_filter_dy", "", 0.3f);
    }

    /**
     * Reads the same key as getFilterValue but falls back to 0.6 instead of 0.3. The two getters
     * differ only until something has been written.
     */
    public static double getStrongFilterValue() {
        return readFloatPref("beauty_filter_dy", "", 0.6f);
    }

    public static double loadStrongFilterValue() {
        return readFloatPref("beauty_filter_dy", "", 0.6f);
    }

    /**
     * getFloat returns defaultValue when the key is absent and throws a ClassCastException when
     * the key holds a value of another type. The float is widened to double on return.
     */
    private static double readFloatPref(String prefsName, String prefsKey, float defaultValue) {
        return BeautyManager.getInstance().getContext().getSharedPreferences(prefsName, Activity.MODE_PRIVATE).getFloat(prefsKey, defaultValue);
    }

    /**
     * Opens the named file, replaces a single key and commits at once. The boolean that commit
     * returns is ignored.
     */
    private static void writeFloatPref(String prefsName, String prefsKey, float num) {
        SharedPreferences prefs = BeautyManager.getInstance().getContext().getSharedPreferences(prefsName,  Activity.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putFloat(prefsKey, num);
        editor.commit();
    }

    /**
     * Kept in its own preferences file, apart from the beauty values.
     */
    public static void setOtherAnchorVolume(int vol) {
        SharedPreferences prefs = BeautyManager.getInstance().getContext().getSharedPreferences("zego_rtc_info", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt("other_anchor_volume", vol);
        editor.commit();
    }

    /**
     * Defaults to 100 when no volume has been stored.
     */
    public static int getOtherAnchorVolume() {
        SharedPreferences prefs = BeautyManager.getInstance().getContext().getSharedPreferences("zego_rtc_info", Context.MODE_PRIVATE);
        return prefs.getInt("other_anchor_volume", 100);
    }

    /**
     * Face-shaping values in "beauty_info_status_dy" default to 0 unless a getter says otherwise.
     * The exceptions are white at 0.1, clear at 0.2, eye and face at 0.3, and blur at 0.6.
     */
    public static void setSmallMouth(double mouth) {
        writeFloatPref("beauty_info_status_dy", "small_mouth_level", (float) mouth);
    }

    public static double getSmallMouth() {
        return readFloatPref("beauty_info_status_dy", "small_mouth_level", 0f);
    }

    public static void setSmallChin(double chin) {
        writeFloatPref("beauty_info_status_dy", "small_chin_status", (float) chin);
    }

    public static double getSmallChin() {
        return readFloatPref("beauty_info_status_dy", "small_chin_status", 0f);
    }

    public static void setSmallForehead(double forehead) {
        writeFloatPref("beauty_info_status_dy", "small_fore_head_status", (float) forehead);
    }

    public static double getSmallForehead() {
        return readFloatPref("beauty_info_status_dy", "small_fore_head_status", 0f);
    }

    public static void setSmallNose(double nose) {
        writeFloatPref("beauty_info_status_dy", "small_nose_status", (float) nose);
    }

    public static double getSmallNose() {
        return readFloatPref("beauty_info_status_dy", "small_nose_status", 0f);
    }

    public static void setShortNose(double nose) {
        writeFloatPref("beauty_info_status_dy", "short_nose_status", (float) nose);
    }

    public static double getShortNose() {
        return readFloatPref("beauty_info_status_dy", "short_nose_status", 0f);
    }

    /**
     * setStatusValue and saveStatusValue write the same key, and getStatusValue and
     * loadStatusValue both read it with a default of 0, so these four names are interchangeable.
     */
    public static void setStatusValue(double value) {
        writeFloatPref("beauty_info_status_dy", "", (float) value);
    }

    public static double getStatusValue() {
        return readFloatPref("beauty_info_status_dy", "", 0f);
    }

    public static void saveStatusValue(double value) {
        writeFloatPref("beauty_info_status_dy", "", (float) value);
    }

    public static double loadStatusValue() {
        return readFloatPref("beauty_info_status_dy", "", 0f);
    }

    public static void setBlackEye(double eye) {
        writeFloatPref("beauty_info_status_dy", "black_eye", (float) eye);
    }

    public static double getBlackEye() {
        return readFloatPref("beauty_info_status_dy", "black_eye", 0f);
    }

    public static void setWhite(double white) {
        writeFloatPref("beauty_info_status_dy", "white_status", (float) white);
    }

    /**
     * Defaults to 0.1 while no value has been saved.
     */
    public static double getWhite() {
        return readFloatPref("beauty_info_status_dy", "white_status", 0.1f);
    }

    public static void setClear(double clear) {
        writeFloatPref("beauty_info_status_dy", "clear_status", (float) clear);
    }


    public static double getClear() {
        // Defaults to 0.2 while no value has been saved.
        return readFloatPref("beauty_info_status_dy", "clear_status", 0.2f);
    }

    public static void setHeGu(double heGu) {
        writeFloatPref("beauty_info_status_dy", "he_gu_status", (float) heGu);
    }


    public static double getHeGu() {
        return readFloatPref("beauty_info_status_dy", "he_gu_status", 0.0f);
    }

    public static void setEyeCorner(double eyeCorner) {
        writeFloatPref("beauty_info_status_dy", "eye_corner_status", (float) eyeCorner);
    }

    public static double getEyeCorner() {
        return readFloatPref("beauty_info_status_dy", "eye_corner_status", 0.0f);
    }


    public static void setEyeMove(double eyeMove) {
        writeFloatPref("beauty_info_status_dy", "eye_move_status", (float) eyeMove);
    }


    public static double getEyeMove() {
        return readFloatPref("beauty_info_status_dy", "eye_move_status", 0.0f);
    }

    public static void setBrightEye(double brightEye) {
        writeFloatPref("beauty_info_status_dy", "bright_eye_status", (float) brightEye);
    }


    public static double getBrightEye() {
        return readFloatPref("beauty_info_status_dy", "bright_eye_status", 0.0f);
    }

    public static void setBrightTeeth(double brightTeeth) {
        writeFloatPref("beauty_info_status_dy", "bright_teeth_status", (float) brightTeeth);
    }

    public static double getBrightTeeth() {
        return readFloatPref("beauty_info_status_dy", "bright_teeth_status", 0.0f);
    }

    public static void setRenZhong(double RenZhong) {
        writeFloatPref("beauty_info_status_dy", "ren_zhong_status", (float) RenZhong);
    }

    public static double getRenZhong() {
        return readFloatPref("beauty_info_status_dy", "ren_zhong_status", 0.0f);
    }

    public static void setSmile(double SmileProgress) {
        writeFloatPref("beauty_info_status_dy", "smile_status", (float) SmileProgress);
    }

    public static double getSmile() {
        return readFloatPref("beauty_info_status_dy", "smile_status", 0.0f);
    }

    public static void setQuanGu(double QuanGuProgress) {
        writeFloatPref("beauty_info_status_dy", "quan_gu_status", (float) QuanGuProgress);
    }

    public static double getQuanGu() {
        return readFloatPref("beauty_info_status_dy", "quan_gu_status", 0.0f);
    }

    public static void setEyeStatus(double eyeProgress) {
        writeFloatPref("beauty_info_status_dy", "eye_status", (float) eyeProgress);
    }

    public static double getEyeStatus() {
        // Defaults to 0.3, as does getFaceStatus.
        return readFloatPref("beauty_info_status_dy", "eye_status", 0.3f);
    }

    public static void setFaceStatus(double faceProgress) {
        writeFloatPref("beauty_info_status_dy", "face_status", (float) faceProgress);
    }

    public static double getFaceStatus() {
        return readFloatPref("beauty_info_status_dy", "face_status", 0.3f);
    }

    /**
     * Uses the key "blur_status_new", so anything stored under another blur key in this file is
     * not read here.
     */
    public static void setBlurStatus(double blurLevel) {
        writeFloatPref("beauty_info_status_dy", "blur_status_new", (float) blurLevel);
    }

    public static double getBlurStatus() {
        // Defaults to 0.6 while nothing has been saved.
        return readFloatPref("beauty_info_status_dy", "blur_status_new", 0.6f);
    }

    /**
     * Little and narrow face are two separate keys, each defaulting to 0.
     */
    public static void setBeautyFaceLittle(double progress) {
        writeFloatPref("beauty_info_status_dy", "beauty_face_little", (float) progress);
    }

    public static void setBeautyFaceNarrow(double progress) {
        writeFloatPref("beauty_info_status_dy", "beauty_face_narrow", (float) progress);
    }

    public static double getBeautyFaceNarrow() {
        return readFloatPref("beauty_info_status_dy", "beauty_face_narrow", 0f);
    }

    public static double getBeautyFaceLittle() {
        return readFloatPref("beauty_info_status_dy", "beauty_face_little", 0.0f);
    }

    public static void setSmileFolds(double smileFolds) {
        writeFloatPref("beauty_info_status_dy", "smile_folds_status", (float) smileFolds);
    }

    public static double getSmileFolds() {
        return readFloatPref("beauty_info_status_dy", "smile_folds_status", 0.0f);
    }

    public static void setEyeSpacing(double eyeSpacing) {
        writeFloatPref("beauty_info_status_dy", "eye_spacing_status", (float) eyeSpacing);
    }

    public static double getEyeSpacing() {
        return readFloatPref("beauty_info_status_dy", "eye_spacing_status", 0.0f);
    }

    /**
     * Writes "filter_first", which getFilterFirst reads. getFilterRouhe reads "filter_rouhe", so
     * values set here do not show up there.
     */
    public static void setFilterRouheAlt(double num) {
        writeFloatPref("beauty_filter_dy", "filter_first", (float) num);
    }

    public static double getFilterFirst() {
        return readFloatPref("beauty_filter_dy", "filter_first", 0.3f);
    }

    /**
     * "filter_fourth" and "filter_fifth" each have their own setter and getter pair, both with a
     * default of 0.3.
     */
    public static void setFilterFourth(double num) {
        writeFloatPref("beauty_filter_dy", "filter_fourth", (float) num);
    }

    public static double getFilterFourth() {
        return readFloatPref("beauty_filter_dy", "filter_fourth", 0.3f);
    }

    public static void setFilterFifth(double num) {
        writeFloatPref("beauty_filter_dy", "filter_fifth", (float) num);
    }

    public static double getFilterFifth() {
        return readFloatPref("beauty_filter_dy", "filter_fifth", 0.3f);
    }
}
