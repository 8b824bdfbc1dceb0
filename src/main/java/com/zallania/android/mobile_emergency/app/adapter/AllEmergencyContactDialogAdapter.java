/*
 * Shows emergency contacts as rows of name, relationship and phone text, hiding each part that is
 * empty. The phone text becomes tappable: a single number, or each comma-separated number, gets
 * its own clickable span that places a call with *67 put in front of it. Errors while filling a
 * row are caught, and the row is returned as it stands.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.Contact;

import java.util.List;

public class AllEmergencyContactDialogAdapter extends BaseAdapter
{
	Context mContext;
	List<Contact> contacts;
	public AllEmergencyContactDialogAdapter(Context mContext,List<Contact> contacts)
	{
		this.mContext = mContext;
		this.contacts = contacts;
	}

	@Override
	public int getCount()
	{
		return this.contacts.size();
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
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final HolderView holderView;
		if(convertView == null)
		{
			holderView = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.all_emergencycontact_adapter, null);
			holderView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holderView.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holderView.tv_relationship = (TextView) convertView.findViewById(R.id.tv_relationship);
			convertView.setTag(holderView);
		}
		else
		{
			holderView = (HolderView) convertView.getTag();
		}
		final Contact contact = contacts.get(position);
		if(contact != null)
		{
			try
			{
				holderView.tv_name.setText(contact.getContactName());

				if(contact.getContactName() == null || contact.getContactName().equals(""))
				{
					holderView.tv_name.setVisibility(View.GONE);
				}
				else
				{
					holderView.tv_name.setVisibility(View.VISIBLE);
				}
				// Relationship text is set only when it is non-empty, unlike name and phone, which
				// are set before their visibility is chosen.
				if(contact.getRelationship() == null || contact.getRelationship().equals(""))
				{
					holderView.tv_relationship.setVisibility(View.GONE);
				}
				else
				{
					holderView.tv_relationship.setText(contact.getRelationship());
					holderView.tv_relationship.setVisibility(View.VISIBLE);
				}
				holderView.tv_phone.setText(contact.getContactShortNum());
				if(contact.getContactShortNum() == null || contact.getContactShortNum().equals(""))
				{
					holderView.tv_phone.setVisibility(View.GONE);
				}
				else
				{
					holderView.tv_phone.setVisibility(View.VISIBLE);
				}
				// The span text is the same number string, so span offsets index straight into it.
				SpannableString spanString = new SpannableString(contact.getContactShortNum());
				if(!contact.getContactShortNum().contains(","))
				{
					ClickableSpan clickableSpan = new ClickableSpan() {

						@Override
						public void updateDrawState(TextPaint ds) {
							// Keeps the link color but drops the underline that ClickableSpan
							// draws by default.
							ds.setColor(ds.linkColor);
							ds.setUnderlineText(false);
						}

						@Override
						public void onClick(View widget) {
							String inviteCodeStr = contact.getContactShortNum();
							if(inviteCodeStr != null && !inviteCodeStr.equals(""))
							{
								// ACTION_CALL dials at once without a confirmation screen and
								// needs the call-phone permission; the number follows *67 with no
								// other change.
								Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"
										+ "*67"
										+ inviteCodeStr));
								mContext.startActivity(intent);
							}
						}
					};
					spanString.setSpan(clickableSpan, 0, contact.getContactShortNum().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					TextAppearanceSpan textSpan = new TextAppearanceSpan(mContext,R.style.MyTermPrivacyDialog_text_style);
					spanString.setSpan(textSpan, 0, contact.getContactShortNum().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				else
				{
					// one clickable span per comma-separated number
					int i = 0;
					// String.split keeps inner empty pieces but drops trailing ones, so "12,,345,"
					// yields 12, an empty piece and 345.
					String phones[] = contact.getContactShortNum().split(",");
					int start = 0;
					for(i=0;i<phones.length;i++)
					{
						final String tempPhone = phones[i];
						ClickableSpan clickableSpan = new ClickableSpan() {

							@Override
							public void updateDrawState(TextPaint ds) {
								ds.setColor(ds.linkColor);
								ds.setUnderlineText(false);
							}

							@Override
							public void onClick(View widget) {
								// Each span captures its own number in tempPhone, so a tap dials
								// only the number that was touched.
								String inviteCodeStr = tempPhone;
								if(inviteCodeStr != null && !inviteCodeStr.equals(""))
								{
									Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"
											+ "*67"
											+ inviteCodeStr));
									mContext.startActivity(intent);
								}
							}
						};
						spanString.setSpan(clickableSpan, start, start + tempPhone.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						TextAppearanceSpan textSpan = new TextAppearanceSpan(mContext,R.style.MyTermPrivacyDialog_text_style);
						spanString.setSpan(textSpan, start, start + tempPhone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Each span starts one past the end of the previous number, skipping its
						// comma; for "12,,345" the spans cover 0 to 2, an empty span at 3, and 4
						// to 7.
						start = start + tempPhone.length() + 1;
					}
				}
				// LinkMovementMethod routes taps on the text to the clickable spans, and setting
				// the text as SPANNABLE keeps the spans attached.
				holderView.tv_phone.setText(spanString, TextView.BufferType.SPANNABLE);
				holderView.tv_phone.setMovementMethod(LinkMovementMethod.getInstance());
				holderView.tv_phone.setGravity(Gravity.LEFT);
			}
			catch (Exception e)
			{

			}
		}

		return convertView;
	}

	private class HolderView
	{
		TextView tv_name;
		TextView tv_relationship;
		TextView tv_phone;
	}
}
