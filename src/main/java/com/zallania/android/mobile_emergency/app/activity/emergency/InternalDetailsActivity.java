/*
 * Shows one internal contact, received as a Member in the launching Intent, as copyable read-only
 * text, and lets the user email the contact or call its numbers. onCreate inflates the layout and
 * then runs initView, initVarilad and initListener in that order. Views are looked up first, then
 * filled from the Member, then wired to click and long-click handlers that read the same Member.
 * The lifecycle methods keep static state in Constants and JNIMsgProxy pointing at this screen,
 * and set Constants.isStop in onStop. onResume also messages the background and main handlers, and
 * closes the screen when Constants.isActive is false.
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
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.Member;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

/***
 * display details of internal contact  */
public class InternalDetailsActivity extends BaseActivity {

    TextView tv_title;
    ImageView iv_back;
    ImageView emailImageView;
    /**
     * Call buttons for the cell, work, home and editText13 numbers. Each one starts ACTION_CALL
     * with the matching Member value, and each is hidden when Constants.isChromeBook is set.
     */
    ImageView callCellPhoneImageView, callWorkPhoneImageView, callHomePhoneImageView, callAssistantImageView;
    /**
     * Despite their names these are read-only TextView labels. Each editTextN is bound to
     * R.id.editN in initView and filled from one Member getter in initVarilad.
     */
    TextView editText10;
    TextView editText11;
    TextView editText12;
    TextView editText13;
    TextView editText2;
    TextView editText3;
    TextView editText4;
    TextView editText5;
    TextView editText6;
    TextView editText7;
    TextView editText8;
    TextView editText9;
    TextView firstnameEd;
    TextView lastnameEd;
    /**
     * Contact read from the "contact" extra in initVarilad. The email and call listeners read it
     * when tapped, not when wired, so it must stay set for the life of the screen.
     */
    Member member;
    /**
     * Kept from getIntent() only to read the "contact" extra. The call listeners declare their own
     * local Intent, which shadows this field inside them.
     */
    Intent intent;
    /**
     * Static so it can be reached without an instance. It is assigned in initVarilad and set back
     * to null in onDestroy.
     */
    public static Handler handler;
    /**
     * Filled at the start of initListener. Only the long-press copy dialogs use it, and those
     * exist only below API 11.
     */
    ClipboardManager clipBoard;

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are static and shared, so the last activity to write them wins. isStop is
        // cleared here and set again in onStop, and mContext now points at this activity.
        Constants.isStop = false;
        // Tags the shared native message proxy with this screen's name. onResume writes it again
        // because another screen may have replaced it in the meantime.
        JNIMsgProxy.flag = "InternalDetailsActivity";
        // The layout must be set before initView runs, because findViewById returns null when no
        // content view exists.
        setContentView(R.layout.internal_details_activity);
        Constants.mContext = this;
        // initView must come first, since initVarilad and initListener use the view fields it
        // assigns. initVarilad must run before any click handler reads member.
        initView();
        initVarilad();
        initListener();
    }

    /**
     * Calls finish() before the default back handling in super. The header back arrow also calls
     * this method, so both exits behave the same way.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The anonymous Handler from initVarilad holds a reference to this activity. Setting the
        // static field to null stops that static from keeping the destroyed instance reachable.
        handler = null;
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // Restores the shared context and clears the stopped flag when the screen returns after
        // onStop. onResume follows and sets mContext again.
        Constants.mContext = this;
        Constants.isStop = false;
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Sets the shared stopped flag. onCreate and onRestart clear it again.
        Constants.isStop = true;
        super.onStop();
    }

    /**
     * Runs on every return to the foreground. It re-registers this screen in the shared statics
     * and asks the background service for message 16. It closes the screen when the app is not
     * active, and sends message 5 to the main handler after resetting the background unread count.
     */
    @Override
    protected void onResume() {
        JNIMsgProxy.flag = "InternalDetailsActivity";
        Constants.mContext = this;
        if (BackGroundService.handler != null) {
            // The message is handled after 1000 ms. The step is skipped when the service handler
            // is null.
            BackGroundService.handler.sendEmptyMessageDelayed(16, 1000);
        }
        super.onResume();
        // Checked after super.onResume. finish() does not return early, so the unread reset and
        // message below still run on a screen that is finishing.
        if (!Constants.isActive) {
            finish();
        }
        if (MsgHandler.mainHandler != null) {
            Message message = new Message();
            // The count is reset only when mainHandler is non-null. With no main handler the count
            // keeps its value and no message is sent.
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            MsgHandler.mainHandler.sendMessage(message);
        }
    }

    /**
     * Looks up every view used later. If an id is missing from internal_details_activity, its
     * field stays null and the first use throws a NullPointerException.
     */
    public void initView() {
        tv_title = findViewById(R.id.tv_common_title);
        // The title comes from a fixed string resource, not from the contact.
        tv_title.setText(R.string.emergency_str417);
        iv_back = findViewById(R.id.back_btn);
        firstnameEd = findViewById(R.id.firstname);
        lastnameEd = findViewById(R.id.lastname);
        // editTextN binds to R.id.editN. Keep this numbering aligned with initVarilad and the call
        // ids: for example, editText5 shows the cell phone that edit5_call dials.
        editText2 = findViewById(R.id.edit2);
        editText3 = findViewById(R.id.edit3);
        editText4 = findViewById(R.id.edit4);
        editText5 = findViewById(R.id.edit5);
        editText6 = findViewById(R.id.edit6);
        editText7 = findViewById(R.id.edit7);
        editText8 = findViewById(R.id.edit8);
        editText9 = findViewById(R.id.edit9);
        editText10 = findViewById(R.id.edit10);
        editText11 = findViewById(R.id.edit11);
        editText12 = findViewById(R.id.edit12);
        editText13 = findViewById(R.id.edit13);
        // The suffix of each call id matches the label whose Member value it dials. For example,
        // edit8_call dials getHomePhoneNode, which is shown in editText8.
        emailImageView = findViewById(R.id.btn_send_email);
        callCellPhoneImageView = findViewById(R.id.edit5_call);
        callWorkPhoneImageView = findViewById(R.id.edit6_call);
        callHomePhoneImageView = findViewById(R.id.edit8_call);
        callAssistantImageView = findViewById(R.id.edit13_call);
    }

    /**
     * Creates the static handler, reads the Member and copies its values into the labels, then
     * makes the labels selectable on API 11 and above. Precondition: the launching Intent must
     * carry a Serializable Member under "contact". A missing extra leaves member null, and the
     * first getter call throws.
     */
    @SuppressLint("NewApi")
    public void initVarilad() {
        // No-argument Handler, bound to the looper of the thread running onCreate. handleMessage
        // only calls super, so messages sent to InternalDetailsActivity.handler trigger nothing on
        // this screen.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        intent = getIntent();
        // The cast throws ClassCastException if the extra is Serializable but not a Member.
        member = (Member) intent.getSerializableExtra("contact");

        // Concatenating with "" turns a null name into the literal text "null". The labels below
        // receive the getter result directly.
        firstnameEd.setText("" + member.getFirstName());
        lastnameEd.setText("" + member.getLastNameString());
        // These assignments fix which value each label shows. For example, editText5 gets
        // getCellPhone, editText8 gets getHomePhoneNode and editText13 gets getGmail, and the call
        // buttons dial those same getters.
        editText2.setText(member.getEmail());
        editText3.setText(member.getContactCategory());
        editText4.setText(member.getPhoneCountryCode());
        editText5.setText(member.getCellPhone());
        editText6.setText(member.getWorkPhone());
        editText7.setText(member.getWorkExtension());
        editText8.setText(member.getHomePhoneNode());
        editText9.setText(member.getBuildingGroup());
        editText10.setText(member.getRoleGrou());
        editText11.setText(member.getCrisisGroup());
        editText12.setText(member.getTeacherId());
        editText13.setText(member.getGmail());
        // setTextIsSelectable exists from API 11 (Honeycomb). Below that version initListener adds
        // long-press copy dialogs instead, so each device gets exactly one of the two copy
        // mechanisms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                firstnameEd.setTextIsSelectable(true);
                lastnameEd.setTextIsSelectable(true);
                editText2.setTextIsSelectable(true);
                editText3.setTextIsSelectable(true);
                editText4.setTextIsSelectable(true);
                editText5.setTextIsSelectable(true);
                editText6.setTextIsSelectable(true);
                editText7.setTextIsSelectable(true);
                editText8.setTextIsSelectable(true);
                editText9.setTextIsSelectable(true);
                editText10.setTextIsSelectable(true);
                editText11.setTextIsSelectable(true);
                editText12.setTextIsSelectable(true);
                editText13.setTextIsSelectable(true);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Adds the copy menus for API levels below 11, then wires the email, call and back buttons.
     * The click handlers read member when tapped, so they use whatever Member initVarilad loaded.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public void initListener() {
        // The legacy android.text.ClipboardManager provides setText(CharSequence) on every API
        // level. The newer android.content class extends it, so this cast matches the service
        // object on all versions.
        clipBoard = (ClipboardManager) this.getSystemService(this.CLIPBOARD_SERVICE);
        int apiVersion = android.os.Build.VERSION.SDK_INT;
        // Logged under the tag "devuser" so the log shows which branch below runs. 11 is the
        // Honeycomb version code.
        Log.i("devuser", "apiVersion=" + apiVersion);

        // Older devices cannot select text, so offer a copy menu on long press
        if (apiVersion < 11) {

            // Every long-press handler in this block follows one pattern. It shows an untitled
            // list dialog with a single entry (emergency_str121), and choosing that entry copies
            // this label's current text to the clipboard.
            firstnameEd.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String one = getString(R.string.emergency_str121);
                    final String two = getString(R.string.emergency_str122);
                    AlertDialog.Builder builder = new AlertDialog.Builder(InternalDetailsActivity.this);
                    // With only one item, which can only be 0, so the click handler ignores it.
                    builder.setItems(new String[]{one},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Reads the label when tapped, so it copies what is displayed,
                                    // including the "" + getFirstName() text.
                                    clipBoard.setText(firstnameEd.getText());
                                }
                            });
                    builder.show();
                    // Returning true consumes the long press, so no other long-click handling runs
                    // for this label.
                    return true;
                }
            });

            lastnameEd.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String one = getString(R.string.emergency_str121);
                    final String two = getString(R.string.emergency_str122);
                    AlertDialog.Builder builder = new AlertDialog.Builder(InternalDetailsActivity.this);
                    builder.setItems(new String[]{one},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clipBoard.setText(lastnameEd.getText());
                                }
                            });
                    builder.show();
                    return true;
                }
            });

            // Copies the email label. On these API levels the dialog is the only way to copy it,
            // because setTextIsSelectable was skipped.
            editText2.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String one = getString(R.string.emergency_str121);
                    final String two = getString(R.string.emergency_str122);
                    AlertDialog.Builder builder = new AlertDialog.Builder(InternalDetailsActivity.this);
                    builder.setItems(new String[]{one},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clipBoard.setText(editText2.getText());
                                }
                            });
                    builder.show();
                    return true;
                }
            });

            editText3.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String one = getString(R.string.emergency_str121);
                    final String two = getString(R.string.emergency_str122);
                    AlertDialog.Builder builder = new AlertDialog.Builder(InternalDetailsActivity.this);
                    builder.setItems(new String[]{one},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clipBoard.setText(editText3.getText());
                                }
                            });
                    builder.show();
                    return true;
                }
            });

            editText4.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    String one = getString(R.string.emergency_str121);
                    final String two = getString(R.string.emergency_str122);
                    AlertDialog.Builder builder = new AlertDialog.Builder(InternalDetailsActivity.this);
                    builder.setItems(new String[]{one},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clipBoard.setText(editText4.getText());
                                }
                            });
                    builder.show();
                    return true;
                }
            });

            // Copies the cell phone label, the same value that the cell call button dials.
            editText5.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String one = getString(R.string.emergency_str121);
                    final String two = getString(R.string.emergency_str122);
                    AlertDialog.Builder builder = new AlertDialog.Builder(InternalDetailsActivity.this);
                    builder.setItems(new String[]{one},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clipBoard.setText(editText5.getText());
                                }
                            });
                    builder.show();
                    return true;
                }
            });
            // Copies the work phone label. The extension is a separate label, editText7, which has
            // its own copy dialog below.
            editText6.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String one = getString(R.string.emergency_str121);
                    final String two = getString(R.string.emergency_str122);
                    AlertDialog.Builder builder = new AlertDialog.Builder(InternalDetailsActivity.this);
                    builder.setItems(new String[]{one},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clipBoard.setText(editText6.getText());
                                }
                            });
                    builder.show();
                    return true;
                }
            });
            editText7.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String one = getString(R.string.emergency_str121);
                    final String two = getString(R.string.emergency_str122);
                    AlertDialog.Builder builder = new AlertDialog.Builder(InternalDetailsActivity.this);
                    builder.setItems(new String[]{one},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clipBoard.setText(editText7.getText());
                                }
                            });
                    builder.show();
                    return true;
                }
            });
            editText8.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String one = getString(R.string.emergency_str121);
                    final String two = getString(R.string.emergency_str122);
                    AlertDialog.Builder builder = new AlertDialog.Builder(InternalDetailsActivity.this);
                    builder.setItems(new String[]{one},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clipBoard.setText(editText8.getText());
                                }
                            });
                    builder.show();
                    return true;
                }
            });
            editText9.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String one = getString(R.string.emergency_str121);
                    final String two = getString(R.string.emergency_str122);
                    AlertDialog.Builder builder = new AlertDialog.Builder(InternalDetailsActivity.this);
                    builder.setItems(new String[]{one},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clipBoard.setText(editText9.getText());
                                }
                            });
                    builder.show();
                    return true;
                }
            });
            editText10.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String one = getString(R.string.emergency_str121);
                    final String two = getString(R.string.emergency_str122);
                    AlertDialog.Builder builder = new AlertDialog.Builder(InternalDetailsActivity.this);
                    builder.setItems(new String[]{one},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clipBoard.setText(editText10.getText());
                                }
                            });
                    builder.show();
                    return true;
                }
            });

            editText11.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String one = getString(R.string.emergency_str121);
                    final String two = getString(R.string.emergency_str122);
                    AlertDialog.Builder builder = new AlertDialog.Builder(InternalDetailsActivity.this);
                    builder.setItems(new String[]{one},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clipBoard.setText(editText11.getText());
                                }
                            });
                    builder.show();
                    return true;
                }
            });
            editText12.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String one = getString(R.string.emergency_str121);
                    final String two = getString(R.string.emergency_str122);
                    AlertDialog.Builder builder = new AlertDialog.Builder(InternalDetailsActivity.this);
                    builder.setItems(new String[]{one},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clipBoard.setText(editText12.getText());
                                }
                            });
                    builder.show();
                    return true;
                }
            });
            // Copies editText13, the getGmail value that the assistant call button also dials.
            editText13.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String one = getString(R.string.emergency_str121);
                    final String two = getString(R.string.emergency_str122);
                    AlertDialog.Builder builder = new AlertDialog.Builder(InternalDetailsActivity.this);
                    builder.setItems(new String[]{one},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clipBoard.setText(editText13.getText());
                                }
                            });
                    builder.show();
                    return true;
                }
            });
        }

        // On Chromebooks the email button and all four call buttons are hidden. Their listeners
        // are still attached, but a GONE view receives no clicks.
        if (Constants.isChromeBook) {
            emailImageView.setVisibility(View.GONE);
        }
        emailImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Read when tapped. EXTRA_EMAIL takes a String array, so the single address is
                // wrapped in a one-element array.
                final String addressName = member.getEmail();
                final String[] emailAddrArray = {addressName};
                final String emailCcAddr = "";
                // The subject is a single space and the body is empty, so the composed mail starts
                // blank apart from the recipient.
                final String[] emailTheme = {" "};
                final String emailText = "";

                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailAddrArray);
                emailIntent.putExtra(android.content.Intent.EXTRA_CC, emailCcAddr);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailTheme[0]);
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);

                // The chooser offers every app that handles ACTION_SEND with text/plain, and it is
                // given an empty title string.
                startActivity(Intent.createChooser(emailIntent, ""));
            }
        });

        if (Constants.isChromeBook) {
            callCellPhoneImageView.setVisibility(View.GONE);
        }
        callCellPhoneImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly instead of opening the dialer, and it needs
                // the CALL_PHONE permission. A null getter result produces the URI "tel:null".
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + member.getCellPhone()));
                startActivity(intent);
            }
        });

        if (Constants.isChromeBook) {
            callWorkPhoneImageView.setVisibility(View.GONE);
        }
        callWorkPhoneImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials getWorkPhone only. The extension shown in editText7 is not appended to the
                // number.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + member.getWorkPhone()));
                startActivity(intent);
            }
        });

        if (Constants.isChromeBook) {
            callHomePhoneImageView.setVisibility(View.GONE);
        }
        callHomePhoneImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials getHomePhoneNode, the value shown in editText8.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + member.getHomePhoneNode()));
                startActivity(intent);
            }
        });
        if (Constants.isChromeBook) {
            callAssistantImageView.setVisibility(View.GONE);
        }
        callAssistantImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the cell call, using the assistant's number shown in editText13.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + member.getGmail()));
                startActivity(intent);
            }
        });
        // Sends the header back arrow through onBackPressed so it finishes the screen the same way
        // as the back key.
        iv_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
