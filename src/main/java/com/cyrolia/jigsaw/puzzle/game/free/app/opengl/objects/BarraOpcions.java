/*
 * Drives an in-game options bar that slides down into its ConstraintLayout parent when the main
 * button is pressed, and slides back above the parent's top edge when touchesBegan runs. The
 * constructor wires four buttons: one toggles a two-value shape state read through
 * getFichaSelection, one cycles a three-value preview state and reports it to the listener, one
 * requests exit, and the main button opens the bar. View changes outside click handlers are posted
 * to a Handler on the main looper, so those methods can be called from any thread. The visible
 * flag records whether the bar is open.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.opengl.objects;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.cyrolia.jigsaw.puzzle.game.free.app.R;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.GameClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.utils.Listeners;

public class BarraOpcions {
    /**
     * Toggled between 0 and 1 by the shapes button, reset to 0 by restart and returned by
     * getFichaSelection.
     */
    private int shapeState=0;
    private final View groupViews;
    private final Button mainButton;
    /**
     * Cycles 0, 1, 2 on each preview press; restart reloads it from the saved preference.
     */
    private int previewState=0;
    /**
     * True while the bar is slid down; it is read and written only inside posted runnables, so
     * each slide runs once per open or close.
     */
    private boolean visible;
    private final Listeners.GameListener listener;

    public BarraOpcions(final View groupViews, View container, Listeners.GameListener listener) {
        this.listener=listener;
        this.groupViews = groupViews;
        final TextView shapesLabel = groupViews.findViewById(R.id.shapeLabel);
        Button shapesButton = groupViews.findViewById(R.id.shapeButton);
        Button previewButton = groupViews.findViewById(R.id.previewButton);
        Button closeButton = groupViews.findViewById(R.id.closeButton);
        mainButton = container.findViewById(R.id.MainButtonId);
        View gradientView=groupViews.findViewById(R.id.gradientView);

        // Two shades of one colour for a left-to-right gradient, the first fully transparent and
        // the second partly opaque.
        int[] colors={Color.parseColor("#00E873F3"), Color.parseColor("#60E873F3")};
        GradientDrawable gd1=new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gd1.setCornerRadius(0f);
        // setBackground exists only from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            gradientView.setBackground(gd1);
        }else{
            gradientView.setBackgroundDrawable(gd1);
        }



        shapesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shapeState = (shapeState+1)%2;
            }
        });
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps 2 back to 0, so the listener receives 1, 2, 0, 1, … on successive presses.
                previewState=(previewState+1)%3;
                listener.onSetPreview(previewState);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit callback is queued on the main looper instead of being called directly,
                // so it runs after this click handler returns.
                Handler uiHandler = new Handler(shapesLabel.getContext().getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onExit();
                    }
                });

            }
        });

        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The group is hidden at once and shown again only inside the posted runnable when
                // visible is false, so a press while the bar is open leaves the group hidden.
                groupViews.setVisibility(View.GONE);
                Handler uiHandler = new Handler(shapesLabel.getContext().getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!visible){
                            groupViews.setVisibility(View.VISIBLE);
                            visible = true;
                            // Slide the options bar down into view
                            ConstraintSet constraintSet=new ConstraintSet();
                            constraintSet.clone((ConstraintLayout)groupViews.getParent());
                            // Dropping the bottom anchor and pinning the top edge to the parent's
                            // top places the bar inside the parent; touchesBegan reverses this.
                            constraintSet.clear(R.id.barraOpcionsConstraintLayout, ConstraintSet.BOTTOM);
                            constraintSet.connect(R.id.barraOpcionsConstraintLayout,ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP);
                            // beginDelayedTransition needs API 19 and must run before applyTo so
                            // the constraint change animates; below 19 the bar jumps into place.
                            if (Build.VERSION.SDK_INT >= 19) {
                                TransitionManager.beginDelayedTransition((ConstraintLayout) groupViews.getParent());
                            }
                            constraintSet.applyTo((ConstraintLayout) groupViews.getParent());
                            // The main button fades out over 100 ms while the bar is open;
                            // touchesBegan fades it back in over 300 ms.
                            mainButton.animate().setDuration(100).alpha(0.0f);
                        }
                    }});
            }
        });
    }
    /**
     * Resets the flags for a new round without moving the bar: visible becomes false, the main
     * button becomes fully opaque, previewState is reloaded from preferences and shapeState
     * returns to 0.
     */
    public void restart(){
        Handler uiHandler = new Handler(mainButton.getContext().getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                visible = false;
                mainButton.setAlpha(1.0f);
                previewState= GameClass.getInstance().preferences.preferedPreview;
                shapeState=0;
            }
        });


    }
    public void touchesBegan(){
        Handler uiHandler = new Handler(mainButton.getContext().getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if(visible){
                    visible = false;
                    // Slide the options bar back up above the screen
                    mainButton.animate().setDuration(300).alpha(1.0f);
                    ConstraintSet constraintSet=new ConstraintSet();
                    constraintSet.clone((ConstraintLayout)groupViews.getParent());
                    // Tying the bar's bottom edge to the parent's top parks the whole bar just
                    // above the visible area.
                    constraintSet.clear(R.id.barraOpcionsConstraintLayout, ConstraintSet.TOP);
                    constraintSet.connect(R.id.barraOpcionsConstraintLayout,ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.TOP);
                    if (Build.VERSION.SDK_INT >= 19) {
                        TransitionManager.beginDelayedTransition((ConstraintLayout) groupViews.getParent());
                    }
                    constraintSet.applyTo((ConstraintLayout) groupViews.getParent());
                }
            }});

    }
    /**
     * Hides both the main button and the bar; enable shows both again and makes the group visible
     * regardless of the visible flag.
     */
    public void disable() {
        Handler uiHandler = new Handler(mainButton.getContext().getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                mainButton.setVisibility(View.GONE);
                groupViews.setVisibility(View.GONE);
            }});
    }

    public void enable() {
        Handler uiHandler = new Handler(mainButton.getContext().getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                mainButton.setVisibility(View.VISIBLE);
                groupViews.setVisibility(View.VISIBLE);
            }});
    }
    public int getFichaSelection(){
        return shapeState;
    }
}
