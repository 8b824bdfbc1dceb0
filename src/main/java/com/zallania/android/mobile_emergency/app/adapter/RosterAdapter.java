/*
 * Binds the students of a class period to rows showing a numbered name, a checkbox and, for
 * students absent today, an absence tag. A student counts as absent when the absences map holds an
 * entry under a key built from unit id, student id and period. That entry's period id must also
 * appear in the student's period, and its absence date must equal today's date in one of three
 * formats. Tapping a row toggles the student's chosen flag and saves it through RosterDB.
 * Long-pressing sends the emergency contact, phone and student to StudentsActivity.handler.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.roster.StudentsActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.db.RosterDB;
import com.zallania.android.mobile_emergency.app.entity.Student;
import com.zallania.jalsatec.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RosterAdapter extends BaseAdapter {
	Context mContext;
	List<Student> periodList;
	/**
	 * Scratch flag rewritten by every getView call, so listeners read a per-row copy instead.
	 */
	boolean isAbsence;
	Map<String, Student> myAbsences;
    /**
     * When false, the checkbox is hidden and taps change nothing.
     */
    boolean isCheckBoxEnable;

	public RosterAdapter(Context mContext, List<Student> periodList,
			Map<String, Student> absences,boolean isCheckBoxEnable) {
		super();
        this.isCheckBoxEnable = isCheckBoxEnable;
		this.periodList = periodList;
		this.mContext = mContext;
		// A null map is replaced by an empty one so the lookup in getView needs no null check.
		if (absences == null) {
			absences = new HashMap<String, Student>();
		}
		this.myAbsences = absences;
	}

	@Override
	public int getCount() {
        // A null list shows zero rows instead of throwing.
        if (periodList == null) {
            return 0;
        }
        return periodList.size();
    }

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches a row's child views as the row's tag, so recycled rows skip findViewById.
	 */
	private final class HolderView {
		private TextView contactorTextView;
		private TextView phoneTextView;
		private ImageView callImageView;
		private TextView absenceTextView;
		private TextView nameTextView;
		private RelativeLayout relay;
        private ImageView iv_check;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.student_item, null);
			holderView = new HolderView();
            holderView.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
			holderView.contactorTextView = (TextView) convertView
					.findViewById(R.id.emergency_contactor);
			holderView.phoneTextView = (TextView) convertView
					.findViewById(R.id.emergency_phone);
			holderView.callImageView = (ImageView) convertView
					.findViewById(R.id.call_emergency);
			holderView.absenceTextView = (TextView) convertView
					.findViewById(R.id.absence_tag);
			holderView.nameTextView = (TextView) convertView
					.findViewById(R.id.student_name_text);
			holderView.relay = (RelativeLayout) convertView
					.findViewById(R.id.relay);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		final Student student = periodList.get(position);
		// Reset for each row, because the field still holds the previous row's result.
		isAbsence=false;
		try {

			// Appending "" turns a null period into the text "null". The part before the first "("
			// is kept only when "(" is not the first character: "3(Math)" gives "3", while
			// "(Math)" stays whole.
			String tmpPeriod = student.getPeriod() + "";
			String period = "";
			try {
				if (tmpPeriod.indexOf("(") > 0) {
					period = tmpPeriod.substring(0, tmpPeriod.indexOf("("));
				} else {
					period = tmpPeriod;
				}
			} catch (Exception e) {
			}
			// Trimming and lowercasing the joined key means entries in the absences map must be
			// keyed in the same form to match.
			String key = student.getUnitId() + student.getStudentId() + period;
			key = key.trim().toLowerCase();
			Student student2 = myAbsences.get(key);

			// A match needs both the key hit and the student's period containing the stored period
			// id. The date check then accepts today's date written as yyyy/MM/dd, yyyy-MM-dd or
			// yyyyMMdd, in the device's default time zone.
			if(student2 != null && student.getPeriod() != null && student.getPeriod().contains(student2.getPeriodId())){
				String absenceDate = student2.getAbsencedate();
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat sdf3 = new SimpleDateFormat("yyyyMMdd");

				String dateStr = sdf.format(date);
				String dateStr2 = sdf2.format(date);
				String dateStr3 = sdf3.format(date);
				Log.i("rosterdebug", "absenceDate=" + absenceDate);

				if(dateStr.equals(absenceDate) || dateStr2.equals(absenceDate) || dateStr3.equals(absenceDate)){
					Log.i("rosterdebug", "absenceDate=" + absenceDate+"isAbsence="+ isAbsence);
					isAbsence = true;

				}

			}
			// The number is 1-based, so position 0 shows "1." before the name.
			holderView.nameTextView
					.setText(position + 1 + "." + student.getStudentName());
			holderView.contactorTextView.setText(mContext.getString(R.string.emergency_str181)
					+ " " + periodList.get(position).getEmergencyContactor());
			holderView.phoneTextView.setText(mContext.getString(R.string.emergency_str182) + " "
					+ periodList.get(position).getEmergencyPhoneString());
			// Contact, phone and call views get text but are hidden in both cases. Absent rows
			// swap the checkbox for the absence tag.
			if (isAbsence) {
                holderView.iv_check.setVisibility(View.GONE);
				holderView.nameTextView.setVisibility(View.VISIBLE);
				holderView.absenceTextView.setVisibility(View.VISIBLE);
				holderView.contactorTextView.setVisibility(View.GONE);
				holderView.phoneTextView.setVisibility(View.GONE);
				holderView.callImageView.setVisibility(View.GONE);
			} else {
                holderView.iv_check.setVisibility(View.VISIBLE);
				holderView.nameTextView.setVisibility(View.VISIBLE);
				holderView.absenceTextView.setVisibility(View.GONE);
				holderView.contactorTextView.setVisibility(View.GONE);
				holderView.phoneTextView.setVisibility(View.GONE);
				holderView.callImageView.setVisibility(View.GONE);
			}

			// The checkbox image mirrors the student's chosen flag, only on rows where the
			// checkbox is shown.
			if (!isAbsence) {
                if (student.isChoosed() == false) {
                    //设置成未选中状态
                    holderView.iv_check.setImageResource(R.mipmap.iv_no_checked);
                } else {
                    holderView.iv_check.setImageResource(R.mipmap.iv_checked);
                }
            }
        } catch (Exception e) {
		}
        // Applied after the branches above, so a disabled checkbox stays hidden even on rows that
        // are not absent.
        if(!isCheckBoxEnable){
            holderView.iv_check.setVisibility(View.GONE);
        }
		// Final copies let the anonymous listeners capture them. rowAbsence freezes this row's
		// result, since the isAbsence field changes as other rows bind.
		final HolderView holderView2 = holderView;
		final boolean rowAbsence = isAbsence;
		holderView.relay.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View arg0) {
				// Absent rows and disabled checkboxes ignore taps. The toggled state goes to the
				// Student object, the image and RosterDB, under Constants.account and the
				// student's school, staff, section and period.
				if (!rowAbsence && isCheckBoxEnable) {
					RosterDB rosterDb = new RosterDB(mContext);
					if (student.isChoosed() == false) {
						student.setChoosed(true);
						holderView2.iv_check.setImageResource(R.mipmap.iv_checked);
						rosterDb.updateOneStudentSelectedStatue(Constants.account, student.getSchoolId(),
								student.getStaffId(), student.getSectionId(), student.getPeriod(), student);



					} else {
						student.setChoosed(false);
						holderView2.iv_check.setImageResource(R.mipmap.iv_no_checked);
						rosterDb.updateOneStudentSelectedStatue(Constants.account, student.getSchoolId(),
								student.getStaffId(), student.getSectionId(), student.getPeriod(), student);
						// Only deselection notifies the activity, with message 13, and only when
						// its static handler is set.
						if (StudentsActivity.handler != null) {
							StudentsActivity.handler.sendEmptyMessage(13);
						}
					}
				}
			}
		});

		holderView.relay.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Message 7 carries the contact, the phone and the serialized student. Returning
				// true consumes the long press so the tap listener does not also fire.
				Message msg = new Message();
				msg.what = 7;
				Bundle b = new Bundle();
				b.putString("contactor", periodList.get(position)
						.getEmergencyContactor());
				b.putString("phone", periodList.get(position)
						.getEmergencyPhoneString());
				b.putSerializable("student", periodList.get(position));
				msg.setData(b);
				if (StudentsActivity.handler != null) {
					StudentsActivity.handler.sendMessage(msg);
				}
				return true;
			}
		});

		return convertView;
	}

}
