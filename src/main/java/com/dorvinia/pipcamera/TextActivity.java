package com.dorvinia.pipcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Edits the text of a text sticker: done returns the bundle it got with the typed text.
 */
public class TextActivity extends Activity implements View.OnClickListener {

    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        editText = (EditText) findViewById(R.id.edit_text);
        editText.setText(getIntent().getStringExtra("text"));
        findViewById(R.id.done).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // back, or done with an empty text, leaves the result cancelled
        String text = editText.getText().toString();
        if (v.getId() == R.id.done && !text.isEmpty()) {
            Intent result = new Intent().putExtras(getIntent());
            result.putExtra("text", text);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
