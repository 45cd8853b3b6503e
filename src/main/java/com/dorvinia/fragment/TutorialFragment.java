/*
 * Walks through numbered steps, taking each text from the tutorial_steps array. Creating the view
 * shows step 1. The host then calls onFrameMoved, onImageMoved and onSeekBarChanged as the user
 * acts, and each one advances only at its own step, so repeats and out-of-order calls do nothing.
 * Each step calls one listener method, and step 4 also shows the done button. The listener and the
 * "width" argument must be set before onCreateView.
 */
package com.dorvinia.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvinia.pipcamera.R;

/**
 * The first-launch tutorial of the PIP editor: move the frame, move the picture, change the
 * background, then the effects and a button that ends it.
 */
public class TutorialFragment extends Fragment {

    public interface TutorialListener {
        void onToggleFrame();

        void onToggleImage();

        void onShowBackground();

        void onShowEffects();

        void onFinish();
    }

    private TutorialListener tutorialListener;
    private TextView stepText;
    private View doneButton;
    /**
     * 0 until onCreateView, since nextStep increments before it reads.
     */
    private int step;

    public void setTutorialListener(TutorialListener tutorialListener) {
        this.tutorialListener = tutorialListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        stepText = (TextView) view.findViewById(R.id.tutorial_text);
        // below the square canvas, whose width the PIP editor passes
        ((ViewGroup.MarginLayoutParams) stepText.getLayoutParams()).topMargin = getArguments().getInt("width");
        doneButton = view.findViewById(R.id.tutorial_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tutorialListener.onFinish();
            }
        });
        // Takes step from 0 to 1, showing the first text and calling onToggleFrame.
        nextStep();
        return view;
    }

    public void onFrameMoved() {
        if (step == 1) nextStep();
    }

    public void onImageMoved() {
        if (step == 2) nextStep();
    }

    public void onSeekBarChanged() {
        if (step == 3) nextStep();
    }

    private void nextStep() {
        step++;
        // Step 1 uses index 0 of the array.
        stepText.setText(getResources().getStringArray(R.array.tutorial_steps)[step - 1]);
        if (step == 1) {
            tutorialListener.onToggleFrame();
        } else if (step == 2) {
            tutorialListener.onToggleImage();
        } else if (step == 3) {
            tutorialListener.onShowBackground();
        } else {
            tutorialListener.onShowEffects();
            doneButton.setVisibility(View.VISIBLE);
        }
    }
}
