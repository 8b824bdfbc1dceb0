/*
 * Caps text input at max bytes in the platform default encoding rather than max characters, so
 * under UTF-8 a three-byte character uses three of the limit; returning null accepts the insert
 * unchanged and "" rejects it.
 */
package com.zallania.jalsatec.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class CustomLengthFilter extends InputFilter.LengthFilter {

    private int max ;
    public CustomLengthFilter(int max) {
        super(max);
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        int destCount = dest.toString().getBytes().length
                - dest.subSequence(dstart, dend).toString().getBytes().length;//目标字符

        //计算剩余长度
        int cnt = max - destCount;
        int sourceLen = source.toString().getBytes().length;

        if (cnt <= 0) {
            return "";
        } else  if (cnt >= sourceLen) {
            return null;
        } else  {

            // Moves the end index down from end to start and keeps the longest prefix of the
            // insert that fits. E.g. max 10, 8 bytes kept, two 3-byte characters pasted: cnt is 2,
            // i=2 and i=1 both fail, and i=0 yields an empty insert.
            for (int i = end ; i >= start; i--) {
                CharSequence temp = source.subSequence(start, i);
                int tempLen = temp.toString().getBytes().length;
                if (destCount + tempLen <= max) {
                    end = i ;
                    break;
                }
            }
            return source.subSequence(start, end);
        }

    }

}
