/*
 * An EditText that keeps a fixed prefix (preString) at the start of its text and treats what
 * follows as the real text. setPreString stores the prefix, records its length in hintLength and
 * installs a length filter of prefix length plus 200. The delete-key, touch and selection handlers
 * then keep the cursor at or after hintLength and rebuild the text if a delete would reach the
 * prefix. getRealText caches the text after the prefix in mRealText, which the selection and
 * delete handlers consult.
 */
package com.zallania.jalsatec.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zallania.jalsatec.utils.CustomLengthFilter;

public class MyEditText extends EditText {
    private final String TAG = "MyEditText";
    /**
     * Length of the prefix; each handler resyncs it from preString when the two differ.
     */
    private int hintLength;
    private int toType = 0;
    private String preString = "";
    /**
     * Text after the prefix as last read by getRealText; clearRealText resets it, and the delete
     * handler uses it when the field is shorter than the prefix.
     */
    private String mRealText = "";

    /**
     * Set just before onSelectionChanged calls setSelection itself, so the nested callback returns
     * at once instead of clamping again.
     */
    boolean flag = false;

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        //设置光标在最后
        setSelection(getText().length());

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            Log.i(TAG, "神奇的拦截了");
            int selectionStart = getSelectionStart();

            if (preString != null && preString.length() != hintLength) {
                hintLength = preString.length();
            }
            // Any exception from substring or setSelection is swallowed, and the key then falls
            // through to default handling.
            try {
                // A delete at or before the end of the prefix rewrites the field as prefix plus
                // the text after the prefix (or the last saved real text if the field is shorter
                // than the prefix) and consumes the key, so the prefix cannot be erased.
                if (selectionStart <= hintLength && preString != null) {
                    if (!preString.equals("")) {
                        // Example: prefix "To: " (hintLength 4), text "To: abc", cursor at 4.
                        // Delete gives rest "abc", the text stays "To: abc", the cursor stays at
                        // 4, and the key is consumed.
                        String rest = getText().length() >= hintLength
                                ? getText().toString().substring(hintLength) : mRealText;
                        setText(preString + rest);
                        setSelection(hintLength);
                        return true;
                    }

                }
            } catch (Exception e) {
            }

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("zhujian", "edittext onKeyDown");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first so the tap has already moved the cursor before it is clamped to the end
        // of the prefix.
        super.onTouchEvent(event);
        int selectionStart = getSelectionStart();
        if (preString != null && preString.length() != hintLength) {
            hintLength = preString.length();
        }
        try {
            if (selectionStart < hintLength) {
                setSelection(hintLength);
            }
        } catch (Exception e) {

        }
        // The touch is always reported as consumed, whatever super returned.
        return true;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        Log.i("zhujian", "edittext onKeyLongPress");
        return super.onKeyLongPress(keyCode, event);
    }

    public int getHintLength() {
        return hintLength;
    }

    private void setHintLength(int hintLength) {
        this.hintLength = hintLength;
    }

    public String getPreString() {
        return preString;
    }

    public void setPreString(String preString) {
        this.preString = preString;
        // A null prefix means hintLength 0 and a 200-character limit; prefix "To: " gives
        // hintLength 4 and a limit of 204.
        if (preString == null) {
            setHintLength(0);
            setFilters(new InputFilter[]{new CustomLengthFilter(200)});
        } else {
            setHintLength(preString.length());
            setFilters(new InputFilter[]{new CustomLengthFilter(preString.length() + 200)});//长度限制

        }
    }

    public String getRealText() {

        try {
            // Example: "To: abc  " trims to "To: abc" and yields "abc". Text shorter than
            // hintLength throws, and the real text becomes "".
            mRealText = this.getText().toString().trim().substring(hintLength);
        } catch (Exception e) {
            mRealText = "";
        }
        return mRealText;
    }

    /**
     * Restores the field to just the prefix with the cursor at its end, and clears the cached real
     * text.
     */
    public void clearRealText() {
        mRealText = "";
        setText(preString);
        setSelection(getText().length());
    }

    /**
     * Shows only the prefix like clearRealText, but leaves mRealText as it was.
     */
    public void showPreviewText() {
        this.setText(preString);
        setSelection(getText().length());
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        Log.i("zhujian", "selStart:" + selStart + ";selEnd:" + selEnd+"hintLength="+hintLength);

        // Skips the callback raised by this method's own setSelection; super is not called for it.
        if (flag) {
            flag = false;
            return;
        }
        int length = getText().length();
        // With no cached real text, any selection starting inside the prefix is moved to its end,
        // with flag set so the resulting callback is ignored.
        if (selStart < hintLength && (mRealText == null || mRealText.length() == 0)) {
            flag = true;
            if (preString.length() != hintLength) {
                hintLength = preString.length();
            }
            try {
                setSelection(hintLength);
            } catch (Exception e) {
            }
        } else if (selStart < hintLength && !mRealText.equals("") && selStart == selEnd) {

            try {
                setSelection(hintLength);
            } catch (Exception e) {
            }
        } else if (selStart < hintLength && !mRealText.equals("") && (selStart != 0 || selEnd != length)) {
            try {
                setSelection(hintLength);
            } catch (Exception e) {
            }
        }

        super.onSelectionChanged(selStart, selEnd);
    }

}
