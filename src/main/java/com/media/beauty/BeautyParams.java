/*
 * Holds the beauty and filter strengths as process-wide static doubles that the slider panel and
 * other code read and write directly. A static initializer loads every field from BeautyPrefs the
 * first time the class is used, so saved values come back without any explicit setup call. The
 * panel stores values on a 0 to 1 scale and writes the matching preference each time it changes a
 * field. resetDefaults sets the face fields back to fixed defaults, saves each one and posts
 * BEAUTY_RESET; filter fields are left unchanged.
 */
package com.media.beauty;

import com.dorlerio.control.ActionCommand;
import com.dorlerio.control.ActionCommand.ActionType;
import com.util.BeautyPrefs;

import org.greenrobot.eventbus.EventBus;

/**
 * Comments above each field group give the module name that the panel sends with changes to those
 * fields.
 */
public class BeautyParams {
    // beauty_4Items
    public static double removePouch;
    public static double pouchSmiles;
    public static double brightenEye;
    public static double whitenTeeth;
    // beauty_Android_live
    public static double smooth;
    public static double whiten;
    public static double sharp;
    // reshape_live
    public static double deformOverall;
    public static double deformEye;
    public static double deformFace;
    public static double deformCutFace;
    public static double deformCheekbone;
    public static double deformJawbone;
    public static double deformNose;
    public static double deformMovNose;
    public static double deformZoomMouth;
    public static double deformChin;
    public static double deformForehead;
    public static double rotateEye;
    public static double eyeSpacing;
    public static double eyeMove;
    public static double mouthMove;
    public static double mouthCorner;
    //filters
    public static String filterName;
    public static double filterValue;
    public static double filterRouhe;
    public static double filterFifth;
    public static double filterFirst;
    public static double filterNaiYou;
    public static double filterYangQi;
    public static double filterJieGeng;
    public static double filterFourth;
    public static double filterMaKaLong;
    public static double filterWuYu;
    public static double filterRiZa;

    static {
        smooth = BeautyPrefs.getBlurStatus();
        whiten = BeautyPrefs.getWhite();
        deformEye = BeautyPrefs.getEyeStatus();
        deformOverall = BeautyPrefs.getFaceStatus();

        deformFace = BeautyPrefs.getBeautyFaceLittle();
        deformCutFace = BeautyPrefs.getBeautyFaceNarrow();
        deformChin = BeautyPrefs.getSmallChin();
        deformForehead = BeautyPrefs.getSmallForehead();
        deformNose = BeautyPrefs.getSmallNose();
        deformMovNose = BeautyPrefs.getShortNose();
        deformZoomMouth = BeautyPrefs.getSmallMouth();

        pouchSmiles = BeautyPrefs.getSmileFolds();
        removePouch = BeautyPrefs.getBlackEye();
        sharp = BeautyPrefs.getClear();

        deformJawbone = BeautyPrefs.getHeGu();
        deformCheekbone = BeautyPrefs.getQuanGu();

        rotateEye = BeautyPrefs.getEyeCorner();
        eyeSpacing = BeautyPrefs.getEyeSpacing();
        eyeMove = BeautyPrefs.getEyeMove();

        brightenEye = BeautyPrefs.getBrightEye();
        whitenTeeth = BeautyPrefs.getBrightTeeth();

        mouthMove = BeautyPrefs.getRenZhong();
        mouthCorner = BeautyPrefs.getSmile();

        filterName = BeautyPrefs.getFilterName();
        filterValue = BeautyPrefs.getFilterLevel();
        filterRouhe = BeautyPrefs.getFilterRouhe();
        filterFifth = BeautyPrefs.getFilterFifth();
        filterFirst = BeautyPrefs.getFilterFirst();
        filterNaiYou = BeautyPrefs.getFilterNaiYou();
        filterYangQi = BeautyPrefs.getFilterYangQi();
        filterJieGeng = BeautyPrefs.getFilterJieGeng();
        filterFourth = BeautyPrefs.getFilterFourth();
        filterMaKaLong = BeautyPrefs.getFilterMaKaLong();
        filterWuYu = BeautyPrefs.getFilterWuYu();
        filterRiZa = BeautyPrefs.getFilterRiZa();
    }

    /**
     * Each field is set and then saved with the same setter the slider panel uses for it, so the
     * stored and in-memory values agree. The float literals are widened to double, so smooth
     * becomes about 0.6000000238 rather than exactly 0.6. Only smooth, whiten, sharp and the
     * overall face and eye reshapes get non-zero defaults.
     */
    public static void resetDefaults() {
        BeautyParams.smooth = 0.6f;
        BeautyPrefs.setBlurStatus(smooth);

        BeautyParams.whiten = 0.1f;
        BeautyPrefs.setWhite(whiten);

        BeautyParams.deformOverall = 0.3f;
        BeautyPrefs.setFaceStatus(deformOverall);

        BeautyParams.deformEye = 0.3f;
        BeautyPrefs.setEyeStatus(deformEye);

        BeautyParams.rotateEye = 0.0f;
        BeautyPrefs.setEyeCorner(rotateEye);

        BeautyParams.eyeSpacing = 0.0f;
        BeautyPrefs.setEyeSpacing(eyeSpacing);

        BeautyParams.eyeMove = 0.0f;
        BeautyPrefs.setEyeMove(eyeMove);

        BeautyParams.brightenEye = 0.0f;
        BeautyPrefs.setBrightEye(brightenEye);

        BeautyParams.whitenTeeth = 0.0f;
        BeautyPrefs.setBrightTeeth(whitenTeeth);

        BeautyParams.mouthMove = 0.0f;
        BeautyPrefs.setRenZhong(mouthMove);

        BeautyParams.mouthCorner = 0.0f;
        BeautyPrefs.setSmile(mouthCorner);

        BeautyParams.deformFace = 0.0f;
        BeautyPrefs.setBeautyFaceLittle(deformFace);

        BeautyParams.deformCutFace = 0.0f;
        BeautyPrefs.setBeautyFaceNarrow(deformCutFace);

        BeautyParams.deformCheekbone = 0.0f;
        BeautyPrefs.setQuanGu(deformCheekbone);

        BeautyParams.deformJawbone = 0.0f;
        BeautyPrefs.setHeGu(deformJawbone);

        BeautyParams.deformNose = 0.0f;
        BeautyPrefs.setSmallNose(deformNose);

        BeautyParams.deformMovNose = 0.0f;
        BeautyPrefs.setShortNose(deformMovNose);

        BeautyParams.deformZoomMouth = 0.0f;
        BeautyPrefs.setSmallMouth(deformZoomMouth);

        BeautyParams.deformChin = 0.0f;
        BeautyPrefs.setSmallChin(deformChin);

        BeautyParams.deformForehead = 0.0f;
        BeautyPrefs.setSmallForehead(deformForehead);

        BeautyParams.removePouch = 0.0f;
        BeautyPrefs.setBlackEye(removePouch);

        BeautyParams.pouchSmiles = 0.0f;
        BeautyPrefs.setSmileFolds(pouchSmiles);

        BeautyParams.sharp = 0.2f;
        BeautyPrefs.setClear(sharp);

        // Posted only after every field and preference is written, so listeners that read
        // BeautyParams on this event see the final defaults.
        EventBus.getDefault().post(new ActionCommand(ActionType.BEAUTY_RESET));
    }
}
