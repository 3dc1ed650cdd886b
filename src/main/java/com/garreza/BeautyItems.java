/*
 * Builds the fixed catalogue of beauty settings, as three independent factory methods with no
 * shared state. getFaceBeautyItems pairs each of 23 face adjustments with a label, its
 * BeautyParams value and an on/off drawable pair. getFilterItems returns a no-filter entry
 * followed by seven filters. getBeautyParams repeats the same 23 face values and seven filter
 * values as a map keyed by field-style names, plus a "type" entry. Each call allocates new
 * collections, so callers may modify what they receive without affecting later calls.
 */
package com.garreza;

import com.dorlerio.control.BeautyParam;
import com.media.beauty.BeautyParams;
import com.media.beauty.filter.FilterItem;
import com.sjmedia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeautyItems {

    /**
     * Returns a new list of 23 entries, whose order is the order of the additions below. Each
     * entry holds a Chinese label, the BeautyParams value it controls, and two drawables whose
     * names end in _on and _off.
     */
    public List<BeautyParam> getFaceBeautyItems() {
        List<BeautyParam> faceList = new ArrayList<>();
        // Skin smoothing and whitening come first; getBeautyParams lists the same BeautyParams
        // values in the same order, under keys such as mFaceBeautyBlurLevel and
        // mFaceBeautyColorLevel.
        faceList.add(new BeautyParam("磨皮", BeautyParams.smooth, R.drawable.beauty_face_blur_on, R.drawable.beauty_face_blur_off));
        faceList.add(new BeautyParam("美白", BeautyParams.whiten, R.drawable.beauty_face_white_on, R.drawable.beauty_face_white_off));

        // The deform* values cover face shape, eyes, nose, mouth, chin and forehead; each one
        // appears here once and once in getBeautyParams.
        faceList.add(new BeautyParam("瘦脸", BeautyParams.deformOverall, R.drawable.beauty_face_thine_face_on, R.drawable.beauty_face_thine_face_off));
        faceList.add(new BeautyParam("大眼", BeautyParams.deformEye, R.drawable.beauty_face_big_eye_on, R.drawable.beauty_face_big_eye_off));

        faceList.add(new BeautyParam("清晰", BeautyParams.sharp, R.drawable.beauty_face_clear_on, R.drawable.beauty_face_clear_off));
        faceList.add(new BeautyParam("小脸", BeautyParams.deformFace, R.drawable.beauty_face_little_face_on, R.drawable.beauty_face_little_face_off));

        faceList.add(new BeautyParam("窄脸", BeautyParams.deformCutFace, R.drawable.beauty_face_thine_narrow_on, R.drawable.beauty_face_thine_narrow_off));
        // The cheekbone and jawbone entries use drawable names with a different pattern from their
        // neighbours, so a search by name for face drawables will not find them.
        faceList.add(new BeautyParam("瘦颧骨", BeautyParams.deformCheekbone, R.drawable.beauty_sai_on, R.drawable.beauty_sai_off));

        faceList.add(new BeautyParam("瘦下颌骨", BeautyParams.deformJawbone, R.drawable.beauty_hegu_on, R.drawable.beauty_hegu_off));
        faceList.add(new BeautyParam("瘦鼻", BeautyParams.deformNose, R.drawable.beauty_face_thine_nose_on, R.drawable.beauty_face_thine_nose_off));


        faceList.add(new BeautyParam("长鼻", BeautyParams.deformMovNose, R.drawable.beauty_face_long_nose_on, R.drawable.beauty_face_long_nose_off));
        faceList.add(new BeautyParam("嘴型", BeautyParams.deformZoomMouth, R.drawable.beauty_face_mouth_on, R.drawable.beauty_face_mouth_off));

        faceList.add(new BeautyParam("下巴", BeautyParams.deformChin, R.drawable.beauty_face_jaw_on, R.drawable.beauty_face_jaw_off));
        faceList.add(new BeautyParam("额头", BeautyParams.deformForehead, R.drawable.beauty_face_forhead_on, R.drawable.beauty_face_forhead_off));


        // From here on the entries are retouching controls rather than deform* values: pouches,
        // smile lines, eye angle, spacing and position, brighter eyes, whiter teeth, philtrum and
        // mouth corners.
        faceList.add(new BeautyParam("黑眼圈", BeautyParams.removePouch, R.drawable.beauty_black_eye_on, R.drawable.beauty_black_eye_off));
        faceList.add(new BeautyParam("法令纹", BeautyParams.pouchSmiles, R.drawable.beauty_fa_ling_wen_on, R.drawable.beauty_fa_ling_wen_off));

        faceList.add(new BeautyParam("眼角度", BeautyParams.rotateEye, R.drawable.beauty_yan_jiao_on, R.drawable.beauty_yan_jiao_off));
        faceList.add(new BeautyParam("眼距", BeautyParams.eyeSpacing, R.drawable.beauty_yan_ju_on, R.drawable.beauty_yan_ju_off));

        faceList.add(new BeautyParam("眼移动", BeautyParams.eyeMove, R.drawable.beauty_eye_move_on, R.drawable.beauty_eye_move_off));
        faceList.add(new BeautyParam("亮眼", BeautyParams.brightenEye, R.drawable.beauty_bright_eye_on, R.drawable.beauty_bright_eye_off));

        faceList.add(new BeautyParam("白牙", BeautyParams.whitenTeeth, R.drawable.beauty_bai_ya_on, R.drawable.beauty_bai_ya_off));
        faceList.add(new BeautyParam("缩人中", BeautyParams.mouthMove, R.drawable.beauty_ren_zhong_on, R.drawable.beauty_ren_zhong_off));

        faceList.add(new BeautyParam("嘴角", BeautyParams.mouthCorner, R.drawable.beauty_zui_jiao_on, R.drawable.beauty_zui_jiao_off));

        return faceList;
    }

    /**
     * Returns a new list of eight entries, with the no-filter option at index 0. Every real filter
     * shares one selected/unselected drawable pair and carries a string id, a label, the int 1,
     * and a BeautyParams value cast to float.
     */
    public ArrayList<FilterItem> getFilterItems() {
        ArrayList<FilterItem> filterList = new ArrayList<>();
        // The no-filter option has an empty id, its own drawable pair, the label "无" and a value
        // of 0f.
        filterList.add(new FilterItem("", R.drawable.beauty_fielter_none_selected, R.drawable.beauty_fielter_none_un_selected, "无", 1, 0f));
        // The float cast means the BeautyParams filter fields are not float-typed; each cast value
        // becomes the entry's last argument.
        filterList.add(new FilterItem("Filter_01_38", R.drawable.beauty_fielter_selected, R.drawable.beauty_fielter_un_selected, "柔白",
                                      1, (float) BeautyParams.filterFirst));

        // This entry, labelled "soft", uses filterRouhe, while the first filter ("柔白") uses
        // filterFirst. getBeautyParams follows the same pairing: beautyFilterSoft maps to
        // filterRouhe and beautyFilterRouHe maps to filterFirst.
        filterList.add(new FilterItem("Filter_28_Po6", R.drawable.beauty_fielter_selected, R.drawable.beauty_fielter_un_selected, "soft",
                                      1, (float) BeautyParams.filterRouhe));
        filterList.add(new FilterItem("Filter_03_20", R.drawable.beauty_fielter_selected, R.drawable.beauty_fielter_un_selected, "氧气",
                                      1, (float) BeautyParams.filterYangQi));
        filterList.add(new FilterItem("Filter_05_10", R.drawable.beauty_fielter_selected, R.drawable.beauty_fielter_un_selected, "洛丽塔",
                                      1, (float) BeautyParams.filterFourth));
        filterList.add(new FilterItem("Filter_23_Po1", R.drawable.beauty_fielter_selected, R.drawable.beauty_fielter_un_selected, "温柔",
                                      1, (float) BeautyParams.filterFifth));
        filterList.add(new FilterItem("Filter_11_09", R.drawable.beauty_fielter_selected, R.drawable.beauty_fielter_un_selected, "物语",
                                      1, (float) BeautyParams.filterWuYu));

        filterList.add(new FilterItem("Filter_13_02", R.drawable.beauty_fielter_selected, R.drawable.beauty_fielter_un_selected, "日杂",
                                      1, (float) BeautyParams.filterRiZa));
        return filterList;
    }

    /**
     * Returns a new HashMap with 31 keys: 23 face keys, seven filter keys and "type". Values are
     * stored as Object, so callers must cast. HashMap gives no iteration order, even though the
     * puts follow the list order.
     */
    public Map<String, Object> getBeautyParams() {

        Map<String, Object> beautyData = new HashMap<>();
        beautyData.put("mFaceBeautyBlurLevel", BeautyParams.smooth);
        beautyData.put("mFaceBeautyColorLevel", BeautyParams.whiten);

        beautyData.put("mFaceBeautyCheekThin", BeautyParams.deformOverall);
        beautyData.put("mFaceBeautyEnlargeEye", BeautyParams.deformEye);
        beautyData.put("mClear", BeautyParams.sharp);
        beautyData.put("mFaceBeautyCheekLittle", BeautyParams.deformFace);
        beautyData.put("mFaceBeautyCheekNarrow", BeautyParams.deformCutFace);
        beautyData.put("mThinCheekbone", BeautyParams.deformCheekbone);
        beautyData.put("mThinJawbone", BeautyParams.deformJawbone);

        beautyData.put("mThinNoseLevel", BeautyParams.deformNose);
        beautyData.put("mLongNose", BeautyParams.deformMovNose);
        beautyData.put("mMouthShape", BeautyParams.deformZoomMouth);
        beautyData.put("mChinLevel", BeautyParams.deformChin);
        beautyData.put("mForeheadLevel", BeautyParams.deformForehead);

        beautyData.put("mBlackEyeLevel", BeautyParams.removePouch);
        beautyData.put("mFaLingWenLevel", BeautyParams.pouchSmiles);
        beautyData.put("mEyeAngle", BeautyParams.rotateEye);
        beautyData.put("mYanJu", BeautyParams.eyeSpacing);
        beautyData.put("mEyeMove", BeautyParams.eyeMove);
        beautyData.put("mBrightEyesLevel", BeautyParams.brightenEye);
        beautyData.put("mBeautyTeethLevel", BeautyParams.whitenTeeth);
        beautyData.put("mSuoRenZhong", BeautyParams.mouthMove);
        beautyData.put("mMouthSmile", BeautyParams.mouthCorner);

        // The seven filter keys map to the same BeautyParams fields that getFilterItems uses, but
        // under different names. For example, beautyFilterQingYang maps to filterYangQi, the value
        // of the "氧气" list entry.
        beautyData.put("beautyFilterRouHe", BeautyParams.filterFirst);
        beautyData.put("beautyFilterQingYang", BeautyParams.filterYangQi);
        beautyData.put("beautyFilterSoft", BeautyParams.filterRouhe);
        beautyData.put("beautyFilterWenRou", BeautyParams.filterFifth);
        beautyData.put("beautyFilterLuoLiTa", BeautyParams.filterFourth);
        beautyData.put("beautyFilterWuYu", BeautyParams.filterWuYu);
        beautyData.put("beautyFilterRiZa", BeautyParams.filterRiZa);
        // "type" is the only value not taken from BeautyParams; it is a boxed Integer 1.
        beautyData.put("type", 1);

        return beautyData;
    }
}
