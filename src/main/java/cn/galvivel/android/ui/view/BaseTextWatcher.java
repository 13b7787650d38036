package cn.galvivel.android.ui.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher whose three methods do nothing, so callers override only the one they need.
 */
public abstract class BaseTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
