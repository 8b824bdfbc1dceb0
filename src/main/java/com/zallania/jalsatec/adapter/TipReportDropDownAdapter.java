/*
 * Binds MyTipOption rows into a drop-down where each row shows a check icon and a name, except
 * that a row whose type is "other option" shows an editable field whose text becomes that option's
 * name. Which rows are checked lives in the selectedPostions map, keyed by the row position as a
 * string, where a key's presence means checked. In single-choice mode the map is cleared before a
 * key is added, so a new choice replaces the previous one. Tapping a row and typing into the
 * other-option field both update that map. Taps on ordinary rows also post a message to the static
 * handler of whichever of two activities Constants.mContext is.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.MyView.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.creategroup.PreviewTipActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.entity.MyTipOption;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ViewHolder;

import java.util.List;
import java.util.Map;

public class TipReportDropDownAdapter extends BaseAdapter
{
    Context mContext;

    List<MyTipOption> items;
    boolean isMutiChoice = false;
    /**
     * Held by reference to the caller's map, so the caller sees every change made here; stored
     * values are always the empty string and only the keys matter.
     */
    Map<String, String> selectedPostions;

    public TipReportDropDownAdapter(Context context, List<MyTipOption> items,
                                    boolean isChoiceMulti, Map<String, String> selectedPostions)
    {
        mContext = context;
        this.items = items;
        isMutiChoice = isChoiceMulti;
        this.selectedPostions = selectedPostions;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // The row is inflated without a parent, and a reused row keeps whatever state its last
        // binding left, so visibility, text, icon and listeners are all set again below on every
        // call.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.tip_report_dropdown_adapter_item, null);
        }

        final MyTipOption item = items.get(position);

        ImageView iv_check = ViewHolder.get(convertView, R.id.iv_check);
        TextView tvOptionName = ViewHolder.get(convertView, R.id.tv_option_name);
        final MaxByteLengthEditText et_info = ViewHolder.get(convertView, R.id.et_info);

        tvOptionName.setText(item.getName());

        // True only when the type is exactly "other option"; a null type counts as an ordinary
        // row.
        boolean isOtherOption = item != null && item.getType() != null && item.getType().equals("other option") ? true : false;

        // A recycled row may still carry the watcher of its previous binding.
        TextWatcher oldWatcher = (TextWatcher) et_info.getTag(R.id.et_info);
        if (oldWatcher != null)
        {
            et_info.removeTextChangedListener(oldWatcher);
            et_info.setTag(R.id.et_info, null);
        }

        if (isOtherOption)
        {
            // The label becomes a fixed string, and the option's current name moves into the
            // field, with focus and the cursor placed after its last character.
            tvOptionName.setText(R.string.TipReportAdapter_str1);
            et_info.setVisibility(View.VISIBLE);
            et_info.setText(item.getName());
            et_info.requestFocus();
            et_info.setSelection(item.getName().length());
            TextWatcher watcher = new TextWatcher()
            {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // Only non-empty text that differs from the stored name is written back. For
                    // example, typing "a" into an empty field sets the name to "a" and checks the
                    // row if it was not already checked.
                    if (s != null && !s.toString().equals("")
                            && !item.getName().equals(s.toString()))
                    {
                        item.setName(s.toString());
                        // Typing can check a row but never unchecks it.
                        if (selectedPostions.get("" + position) == null)
                        {
                            if (!isMutiChoice)
                            {
                                selectedPostions.clear();
                            }
                            selectedPostions.put("" + position, "");

                            if (isMutiChoice)
                            {
                                iv_check.setImageResource(R.mipmap.iv_checked);
                            }
                            else
                            {
                                iv_check.setImageResource(R.mipmap.radio_btn_check);
                                // In single-choice mode the clear above may have unchecked a row
                                // that is on screen, so every row is redrawn to refresh its icon.
                                notifyDataSetChanged();
                            }
                        }
                    }
                    else if (et_info.isFocused() && s.toString().equals(""))
                    {
                        item.setName("");
                    }
                }


                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {

                }
            };
            et_info.addTextChangedListener(watcher);
            // Kept in the tag so the next binding of this view can find and remove it before
            // adding its own.
            et_info.setTag(R.id.et_info, watcher);
        }
        else
        {
            et_info.setVisibility(View.GONE);
        }

        // The icon follows map membership, and the mode picks the style: a checkbox for
        // multi-choice, a radio button for single choice.
        if (selectedPostions.get("" + position) != null)
        {
            if (isMutiChoice)
            {
                iv_check.setImageResource(R.mipmap.iv_checked);
            }
            else
            {
                iv_check.setImageResource(R.mipmap.radio_btn_check);
            }
        }
        else
        {
            if (isMutiChoice)
            {
                iv_check.setImageResource(R.mipmap.iv_no_checked);
            }
            else
            {
                iv_check.setImageResource(R.mipmap.radio_btn_no_check);
            }
        }

        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only ordinary rows notify the activity; a tap on the other-option row just
                // toggles it.
                if (item == null || item.getType() == null || !item.getType().equals("other option"))
                {
                    if (Constants.mContext != null && Constants.mContext instanceof PreviewTipActivity)
                    {
                        if (PreviewTipActivity.handler != null)
                            PreviewTipActivity.handler.sendEmptyMessage(3);
                    }
                    else if (Constants.mContext != null && Constants.mContext instanceof TipTypeActivity)
                    {
                        if (TipTypeActivity.handler != null)
                            TipTypeActivity.handler.sendEmptyMessage(24);
                    }
                }
                // A tap toggles the row. An unchecked row is added, after clearing the map in
                // single-choice mode.
                if (selectedPostions.get("" + position) == null) // no check
                {
                    if (!isMutiChoice)
                    {
                        selectedPostions.clear();
                    }
                    selectedPostions.put("" + position, "");

                    if (isMutiChoice)
                    {
                        iv_check.setImageResource(R.mipmap.iv_checked);
                    }
                    else
                    {
                        iv_check.setImageResource(R.mipmap.radio_btn_check);
                        notifyDataSetChanged();
                    }

                }
                else
                {
                    // Removing the key unchecks the row, so in single-choice mode this can leave
                    // no row checked.
                    selectedPostions.remove("" + position);

                    if (isMutiChoice)
                    {
                        iv_check.setImageResource(R.mipmap.iv_no_checked);
                    }
                    else
                    {
                        iv_check.setImageResource(R.mipmap.radio_btn_no_check);
                        notifyDataSetChanged();
                    }
                }

            }
        });

        return convertView;
    }
}
