/*
 * Builds a dialog shown at the bottom of the screen where the user tunes face beauty strengths and
 * picks a filter, and keeps static values, saved preferences and the event bus in step. show()
 * inflates the layout, wires two horizontal lists and one shared slider, and restores the tab and
 * slider state that fields keep between openings. The slider listener routes each user drag, by
 * current tab and the adapter's selected position, into a BeautyParams field, a BeautyPrefs setter
 * and a posted ActionCommand. The instance registers on EventBus when built, answers RESET_BEAUTY
 * on the main thread, and needs unregister() to stop receiving events.
 */
package com.media.beauty;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.BeautyManager;
import com.adapter.FaceAdapter;
import com.adapter.FilterAdapter;
import com.garreza.BeautyItems;
import com.dorlerio.control.ActionCommand;
import com.dorlerio.control.ActionCommand.ActionType;
import com.media.effect.beauty.data.BeautyChangeData;
import com.sjmedia.R;
import com.util.BeautyPrefs;
import com.util.SystemUtils;
import com.view.BeautyDialog;
import com.view.BeautySeekBarLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BeautyPanel {
    private Context context;

    private RecyclerView faceRecycler;
    private RecyclerView filterRecycler;

    private TextView faceTab;
    private TextView filterTab;

    private View faceTabLine;
    private View filterTabLine;
    private LinearLayout resetLayout;

    /**
     * Created on the first show() and reused by later openings, so the selected position and the
     * per-item percents survive closing the dialog.
     */
    private FaceAdapter faceAdapter;

    private FilterAdapter filterAdapter;

    /**
     * One slider serves both tabs; currentTab decides which list its drags write to.
     */
    private BeautySeekBarLayout seekBarLayout;
    /**
     * Created once per panel and handed to both adapters and to the dismiss event; each show()
     * reloads the adapters' items from it.
     */
    private BeautyItems paramStore;
    /**
     * Tab the slider currently writes to, set only inside selectTab.
     */
    private int currentTab = 0;
    /**
     * Tab chosen by the user, kept across show() calls so a reopened dialog opens on the same tab.
     */
    private int selectedTab; // 0 -> face, 1-> filter
    /**
     * Whether the slider is shown on the face tab; it turns true once a face item is selected and
     * is never cleared.
     */
    private boolean faceValueSet = false;
    /**
     * Last slider progress for the face tab, 0 to 100, restored when switching back to that tab.
     */
    private int faceLevel = 0;
    /**
     * Whether the slider is shown on the filter tab; selecting filter position 0 clears it.
     */
    private boolean filterValueSet = false;
    /**
     * Last slider progress for the filter tab, 0 to 100; for example a filter value of 0.35 gives
     * Math.round(35.0) = 35.
     */
    private int filterLevel = 0;
    private BeautyDialog dialog;

    /**
     * Registers with EventBus right away, so RESET_BEAUTY can arrive before show(); unregister()
     * must be called to release the instance from the bus.
     */
    public BeautyPanel(Context context) {
        this.context = context;
        paramStore = new BeautyItems();
        EventBus.getDefault().register(this);
    }

    /**
     * Posts the current beauty params from paramStore when the dialog closes, whatever closed it.
     */
    private void onDialogDismissed(DialogInterface dialogInterface) {
        EventBus.getDefault().post(new ActionCommand(ActionType.BEAUTY_DIALOG_DISMISS, paramStore.getBeautyParams()));
    }

    /**
     * Makes the slider visible and moves it to the item's stored percent, used directly as
     * progress because the slider handler divides by 100. Also caches that value in faceLevel so
     * selectTab(0) can restore it later.
     */
    private void selectFaceItem(int pos) {
        faceValueSet = true;
        seekBarLayout.setVisibility(View.VISIBLE);
        faceLevel = faceAdapter.getItems().get(pos).getPercent();
        seekBarLayout.setProgress(faceAdapter.getItems().get(pos).getPercent());
    }

    /**
     * Only asks for a confirmation step; the values are reset when a RESET_BEAUTY event reaches
     * onMediaEvent.
     */
    private void requestReset() {
        EventBus.getDefault().post(new ActionCommand(ActionType.SHOW_RESET_DIALOG));
    }

    /**
     * Paints both tabs unselected; selectTab then paints the active one, so the order of those two
     * calls matters.
     */
    private void updateTabColors() {
        faceTab.setTextColor(BeautyManager.getInstance().getContext().getResources().getColor(R.color.beauty_type_text_unselected));
        filterTab.setTextColor(BeautyManager.getInstance().getContext().getResources().getColor(R.color.beauty_type_text_unselected));
    }

    /**
     * Each call inflates a fresh view and builds a new dialog, but reuses the adapters, the
     * selected tab and the cached levels kept in fields.
     */
    public void show() {
        View view = View.inflate(context, R.layout.show_beauty_setting, null);

        seekBarLayout = view.findViewById(R.id.beayty_seek_bar);
        seekBarLayout.setOnSeekBarChangeListener(new SeekBarListener());
        faceRecycler = view.findViewById(R.id.rv_beauty_face);
        resetLayout = view.findViewById(R.id.rl_reset_beauty_face);
        filterRecycler = view.findViewById(R.id.rv_beauty_filter);
        faceTab = view.findViewById(R.id.tv_beauty_face);
        faceTabLine = view.findViewById(R.id.tv_beauty_face_line);
        filterTab = view.findViewById(R.id.tv_beauty_filter);
        filterTabLine = view.findViewById(R.id.tv_beauty_filter_line);
        faceTab.setOnClickListener(new TabClickListener());
        filterTab.setOnClickListener(new TabClickListener());
        // The top area shares the tab listener, which treats its id as a request to close the
        // dialog.
        view.findViewById(R.id.v_top).setOnClickListener(new TabClickListener());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // The item list is refreshed on every opening even when the adapter already exists, so
        // values changed elsewhere in paramStore show up.
        if (faceAdapter == null) {
            faceAdapter = new FaceAdapter(context, paramStore.getFaceBeautyItems());
        }
        faceAdapter.setItems(paramStore.getFaceBeautyItems());

        faceRecycler.setAdapter(faceAdapter);
        faceRecycler.setLayoutManager(linearLayoutManager);
        faceAdapter.setItemSelectListener(new ItemSelectListener() {
            @Override
            public void onItemSelected(int pos) {
                selectFaceItem(pos);
            }
        });

        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestReset();
            }
        });

        LinearLayoutManager filterLayoutManager = new LinearLayoutManager(context);
        filterLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // Records whether this call built the filter adapter, so the default filter is picked only
        // on the first opening and a later opening keeps the user's choice.
        boolean newFilterAdapterCreated = false;
        if (filterAdapter == null) {
            filterAdapter = new FilterAdapter(context, paramStore.getFilterItems());
            newFilterAdapterCreated = true;
        }
        filterAdapter.updateItems(paramStore.getFilterItems());

        filterRecycler.setAdapter(filterAdapter);
        filterRecycler.setLayoutManager(filterLayoutManager);
        filterAdapter.setItemSelectListener(new ItemSelectListener() {
            @Override
            public void onItemSelected(int pos) {
                // Position 0 hides the slider and marks the filter slider unset; any other
                // position shows it and caches its level as value times 100.
                if (pos == 0) {
                    filterValueSet = false;
                    seekBarLayout.setVisibility(View.GONE);
                } else {
                    filterValueSet = true;
                    seekBarLayout.setVisibility(View.VISIBLE);
                    filterLevel = Math.round(filterAdapter.getItems().get(pos).getValue() * 100);
                }
                // Runs for every position, including 0, so the slider's progress always matches
                // the chosen item even when hidden.
                seekBarLayout.setProgress(Math.round(filterAdapter.getItems().get(pos).getValue() * 100));
                // Reads name and value from the adapter's selected item rather than from pos, then
                // writes them to the static params, the preferences and an event in that order.
                BeautyParams.filterName = filterAdapter.getSelectedItem().getName();
                BeautyParams.filterValue = filterAdapter.getSelectedItem().getValue();
                BeautyPrefs.setFilterName(filterAdapter.getSelectedItem().getName());
                BeautyPrefs.setFilterLevel(filterAdapter.getSelectedItem().getValue());
                EventBus.getDefault().post(new ActionCommand(ActionType.BEAUTY_FILTER_NAME, filterAdapter.getSelectedItem().getName(), filterAdapter.getSelectedItem().getValue()));
            }
        });

        // Called after setItemSelectListener, so the listener is already attached when the default
        // is chosen.
        if (newFilterAdapterCreated) {
            filterAdapter.selectDefault();
        }

        // Shows the underline of the remembered tab and recomputes its cached level from the
        // adapter's current selection; -1 means nothing is selected and the cached level is kept.
        if (selectedTab == 1) {
            faceTabLine.setVisibility(View.GONE);
            filterTabLine.setVisibility(View.VISIBLE);
            int pos = filterAdapter.getSelectedPosition();
            if (pos != -1)
                filterLevel = Math.round(filterAdapter.getItems().get(pos).getValue() * 100);
        } else {
            filterTabLine.setVisibility(View.GONE);
            faceTabLine.setVisibility(View.VISIBLE);
            int pos = faceAdapter.getSelectedPosition();
            if (pos != -1)
                faceLevel = faceAdapter.getItems().get(pos).getPercent();
        }

        // On the first opening the face tab has no slider value yet, so item 0 is selected to show
        // the slider; later openings skip this because faceValueSet stays true.
        if (selectedTab == 0 && !faceValueSet) {
            selectFaceItem(0);
        }
        // Called after the levels above are cached, because selectTab reads faceLevel or
        // filterLevel to place the slider.
        selectTab(selectedTab);
        dialog = new BeautyDialog();
        dialog.show(context, view, 1, Gravity.BOTTOM, -1, -2, 0, R.style.beauty_dialog_transparent);
        // Dismissal from any cause, including the top area, ends in onDialogDismissed and its
        // event.
        dialog.setDismissListener(dialogInterface -> {
            onDialogDismissed(dialogInterface);
        });
    }

    /**
     * Switches list, reset button and slider visibility for tab 0 (face) or 1 (filter). Any other
     * value changes nothing and leaves both tab colours as they were, because currentTextView
     * stays null.
     */
    public void selectTab(int type) {
        TextView currentTextView = null;
        switch (type) {
            case 0:
                currentTab = 0;
                faceRecycler.setVisibility(View.VISIBLE);
                resetLayout.setVisibility(View.VISIBLE);
                filterRecycler.setVisibility(View.GONE);
                if (faceValueSet) {
                    seekBarLayout.setVisibility(View.VISIBLE);
                    seekBarLayout.setProgress(faceLevel);
                } else
                    seekBarLayout.setVisibility(View.GONE);
                updateTabColors();
                currentTextView = faceTab;
                break;
            case 1:
                faceRecycler.setVisibility(View.GONE);
                resetLayout.setVisibility(View.GONE);
                filterRecycler.setVisibility(View.VISIBLE);
                if (filterValueSet) {
                    seekBarLayout.setVisibility(View.VISIBLE);
                    seekBarLayout.setProgress(filterLevel);
                } else {
                    seekBarLayout.setVisibility(View.GONE);
                }
                currentTab = 1;
                updateTabColors();
                currentTextView = filterTab;
                break;
        }
        if (currentTextView != null)
            currentTextView.setTextColor(BeautyManager.getInstance().getContext().getResources().getColor(R.color.beauty_type_text_selected));
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shared by the face tab, the filter tab and the top area; taps that SystemUtils reports as
     * too fast are ignored before the id is checked.
     */
    class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (SystemUtils.isTapTooFast()) {
                return;
            }

            int id = view.getId();
            // The top area closes the dialog and returns early, so selectedTab and the tabs stay
            // unchanged.
            if (id == R.id.v_top) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
            }
            if (id == R.id.tv_beauty_face) {
                filterTabLine.setVisibility(View.GONE);
                faceTabLine.setVisibility(View.VISIBLE);
                faceAdapter.getSelectedPosition();
                selectedTab = 0;
            } else if (id == R.id.tv_beauty_filter) {
                faceTabLine.setVisibility(View.GONE);
                filterTabLine.setVisibility(View.VISIBLE);
                selectedTab = 1;
            }
            // Runs for either tab id; an id that matches neither re-applies the tab already
            // selected.
            selectTab(selectedTab);
        }
    }

    /**
     * Turns slider progress from 0 to 100 into a strength from 0 to 1 for the selected face item
     * or filter.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Skips changes made by setProgress in selectFaceItem and selectTab, so restoring the
            // slider never writes values or posts events.
            if (!fromUser) return;

            switch (currentTab) {
                case 0:
                    // The face level is cached before the selection check, so it updates even when
                    // no item is selected.
                    faceLevel = progress;
                    if (faceAdapter.getSelectedPosition() == -1)
                        return;
                    String beautyModule = "";
                    String beautyFeature = "";
                    // Divided as float and then widened, so progress 60 gives 0.6f widened to
                    // double, about 0.6000000238.
                    double smoothValue = ((float) progress) / 100.0f;
                    // Each list position maps to one BeautyParams field, one BeautyPrefs setter
                    // and a module and feature name pair sent to the effect engine; the order must
                    // match the order of items in the face list.
                    switch (faceAdapter.getSelectedPosition()) {
                        case 0: // smooth
                            BeautyParams.smooth = smoothValue;
                            BeautyPrefs.setBlurStatus(smoothValue);
                            beautyModule = "beauty_Android_live";
                            beautyFeature = "smooth";
                            break;
                        case 1: // whiten
                            BeautyParams.whiten = smoothValue;
                            BeautyPrefs.setWhite(smoothValue);
                            beautyModule = "beauty_Android_live";
                            beautyFeature = "whiten";
                            break;
                        case 2: // deformOverall
                            BeautyParams.deformOverall = smoothValue;
                            BeautyPrefs.setFaceStatus(smoothValue);
                            beautyModule = "reshape_live";
                            beautyFeature = "Internal_Deform_Overall";
                            break;
                        case 3: // deformEye
                            BeautyParams.deformEye = smoothValue;
                            BeautyPrefs.setEyeStatus(smoothValue);
                            beautyModule = "reshape_live";
                            beautyFeature = "Internal_Deform_Eye";
                            break;
                        case 4: // sharp
                            BeautyParams.sharp = smoothValue;
                            BeautyPrefs.setClear(smoothValue);
                            beautyModule = "beauty_Android_live";
                            beautyFeature = "sharp";
                            break;
                        case 5: // deformFace
                            BeautyParams.deformFace = smoothValue;
                            BeautyPrefs.setBeautyFaceLittle(smoothValue);
                            beautyModule = "reshape_live";
                            beautyFeature = "Internal_Deform_Face";
                            break;
                        case 6: // deformCutFace
                            BeautyParams.deformCutFace = smoothValue;
                            BeautyPrefs.setBeautyFaceNarrow(smoothValue);
                            beautyModule = "reshape_live";
                            beautyFeature = "Internal_Deform_CutFace";
                            break;
                        case 7: // deformCheekbone
                            BeautyParams.deformCheekbone = smoothValue;
                            BeautyPrefs.setQuanGu(smoothValue);
                            beautyModule = "reshape_live";
                            beautyFeature = "Internal_Deform_Zoom_Cheekbone";
                            break;
                        case 8: // deformJawbone
                            BeautyParams.deformJawbone = smoothValue;
                            BeautyPrefs.setHeGu(smoothValue);
                            beautyModule = "reshape_live";
                            beautyFeature = "Internal_Deform_Zoom_Jawbone";
                            break;
                        case 9: // deformNose
                            BeautyParams.deformNose = smoothValue;
                            BeautyPrefs.setSmallNose(smoothValue);
                            beautyModule = "reshape_live";
                            beautyFeature = "Internal_Deform_Nose";
                            break;
                        case 10: // deformMovNose
                            BeautyParams.deformMovNose = smoothValue;
                            BeautyPrefs.setShortNose(smoothValue);
                            beautyModule = "reshape_live";
                            beautyFeature = "Internal_Deform_MovNose";
                            break;
                        case 11: // deformZoomMouth
                            BeautyParams.deformZoomMouth = smoothValue;
                            BeautyPrefs.setSmallMouth(smoothValue);
                            beautyModule = "reshape_live";
                            beautyFeature = "Internal_Deform_ZoomMouth";
                            break;
                        case 12: // deformChin
                            BeautyParams.deformChin = smoothValue;
                            BeautyPrefs.setSmallChin(smoothValue);
                            beautyModule = "reshape_live";
                            beautyFeature = "Internal_Deform_Chin";
                            break;
                        case 13: // deformForehead
                            BeautyParams.deformForehead = smoothValue;
                            BeautyPrefs.setSmallForehead(smoothValue);
                            beautyModule = "reshape_live";
                            beautyFeature = "Internal_Deform_Forehead";
                            break;
                        case 14: // removePouch
                            BeautyParams.removePouch = smoothValue;
                            BeautyPrefs.setBlackEye(smoothValue);
                            beautyModule = "beauty_4Items";
                            beautyFeature = "BEF_BEAUTY_REMOVE_POUCH";
                            break;
                        case 15: // pouchSmiles
                            BeautyParams.pouchSmiles = smoothValue;
                            BeautyPrefs.setSmileFolds(smoothValue);
                            beautyModule = "beauty_4Items";
                            beautyFeature = "BEF_BEAUTY_SMILES_FOLDS";
                            break;
                        case 16: // rotateEye
                            BeautyParams.rotateEye = smoothValue;
                            BeautyPrefs.setEyeCorner(smoothValue);
                            beautyModule = "reshape_live";
                            beautyFeature = "Internal_Deform_RotateEye";
                            break;
                        case 17: // eyeSpacing
                            BeautyParams.eyeSpacing = smoothValue;
                            BeautyPrefs.setEyeSpacing(smoothValue);
                            beautyModule = "reshape_live";
                            beautyFeature = "Internal_Eye_Spacing";
                            break;
                        case 18: // eyeMove
                            BeautyParams.eyeMove = smoothValue;
                            BeautyPrefs.setEyeMove(smoothValue);
                            beautyModule = "reshape_live";
                            beautyFeature = "Internal_Deform_Eye_Move";
                            break;
                        case 19: // brightenEye
                            BeautyParams.brightenEye = smoothValue;
                            BeautyPrefs.setBrightEye(smoothValue);
                            beautyModule = "beauty_4Items";
                            beautyFeature = "BEF_BEAUTY_BRIGHTEN_EYE";
                            break;
                        case 20: // whitenTeeth
                            BeautyParams.whitenTeeth = smoothValue;
                            BeautyPrefs.setBrightTeeth(smoothValue);
                            beautyModule = "beauty_4Items";
                            beautyFeature = "BEF_BEAUTY_WHITEN_TEETH";
                            break;
                        case 21: // mouthMove
                            BeautyParams.mouthMove = smoothValue;
                            BeautyPrefs.setRenZhong(smoothValue);
                            beautyModule = "reshape_live";
                            beautyFeature = "Internal_Deform_MovMouth";
                            break;
                        case 22: // mouthCorner
                            BeautyParams.mouthCorner = smoothValue;
                            BeautyPrefs.setSmile(smoothValue);
                            beautyModule = "reshape_live";
                            beautyFeature = "Internal_Deform_MouthCorner";
                            break;
                        default:
                            break;
                    }
                    // Positions outside 0 to 22 leave module and feature as empty strings, and the
                    // event is still posted with those names and the value.
                    BeautyChangeData data = new BeautyChangeData(beautyModule, beautyFeature, smoothValue);
                    EventBus.getDefault().post(new ActionCommand(ActionType.BEAUTY_CHANGE, data));
                    // Storing progress back on the item lets a later selectFaceItem or reopening
                    // restore the slider to this value.
                    faceAdapter.getItems().get(faceAdapter.getSelectedPosition()).setPercent(progress);
                    break;
                case 1:
                    // Here the check comes before filterLevel is updated, so with no selection the
                    // cached filter level stays unchanged.
                    if (filterAdapter.getSelectedPosition() == -1)
                        return;

                    filterLevel = progress;
                    double filterValue = ((float) progress) / 100.0f;
                    // Positions 1 to 7 also update that filter's own field and preference;
                    // position 0 and positions above 7 only update the shared values below.
                    switch (filterAdapter.getSelectedPosition()) {
                        case 1: // filterFirst
                            BeautyParams.filterFirst = filterValue;
                            BeautyPrefs.setFilterRouheAlt(filterValue);
                            break;
                        case 2: // filterRouhe
                            BeautyParams.filterRouhe = filterValue;
                            BeautyPrefs.setFilterRouhe(filterValue);
                            break;
                        case 3: // filterYangQi
                            BeautyParams.filterYangQi = filterValue;
                            BeautyPrefs.setFilterYangQi(filterValue);
                            break;
                        case 4: // filterFourth
                            BeautyParams.filterFourth = filterValue;
                            BeautyPrefs.setFilterFourth(filterValue);
                            break;
                        case 5: // filterFifth
                            BeautyParams.filterFifth = filterValue;
                            BeautyPrefs.setFilterFifth(filterValue);
                            break;
                        case 6: // filterWuYu
                            BeautyParams.filterWuYu = filterValue;
                            BeautyPrefs.setFilterWuYu(filterValue);
                            break;
                        case 7: // filterRiZa
                            BeautyParams.filterRiZa = filterValue;
                            BeautyPrefs.setFilterRiZa(filterValue);
                            break;
                        default:
                            break;
                    }
                    // The item value, the shared filterValue, its preference and the
                    // BEAUTY_FILTER_VALUE event are updated for every selected position.
                    filterAdapter.getSelectedItem().setValue((float) filterValue);
                    BeautyParams.filterValue = filterValue;
                    BeautyPrefs.setFilterLevel(filterValue);
                    EventBus.getDefault().post(new ActionCommand(ActionType.BEAUTY_FILTER_VALUE, filterAdapter.getSelectedItem().getValue()));
                    break;

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Delivered on the main thread because it touches views; it uses faceAdapter and
     * seekBarLayout, which exist only after show() has run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaEvent(ActionCommand actionCommand) {
        switch (actionCommand.getAction()) {
            case RESET_BEAUTY:
                // Writes defaults to the static fields and preferences and posts BEAUTY_RESET
                // before the list reloads its items from paramStore.
                BeautyParams.resetDefaults();
                faceAdapter.updateItems(paramStore.getFaceBeautyItems());
                // Reselects the current face item so the slider and faceLevel take that item's
                // percent after the reset.
                selectFaceItem(faceAdapter.getSelectedPosition());
                break;
        }
    }

    /**
     * Receives the index of the tapped item in the adapter's list; both adapters report through
     * it.
     */
    public interface ItemSelectListener {
        void onItemSelected(int pos);
    }
}
