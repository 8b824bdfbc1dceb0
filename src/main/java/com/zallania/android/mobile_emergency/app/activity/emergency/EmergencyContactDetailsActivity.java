/*
 * Shows one emergency contact, received as a serialized EmergencyContacts under the intent extra
 * "contact", in read-only text views, and lets the user dial its numbers or start an email.
 * onCreate loads the contact and runs initView to find and fill the views. It then runs
 * initListener to attach copy, call and email actions, and finally publishes a Handler in the
 * static handler field so other code can close the screen. The lifecycle methods keep shared state
 * in Constants current (mContext, isStop) and notify BackGroundService and MsgHandler on resume.
 * onDestroy clears the static handler only if it still belongs to this instance.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.EmergencyContacts;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

public class EmergencyContactDetailsActivity extends BaseActivity {

    /**
     * Although several names end in EditText, every field here is a TextView. All of them are
     * filled once in initView and read again by the copy and call listeners.
     */
    TextView cellphoneTextView, titleEditText, countryCodeEdit, workPhoenEdit, nameTextView, busphoneextEditText, busPhoneTextView, homePhoneEditText, emailEditText, companyNameEditText, descriptionBoxEditText;
    TextView categoryTextView;
    /**
     * Action buttons. callWorkBtn is looked up earlier in initView than the rest, but all five
     * must be found before initListener uses them.
     */
    ImageView callBusBtn, callCellBtn, callHomeBtn, sendEmailBtn, callWorkBtn;
    @SuppressLint("NewApi")
    ImageView iv_back;
    /**
     * Set from the intent in onCreate. initView dereferences it, so the "contact" extra must be
     * present.
     */
    EmergencyContacts emergencyContact;
    TextView tv_title;
    /**
     * Static, and replaced on every onCreate, so it points at the newest instance until that
     * instance is destroyed. Messages with what 1 or 2 both close the screen; other values are
     * ignored.
     */
    public static Handler handler=null;
    /**
     * This instance's own handler, kept so onDestroy can cancel its queue and tell whether the
     * static handler still points here.
     */
    private Handler ownHandler;
    /**
     * Pre-API-11 clipboard type, used by the long-press copy dialogs.
     */
    ClipboardManager clipBoard;

    @Override
    protected void onResume() {
        // Points the shared context at this screen again each time it comes to the front.
        Constants.mContext = this;
        if (BackGroundService.handler != null) {
            // Asks the background service to handle message 16 one second from now, but only if
            // the service has a handler.
            BackGroundService.handler.sendEmptyMessageDelayed(16, 1000);
        }
        super.onResume();
        // When Constants.isActive is false the screen is closed. finish does not return early, so
        // the unread reset below still runs.
        if(!Constants.isActive){
            EmergencyContactDetailsActivity.this.finish();
        }
        if(MsgHandler.mainHandler!=null){
            Message localMessage = new Message();
            // The background unread counter is cleared only when the main handler exists, just
            // before message 5 is sent to it; otherwise the counter is left alone.
            Constants.backgroundUnReadCount=0;
            localMessage.what = 5;
            MsgHandler.mainHandler.sendMessage(localMessage);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes explicitly before the default back handling. The back icon in the title bar
        // also routes through here.
        finish();
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emergency_details_activity);
        // isStop stays false while this screen is between create and stop; onStop sets it and
        // onRestart clears it again.
        Constants.isStop = false;
        Constants.mContext = this;
        emergencyContact = (EmergencyContacts) getIntent().getSerializableExtra("contact");
        clipBoard=(ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Records this screen's name in JNIMsgProxy's static flag.
        JNIMsgProxy.flag = "EmergencyContactDetailsActivity";
        // initView must run first: initListener attaches listeners to the views it finds, and
        // those listeners read the views' text at click time.
        initView();
        initListener();
        // The same object goes into both fields, which is what lets onDestroy compare them by
        // reference.
        handler = ownHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    EmergencyContactDetailsActivity.this.finish();
                }else if(msg.what==2){
                    EmergencyContactDetailsActivity.this.finish();
                }

                super.handleMessage(msg);
            }
        };
    }



    @Override
    protected void onStop() {
        // Marks the shared state as stopped; onRestart sets it back before the screen shows again.
        Constants.isStop = true;
        super.onStop();
    }

    /**
     * Initialization component;
     */
    public void initView() {

        // The title bar always shows the fixed string emergency_str417, whatever the contact.
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        tv_title.setText(R.string.emergency_str417);
        nameTextView = (TextView) findViewById(R.id.emergecy_name);
        iv_back = (ImageView) findViewById(R.id.back_btn);
        categoryTextView = (TextView) findViewById(R.id.emergency_Category);
        cellphoneTextView = (TextView) findViewById(R.id.cellphone);
        busphoneextEditText = (TextView) findViewById(R.id.busphoneext);
        busPhoneTextView = (TextView) findViewById(R.id.busphone);
        homePhoneEditText = (TextView) findViewById(R.id.homephone);
        // This id comes from the com.google.android.gms R class, not the app's own R, so the
        // layout's email view must carry that id.
        emailEditText = (TextView) findViewById(com.google.android.gms.R.id.email);
        companyNameEditText = (TextView) findViewById(R.id.company_name);
        descriptionBoxEditText = (TextView) findViewById(R.id.description_box);
        titleEditText=(TextView)findViewById(R.id.emergency_title);
        countryCodeEdit=(TextView)findViewById(R.id.emergency_country_code);
        workPhoenEdit=(TextView)findViewById(R.id.emergency_work_phone);
        // On API 11 and up, text is made selectable for the platform's own copy action. Each call
        // has its own try, so a failure on one view leaves the rest unaffected. Below API 11,
        // initListener adds long-press copy dialogs instead.
        if(Build.VERSION.SDK_INT>=11){
            try {
                nameTextView.setTextIsSelectable(true);
            } catch (Exception e) {
            }

            try {
                categoryTextView.setTextIsSelectable(true);
            } catch (Exception e) {
            }
            try {
                cellphoneTextView.setTextIsSelectable(true);
            } catch (Exception e) {
            }
            try {
                busphoneextEditText.setTextIsSelectable(true);
            } catch (Exception e) {
            }
            try {
                busPhoneTextView.setTextIsSelectable(true);
            } catch (Exception e) {
            }
            try {
                homePhoneEditText.setTextIsSelectable(true);
            } catch (Exception e) {
            }
            try {
                emailEditText.setTextIsSelectable(true);
            } catch (Exception e) {
            }
            try {
                companyNameEditText.setTextIsSelectable(true);
            } catch (Exception e) {
            }
            try {
                descriptionBoxEditText.setTextIsSelectable(true);
            } catch (Exception e) {
            }
            try {
                titleEditText.setTextIsSelectable(true);
            } catch (Exception e) {
            }
            try {
                countryCodeEdit.setTextIsSelectable(true);
            } catch (Exception e) {
            }
            try {
                workPhoenEdit.setTextIsSelectable(true);
            } catch (Exception e) {
            }
        }
        callWorkBtn = (ImageView) findViewById(R.id.btn_call_work_phone);


        // Prefixing "" turns a null title, country code or work phone into the text "null". The
        // fields below go to setText unchanged.
        titleEditText.setText("" + emergencyContact.getTitle());
        countryCodeEdit.setText("" + emergencyContact.getPhoneCountryCode());
        workPhoenEdit.setText("" + emergencyContact.getWorkPhone());
        // A null first or last name shows as "null" in the joined text: null and "Doe" give "null
        // Doe".
        nameTextView.setText(emergencyContact.getFirstname() + " " + emergencyContact.getLastname());
        categoryTextView.setText(emergencyContact.getCategoryString());
        cellphoneTextView.setText(emergencyContact.getCellphone());
        busphoneextEditText.setText(emergencyContact.getBusphoneext());
        busPhoneTextView.setText(emergencyContact.getBusphone());
        homePhoneEditText.setText(emergencyContact.getHomephone());
        emailEditText.setText(emergencyContact.getEmail());
        companyNameEditText.setText(emergencyContact.getCompanyName());
        descriptionBoxEditText.setText(emergencyContact.getDescriptionBos());

        // Found here so initListener can hide these buttons and attach their click handlers.
        callBusBtn = (ImageView) findViewById(R.id.btn_call_bus);
        callCellBtn = (ImageView) findViewById(R.id.btn_call_cell);
        callHomeBtn = (ImageView) findViewById(R.id.btn_call_home);
        sendEmailBtn = (ImageView) findViewById(R.id.btn_send_email);

    }

    /**
     * Attaches three kinds of action: long-press copy dialogs on old platforms, call buttons, and
     * the email button. It depends on initView having found every view it touches.
     */
    public void initListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmergencyContactDetailsActivity.this.onBackPressed();
            }
        });
        clipBoard=(ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        int apiVersion = android.os.Build.VERSION.SDK_INT;
        // Logs the platform API level under a fixed tag each time listeners are set up.
        Log.i("alexlee", "apiVersion="+apiVersion);
        // Older platforms: offer copy to clipboard on long press
        if(apiVersion<11){
            // All twelve listeners follow one pattern. Each opens a dialog with the single item
            // emergency_str121, and choosing it copies that view's text as read at that moment,
            // not at setup.
            nameTextView.setOnLongClickListener(new View.OnLongClickListener() {

                public boolean onLongClick(View v) {
                    String str1=getString(R.string.emergency_str121);
                    String str2=getString(R.string.emergency_str122);

                    AlertDialog.Builder builder=new AlertDialog.Builder(EmergencyContactDetailsActivity.this);
                    builder.setItems(new String[]{str1}, new android.content.DialogInterface.OnClickListener(){

                        public void onClick(DialogInterface arg0,
                                            int arg1) {
                            clipBoard.setText(nameTextView.getText());

                        }
                    });
                    builder.show();
                    // Returning true consumes the long press, so no further long-click handling
                    // follows.
                    return true;
                }
            });

            categoryTextView.setOnLongClickListener(new View.OnLongClickListener() {

                public boolean onLongClick(View v) {
                    String str1=getString(R.string.emergency_str121);
                    String str2=getString(R.string.emergency_str122);

                    AlertDialog.Builder builder=new AlertDialog.Builder(EmergencyContactDetailsActivity.this);
                    builder.setItems(new String[]{str1}, new android.content.DialogInterface.OnClickListener(){


                        public void onClick(DialogInterface arg0,
                                            int arg1) {
                            clipBoard.setText(categoryTextView.getText());

                        }
                    });
                    builder.show();
                    return true;
                }
            });
            cellphoneTextView.setOnLongClickListener(new View.OnLongClickListener() {

                public boolean onLongClick(View v) {
                    String str1=getString(R.string.emergency_str121);
                    String str2=getString(R.string.emergency_str122);

                    AlertDialog.Builder builder=new AlertDialog.Builder(EmergencyContactDetailsActivity.this);
                    builder.setItems(new String[]{str1}, new android.content.DialogInterface.OnClickListener(){


                        public void onClick(DialogInterface arg0,
                                            int arg1) {
                            clipBoard.setText(cellphoneTextView.getText());

                        }
                    });
                    builder.show();
                    return true;
                }
            });
            busphoneextEditText.setOnLongClickListener(new View.OnLongClickListener() {

                public boolean onLongClick(View v) {
                    String str1=getString(R.string.emergency_str121);
                    String str2=getString(R.string.emergency_str122);

                    AlertDialog.Builder builder=new AlertDialog.Builder(EmergencyContactDetailsActivity.this);
                    builder.setItems(new String[]{str1}, new android.content.DialogInterface.OnClickListener(){


                        public void onClick(DialogInterface arg0,
                                            int arg1) {
                            clipBoard.setText(busphoneextEditText.getText());

                        }
                    });
                    builder.show();
                    return true;
                }
            });

            busPhoneTextView.setOnLongClickListener(new View.OnLongClickListener() {

                public boolean onLongClick(View v) {
                    String str1=getString(R.string.emergency_str121);
                    String str2=getString(R.string.emergency_str122);

                    AlertDialog.Builder builder=new AlertDialog.Builder(EmergencyContactDetailsActivity.this);
                    builder.setItems(new String[]{str1}, new android.content.DialogInterface.OnClickListener(){


                        public void onClick(DialogInterface arg0,
                                            int arg1) {
                            clipBoard.setText(busPhoneTextView.getText());

                        }
                    });
                    builder.show();
                    return true;
                }
            });

            homePhoneEditText.setOnLongClickListener(new View.OnLongClickListener() {

                public boolean onLongClick(View v) {
                    String str1=getString(R.string.emergency_str121);
                    String str2=getString(R.string.emergency_str122);

                    AlertDialog.Builder builder=new AlertDialog.Builder(EmergencyContactDetailsActivity.this);
                    builder.setItems(new String[]{str1}, new android.content.DialogInterface.OnClickListener(){


                        public void onClick(DialogInterface arg0,
                                            int arg1) {
                            clipBoard.setText(homePhoneEditText.getText());

                        }
                    });
                    builder.show();
                    return true;
                }
            });

            emailEditText.setOnLongClickListener(new View.OnLongClickListener() {

                public boolean onLongClick(View v) {
                    String str1=getString(R.string.emergency_str121);
                    String str2=getString(R.string.emergency_str122);

                    AlertDialog.Builder builder=new AlertDialog.Builder(EmergencyContactDetailsActivity.this);
                    builder.setItems(new String[]{str1}, new android.content.DialogInterface.OnClickListener(){


                        public void onClick(DialogInterface arg0,
                                            int arg1) {
                            clipBoard.setText(emailEditText.getText());

                        }
                    });
                    builder.show();
                    return true;
                }
            });

            companyNameEditText.setOnLongClickListener(new View.OnLongClickListener() {

                public boolean onLongClick(View v) {
                    String str1=getString(R.string.emergency_str121);
                    String str2=getString(R.string.emergency_str122);

                    AlertDialog.Builder builder=new AlertDialog.Builder(EmergencyContactDetailsActivity.this);
                    builder.setItems(new String[]{str1}, new android.content.DialogInterface.OnClickListener(){


                        public void onClick(DialogInterface arg0,
                                            int arg1) {
                            clipBoard.setText(companyNameEditText.getText());

                        }
                    });
                    builder.show();
                    return true;
                }
            });
            descriptionBoxEditText.setOnLongClickListener(new View.OnLongClickListener() {

                public boolean onLongClick(View v) {
                    String str1=getString(R.string.emergency_str121);
                    String str2=getString(R.string.emergency_str122);

                    AlertDialog.Builder builder=new AlertDialog.Builder(EmergencyContactDetailsActivity.this);
                    builder.setItems(new String[]{str1}, new android.content.DialogInterface.OnClickListener(){


                        public void onClick(DialogInterface arg0,
                                            int arg1) {
                            clipBoard.setText(descriptionBoxEditText.getText());

                        }
                    });
                    builder.show();
                    return true;
                }
            });


            titleEditText.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    String str1=getString(R.string.emergency_str121);
                    String str2=getString(R.string.emergency_str122);

                    AlertDialog.Builder builder=new AlertDialog.Builder(EmergencyContactDetailsActivity.this);
                    builder.setItems(new String[]{str1}, new android.content.DialogInterface.OnClickListener(){


                        public void onClick(DialogInterface arg0,
                                            int arg1) {
                            clipBoard.setText(titleEditText.getText());

                        }
                    });
                    builder.show();
                    return true;
                }
            });
            countryCodeEdit.setOnLongClickListener(new View.OnLongClickListener() {

                public boolean onLongClick(View v) {
                    String str1=getString(R.string.emergency_str121);
                    String str2=getString(R.string.emergency_str122);

                    AlertDialog.Builder builder=new AlertDialog.Builder(EmergencyContactDetailsActivity.this);
                    builder.setItems(new String[]{str1}, new android.content.DialogInterface.OnClickListener(){


                        public void onClick(DialogInterface arg0,
                                            int arg1) {
                            clipBoard.setText(countryCodeEdit.getText());

                        }
                    });
                    builder.show();
                    return true;
                }
            });
            workPhoenEdit.setOnLongClickListener(new View.OnLongClickListener() {

                public boolean onLongClick(View v) {
                    String str1=getString(R.string.emergency_str121);
                    String str2=getString(R.string.emergency_str122);

                    AlertDialog.Builder builder=new AlertDialog.Builder(EmergencyContactDetailsActivity.this);
                    builder.setItems(new String[]{str1}, new android.content.DialogInterface.OnClickListener(){


                        public void onClick(DialogInterface arg0,
                                            int arg1) {
                            clipBoard.setText(workPhoenEdit.getText());

                        }
                    });
                    builder.show();
                    return true;
                }
            });
        }
        // On a Chromebook each action button is hidden, but its click listener is still attached
        // below.
        if (Constants.isChromeBook) {
            callWorkBtn.setVisibility(View.GONE);
        }
        callWorkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // ACTION_CALL places the call at once, without the dialer's confirmation step,
                // which Android allows only with the CALL_PHONE permission. The number is the
                // view's text at click time, so "1234" becomes the Uri "tel:1234", and an empty
                // field gives just "tel:".
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + workPhoenEdit.getText()));
                startActivity(callIntent);
            }
        });
        if (Constants.isChromeBook) {
            callBusBtn.setVisibility(View.GONE);
        }
        callBusBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same pattern as the work phone button, dialing the business number. The
                // extension shown in busphoneextEditText is not appended.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + busPhoneTextView.getText()));
                startActivity(callIntent);
            }
        });

        if (Constants.isChromeBook) {
            callCellBtn.setVisibility(View.GONE);
        }
        callCellBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Dials the cell number as displayed, with the same ACTION_CALL behaviour as the
                // other call buttons.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cellphoneTextView.getText()));
                startActivity(callIntent);
            }
        });

        if (Constants.isChromeBook) {
            callHomeBtn.setVisibility(View.GONE);
        }
        callHomeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Dials the home number as displayed, with the same ACTION_CALL behaviour as the
                // other call buttons.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + homePhoneEditText.getText()));
                startActivity(callIntent);
            }
        });
        if (Constants.isChromeBook) {
            sendEmailBtn.setVisibility(View.GONE);
        }
        sendEmailBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The recipient comes from the displayed email text and is wrapped in an array, as
                // EXTRA_EMAIL expects. The subject is a single space, passed as a string.
                String[] reciver = new String[]{emailEditText.getText().toString()};
                String[] mySbuject = new String[]{" "};
                // ACTION_SEND with type text/plain lets any app that accepts plain text receive
                // the intent, not only mail apps.
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                myIntent.putExtra(Intent.EXTRA_EMAIL, reciver);
                // EXTRA_CC is given an empty string, not an array like EXTRA_EMAIL, and the body
                // is empty.
                myIntent.putExtra(Intent.EXTRA_CC, "");
                myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mySbuject[0]);
                myIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                // The chooser lets the user pick the sending app; its title is empty.
                startActivity(Intent.createChooser(myIntent, ""));

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops every pending message and posted callback for this instance, since a null token
        // matches all of them, so none reach the activity after destruction.
        if (ownHandler != null) {
            ownHandler.removeCallbacksAndMessages(null);
        }
        // The static field is cleared only if it is still this instance's. If screen A is followed
        // by screen B, handler holds B's, and A's destroy must leave it intact.
        if (handler == ownHandler) {
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // Reclaims the shared context and the not-stopped flag before the screen becomes visible
        // again after onStop.
        Constants.mContext = this;
        Constants.isStop = false;
        super.onRestart();
    }

}
