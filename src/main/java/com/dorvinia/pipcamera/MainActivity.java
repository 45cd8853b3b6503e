/*
 * Both buttons open the same image picker. The request code records which button started it, and
 * onActivityResult uses that code to open PipActivity or CropActivity with the picked Uri.
 */
package com.dorvinia.pipcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Home screen: PIP and Blur each ask for a picture and open their editor with it.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Request codes that carry the chosen editor through the picker and back.
     */
    private static final int PICK_PIP = 1, PICK_BLUR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_pip).setOnClickListener(this);
        findViewById(R.id.btn_blur).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        // Any view other than btn_pip counts as the blur button.
        startActivityForResult(pick, v.getId() == R.id.btn_pip ? PICK_PIP : PICK_BLUR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // a cancelled pick stays home
        if (resultCode != RESULT_OK) return;
        // Every request code other than PICK_PIP opens CropActivity.
        Intent editor = new Intent(this, requestCode == PICK_PIP ? PipActivity.class : CropActivity.class);
        editor.setData(data.getData());
        startActivity(editor);
    }
}
