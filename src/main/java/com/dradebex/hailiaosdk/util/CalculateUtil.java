package com.dradebex.hailiaosdk.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class CalculateUtil {

	private TextView textViewCount;
	private int limitCount;
	private EditText editTextInput;

	public void updateParams(TextView textViewCount, int limitCount,
                             EditText editTextInput) {
		this.textViewCount = textViewCount;
		this.limitCount = limitCount;
		this.editTextInput = editTextInput;
		// Adds a new watcher on every call, so calling this twice on the same EditText attaches
		// two watchers.
		this.editTextInput.addTextChangedListener(inputtextWatcher);
		try {
			updateTextViewCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateTextViewCount() throws Exception {
		String gbkText = editTextInput.getText().toString();
		// The limit is counted in GBK bytes and shown halved. For example, a limit of 140 with 10
		// bytes typed shows 65; a remainder of -1 shows 0.
		int remainCount = limitCount - gbkText.getBytes("GBK").length;
		textViewCount.setText(String.valueOf(remainCount / 2));
		if (remainCount < 0) {
			int deletIndex = editTextInput.getText().toString().length();
			// Deleting the last character fires afterTextChanged again, so trimming repeats until
			// the text fits the limit.
			editTextInput.getEditableText().delete(deletIndex - 1, deletIndex);
		}
	}

	private TextWatcher inputtextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			try {
				updateTextViewCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
