package com.dradebex.hailiaosdk.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class CalculateUtil {

	private TextView textViewCount;
	private int limitCount;
	private EditText editTextInput;
	// End of the text last inserted, where trimming starts.
	private int insertEnd;

	public void updateParams(TextView textViewCount, int limitCount,
                             EditText editTextInput) {
		this.textViewCount = textViewCount;
		this.limitCount = limitCount;
		this.editTextInput = editTextInput;
		// Adds a new watcher on every call, so calling this twice on the same EditText attaches
		// two watchers.
		this.editTextInput.addTextChangedListener(inputtextWatcher);
		insertEnd = editTextInput.length();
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
			int deletIndex = insertEnd;
			int deletStart = deletIndex;
			// Counts back from the end of the new text until the excess is covered, so one delete
			// trims the text to the limit and fires afterTextChanged only once more.
			while (remainCount < 0) {
				remainCount += gbkText.substring(--deletStart, deletStart + 1).getBytes("GBK").length;
			}
			editTextInput.getEditableText().delete(deletStart, deletIndex);
		}
	}

	private TextWatcher inputtextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			insertEnd = start + count;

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
