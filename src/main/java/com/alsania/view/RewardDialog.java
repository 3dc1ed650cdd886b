/*
 * Runs a reward-picking round in which the user flips a fixed number of gift cards in a grid and
 * then submits the picks. showRewards stores the pick count and both gift lists. showDialog then
 * binds the grid to the selected list. Each tap flips a card, records its id and lights the next
 * indicator. Once the count is reached, the grid switches to the full list, the remaining cards
 * flip over and the commit button appears. Committing sends the picks and resets the round.
 */
package com.alsania.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.leisi.ui.R;
import com.alsania.adapter.RewardItemAdapter;
import com.alsania.domain.IconItem;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class RewardDialog implements AdapterView.OnItemClickListener {

    /**
     * Turns a view about its vertical axis from fromDegrees to toDegrees while moving the camera
     * along z by up to depth, which gives a perspective flip. The camera is created in initialize,
     * so the framework must initialize the animation before applyTransformation runs.
     */
    public class Flip3dAnimation extends Animation {
        private final float   fromDegrees;
        private final float   toDegrees;
        private final float   centerX;
        private final float   centerY;
        private final float   depth;
        private final boolean reverse;
        private Camera        camera;

        public Flip3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depth, boolean reverse) {
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
            this.centerX = centerX;
            this.centerY = centerY;
            this.depth = depth;
            this.reverse = reverse;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final float fromDegrees = this.fromDegrees;
            // The angle is interpolated linearly: going from 0 to 90, an interpolatedTime of 0.5
            // gives 45 degrees.
            float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;

            final float centerX = this.centerX;
            final float centerY = this.centerY;
            final Camera camera = this.camera;

            final Matrix matrix = t.getMatrix();

            camera.save();
            // With reverse, the z offset grows from 0 to depth and pushes the view away as it
            // turns; otherwise it shrinks from depth to 0. With depth 310 and time 0.5, both give
            // 155.
            if (reverse) {
                camera.translate(0.0f, 0.0f, depth * interpolatedTime);
            } else {
                camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
            }
            camera.rotateY(degrees);
            camera.getMatrix(matrix);
            camera.restore();

            // The camera rotates about the origin, so the matrix moves the view's centre to the
            // origin and back again; this makes the turn happen about the view's centre.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            camera = new Camera();
        }
    }

    /**
     * Starts the second half of a card flip once the first half ends, posting it so it runs after
     * the current animation callback.
     */
    private final class FlipAnimationListener implements Animation.AnimationListener {
        private final View view;

        private FlipAnimationListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.post(new ShowGiftRunnable(view));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    private final class ShowGiftRunnable implements Runnable {
        private final View view;

        public ShowGiftRunnable(View view) {
            this.view = view;
        }

        /**
         * The first half left the card edge-on at 90 degrees. This step swaps the front image for
         * the gift layout and turns the card from -90 back to 0, so the new face appears from the
         * same edge.
         */
        @Override
        public void run() {
            final float centerX = view.getWidth() / 2.0f;
            final float centerY = view.getHeight() / 2.0f;

            view.findViewById(R.id.iv_front).setVisibility(View.GONE);
            view.findViewById(R.id.rl_gift).setVisibility(View.VISIBLE);
            Flip3dAnimation rotation = new Flip3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            view.startAnimation(rotation);
        }
    }

    /**
     * The one shared instance keeps the Context it was first created with; later getInstance calls
     * ignore their argument.
     */
    private static RewardDialog      instance;

    private int                      giftCount;
    private ArrayList<IconItem>      gifts;
    private ArrayList<IconItem>      selectedGifts;
    private Button                   commitButton;
    private GridView                 gridView;
    private View                     rootView;
    private int                      selectedCount = 0;

    private Dialog                   dialog;
    /**
     * Holds the comma-separated ids of picked items in pick order; for example, picking 4 and then
     * 9 gives "4,9".
     */
    private StringBuilder            selectedIds;
    private ArrayList<Button>        countButtons;

    private Context                  context;

    private RewardItemAdapter        adapter;

    public static RewardDialog getInstance(Context ctx) {
        if (instance == null) {
            instance = new RewardDialog(ctx);
        }
        return instance;
    }

    private RewardDialog(Context ctx) {
        this.context = ctx;
        this.countButtons = new ArrayList<Button>();
        this.selectedIds = new StringBuilder();
        dialog = new Dialog(ctx, R.style.dialog);
        initViews();
    }

    /**
     * Runs the first half of a flip. It turns the view from radan to radanTo about its centre over
     * 500 ms while moving it away, and setFillAfter holds it edge-on until FlipAnimationListener
     * starts the second half.
     */
    private void flipView(View view, float radan, float radanTo) {
        final float cornerX = view.getWidth() / 2.0f;
        final float cornerY = view.getHeight() / 2.0f;
        final float depth = 310.0f;

        // Create a new start 3D rotation.
        Flip3dAnimation rotation = new Flip3dAnimation(radan, radanTo, cornerX, cornerY, depth, true);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new FlipAnimationListener(view));

        view.startAnimation(rotation);
    }

    private void initViews() {
        rootView = View.inflate(context, R.layout.reward_dialog, null);
        commitButton = (Button) rootView.findViewById(R.id.bt_commit);
        gridView = (GridView) rootView.findViewById(R.id.gv);
        gridView.setOnItemClickListener(this);
        countButtons.add((Button) rootView.findViewById(R.id.bt1));
        countButtons.add((Button) rootView.findViewById(R.id.bt2));
        countButtons.add((Button) rootView.findViewById(R.id.bt3));
        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // submitRewards reads selectedIds and giftCount, so it must run before reset
                // clears them.
                dialog.dismiss();
                submitRewards();
                reset();
            }
        });
    }

    /**
     * Clears per-round state. The gift fields hold the very lists passed to showRewards, so clear
     * empties the caller's lists; the commit button stays hidden until the next round's picks are
     * complete.
     */
    private void reset() {
        if (selectedGifts != null) {
            selectedGifts.clear();
        }
        if (gifts != null) {
            gifts.clear();
        }
        commitButton.setVisibility(View.GONE);
        selectedCount = 0;
        selectedIds.delete(0, selectedIds.length());
    }

    private void submitRewards() {
        if (selectedIds.length() > 0) {
            String ids = selectedIds.toString();
            HashMap<Object, Object> args = new HashMap<Object, Object>();
            args.put("fuid", PreferenceUtils.loadUser(context).getUserId());
            args.put("reward_ids", ids);
            args.put("day", giftCount);
            ServiceRequest request = new ServiceRequest(10087, args);
            RequestDispatcher.startRequestFromContext(request, context);
        }
    }

    /**
     * Must run before showDialog, which builds its adapter from the selected list. countButtons
     * has three entries, so day must not exceed three.
     */
    public void showRewards(int day, ArrayList<IconItem> selected, ArrayList<IconItem> allRewards) {
        reset();
        this.giftCount = day;
        this.selectedGifts = selected;
        this.gifts = allRewards;
        for (int i = 0; i < day; i++) {
            countButtons.get(i).setVisibility(View.VISIBLE);
            countButtons.get(i).setSelected(false);
        }
    }

    public void showDialog(boolean cancelable, boolean cancelOutside) {
        adapter = new RewardItemAdapter(selectedGifts, context);
        gridView.setAdapter(adapter);
        Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
        rootView.setMinimumWidth((int) (display.getWidth() * 0.8f));
        dialog.setContentView(rootView);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOutside);
        // When the context is not an Activity, the window gets a system window type; the second
        // setType replaces the first.
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IconItem item = (IconItem) parent.getItemAtPosition(position);
        // A tap counts only while picks remain and the item is not already picked; any other tap
        // is ignored.
        if (selectedCount < giftCount && !item.selected) {
            flipView(view, 0.0f, 90.0f);
            item.selected = true;
            if (selectedIds.length() > 0) {
                selectedIds.append("," + item.id);
            } else {
                selectedIds.append(item.id);
            }
            // selectedCount is the index of this pick's indicator and is advanced afterwards, so
            // the n-th pick lights the n-th button.
            countButtons.get(selectedCount).setSelected(true);
            selectedCount++;
            if (selectedCount == giftCount) {
                // After the last pick, the 1000 ms delay lets the final flip, two halves of 500
                // ms, finish before the grid content changes.
                view.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The adapter now shows every gift, and the loop flips each visible child
                        // whose front image still shows, which reveals the unpicked cards. Only
                        // the grid's current children are reached.
                        adapter.updateItems(gifts);
                        for (Button bt : countButtons) {
                            bt.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < gridView.getChildCount(); i++) {
                            View childView = gridView.getChildAt(i);
                            if (childView.findViewById(R.id.iv_front).getVisibility() == View.VISIBLE) {
                                flipView(gridView.getChildAt(i), 0.0f, 90.0f);
                            }
                        }
                        commitButton.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
