package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.MyView.BubbleLayout.ArrowDirection;
import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.Panic;
import com.zallania.jalsatec.utils.Constants;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * List adapter for chat rows. Rows picked for multi-delete are kept in mutiDeleteList, keyed by
 * the message's autoId as a string.
 */
public class ChatMessageAdapter extends BaseAdapter {
    private Context currentContext;
    private MutiDeleteListener mutiDeleteListener;
    private Handler handler;

    private Map<String, MessageEntity> mutiDeleteList;

    /**
     * Sender defaults are set first: own messages (sender equals Constants.shortNum) get the arrow
     * on the right, others on the left. The switch below then overrides the color by message type,
     * so it must stay after those defaults.
     */
    public void initBubbleLayout(MessageEntity messageEntity, BubbleLayout layout) {

        if (messageEntity.getSenderShortNum() == Constants.shortNum) {
            layout.setBubbleColor(currentContext.getResources().getColor(
                    R.color.chat_message_item_send_color));
            layout.setArrowDirection(ArrowDirection.RIGHT);
            layout.setArrowHeight(30);
            layout.setArrowWidth(30);
            layout.setCornersRadius(30);
            layout.setArrowPosition(0);

            // message types 2, 3 and 4 keep their own padding
            if (messageEntity.getMessageType() != 3
                    && messageEntity.getMessageType() != 4
                    && messageEntity.getMessageType() != 2) {
                int bubblePadding = (int) currentContext.getResources().getDimension(R.dimen.chat_text_item_bubbleLayout_padding);
                // The extra 30 on the right matches the arrow width of 30, so content clears the
                // arrow. For example, a padding of 12 gives 12, 12, 42, 12.
                layout.setPadding(bubblePadding, bubblePadding, bubblePadding + 30, bubblePadding);
            }
        } else {
            layout.setBubbleColor(currentContext.getResources().getColor(
                    R.color.chat_message_item_rev_color));
            layout.setArrowDirection(ArrowDirection.LEFT);
            layout.setCornersRadius(30);
            layout.setArrowPosition(0);
            layout.setArrowHeight(30);
            layout.setArrowWidth(30);

            if (messageEntity.getMessageType() != 3
                    && messageEntity.getMessageType() != 4
                    && messageEntity.getMessageType() != 2) {
                int bubblePadding = (int) currentContext.getResources().getDimension(R.dimen.chat_text_item_bubbleLayout_padding);
                // This mirrors the sent case: the extra 30 goes on the left, where the arrow sits
                // for received messages.
                layout.setPadding(bubblePadding + 30, bubblePadding, bubblePadding, bubblePadding);
            }
        }

        String calendarJsonString = messageEntity.getCalendarInfoJson();

        // Types not listed here keep the sender default color set above. Only some branches set a
        // stroke.
        switch (messageEntity.getMessageType()) {
            case 1:
                // A calendar-style type 1 message needs state 18 or 19 and non-null, non-empty
                // calendar JSON. Both sender branches set the same colors.
                if (messageEntity.getStateCode() == 18 && calendarJsonString != null && !calendarJsonString.equals("")) {
                    if (messageEntity.getSenderShortNum() == Constants.shortNum) {
                        layout.setBubbleColor(currentContext.getResources().getColor(R.color.location_message_color));
                        layout.setStrokeColor(currentContext.getResources().getColor(R.color.bubble_stroke_color));
                        layout.setStrokeWidth(2);
                    } else {
                        layout.setBubbleColor(currentContext.getResources().getColor(R.color.location_message_color));
                        layout.setStrokeColor(currentContext.getResources().getColor(R.color.bubble_stroke_color));
                        layout.setStrokeWidth(2);
                    }
                } else if (messageEntity.getStateCode() == 19 && calendarJsonString != null && !calendarJsonString.equals("")) {
                    if (messageEntity.getSenderShortNum() == Constants.shortNum) {
                        layout.setBubbleColor(currentContext.getResources().getColor(R.color.location_message_color));
                        layout.setStrokeColor(currentContext.getResources().getColor(R.color.bubble_stroke_color));
                        layout.setStrokeWidth(2);
                    } else {
                        layout.setBubbleColor(currentContext.getResources().getColor(R.color.location_message_color));
                        layout.setStrokeColor(currentContext.getResources().getColor(R.color.bubble_stroke_color));
                        layout.setStrokeWidth(2);
                    }
                } else {
                    if (messageEntity.getSenderShortNum() == Constants.shortNum) {
                        layout.setBubbleColor(currentContext.getResources().getColor(R.color.send_normal_message_color));
                    } else {
                        layout.setBubbleColor(currentContext.getResources().getColor(R.color.rev_normal_message_color));
                    }
                }
                break;
            case 2:
                if (messageEntity.getSenderShortNum() == Constants.shortNum) {
                    layout.setBubbleColor(currentContext.getResources().getColor(R.color.send_audio_message_color));
                } else {
                    layout.setBubbleColor(currentContext.getResources().getColor(R.color.rev_audio_message_color));
                }
                break;
            case 3:
            case 4:
                if (messageEntity.getSenderShortNum() == Constants.shortNum) {
                    layout.setBubbleColor(currentContext.getResources().getColor(R.color.send_normal_message_color));
                    layout.setStrokeColor(currentContext.getResources().getColor(R.color.bubble_stroke_color));
                    layout.setStrokeWidth(2);
                } else {
                    layout.setBubbleColor(currentContext.getResources().getColor(R.color.rev_normal_message_color));
                    layout.setStrokeColor(currentContext.getResources().getColor(R.color.bubble_stroke_color));
                    layout.setStrokeWidth(2);
                }
                break;
            case 5:
            case 7:
            case 19:
            case 20:
            case 100:
                if (messageEntity.getSenderShortNum() == Constants.shortNum) {
                    layout.setBubbleColor(currentContext.getResources().getColor(R.color.location_message_color));
                    layout.setStrokeColor(currentContext.getResources().getColor(R.color.bubble_stroke_color));
                    layout.setStrokeWidth(2);

                } else {
                    layout.setBubbleColor(currentContext.getResources().getColor(R.color.location_message_color));
                    layout.setStrokeColor(currentContext.getResources().getColor(R.color.bubble_stroke_color));
                    layout.setStrokeWidth(2);

                }
                break;
            // Type 15 with a state code other than 3 or 4 keeps the sender default color.
            case 15:
                if (messageEntity.getStateCode() == 3) {
                    layout.setBubbleColor(currentContext.getResources().getColor(R.color.alert_message_color));
                } else if (messageEntity.getStateCode() == 4) {
                    if (messageEntity.getSenderShortNum() == Constants.shortNum) {
                        layout.setBubbleColor(currentContext.getResources().getColor(R.color.send_normal_message_color));
                    } else {
                        layout.setBubbleColor(currentContext.getResources().getColor(R.color.rev_normal_message_color));
                    }
                }
                break;
            case 17:
                if (messageEntity.getStateCode() == 1) {
                    layout.setBubbleColor(currentContext.getResources().getColor(R.color.panic_success_message_color));
                } else if (messageEntity.getStateCode() == 2) {
                    if (messageEntity.getSenderShortNum() == Constants.shortNum) {
                        layout.setBubbleColor(currentContext.getResources().getColor(R.color.send_normal_message_color));
                    } else {
                        layout.setBubbleColor(currentContext.getResources().getColor(R.color.rev_normal_message_color));
                    }
                } else if (messageEntity.getStateCode() == 5) {
                    if (messageEntity.getSenderShortNum() == Constants.shortNum) {
                        layout.setBubbleColor(currentContext.getResources().getColor(R.color.send_normal_message_color));
                    } else {
                        layout.setBubbleColor(currentContext.getResources().getColor(R.color.rev_normal_message_color));
                    }
                }
                break;
            case 31:
            case 101:
            case 102:
                if (messageEntity.getSenderShortNum() == Constants.shortNum) {
                    layout.setBubbleColor(currentContext.getResources().getColor(R.color.send_normal_message_color));
                } else {
                    layout.setBubbleColor(currentContext.getResources().getColor(R.color.rev_normal_message_color));
                }
                break;
            default:
                break;
        }

    }


    /**
     * Binds the status widgets for one row. Message states 1 and 3 show progress, 0 shows neither
     * progress nor resend, 2 shows resend, and 4 shows neither. The panic status texts apply only
     * to the user's own type 17 messages.
     */
    public void initItemState(ImageView picLevel,
                              View divider,
                              final MessageEntity messageEntity,
                              final TextView progressTxt,
                              final ImageView resendImg,
                              final ProgressBar progressBar,
                              final TextView status,
                              final View statusView,
                              final ImageView muti_delete_check) {

        // Any exception while walking the shared sending map is swallowed, and the message state
        // is then left unchanged.
        try {
            // a message still marked as sending but no longer queued has failed
            if (messageEntity.getMessageState() == 1) {
                boolean containFlag = false;
                for (Iterator<String> iterator = ChatActivity.sendingMessageList.keySet().iterator(); iterator.hasNext(); ) {
                    String mapKey = iterator.next();
                    MessageEntity sendingMessageEntity = ChatActivity.sendingMessageList.get(mapKey);
                    // Queued entries are matched by autoId, not by object identity. Null entries
                    // are skipped.
                    if (sendingMessageEntity != null && sendingMessageEntity.getAutoId() == messageEntity.getAutoId()) {
                        containFlag = true;
                        break;
                    }
                }

                if (!containFlag) {
                    // This changes the entity itself, so the failed state outlasts this bind.
                    // Because it runs before the branches below, the row falls into the state 2
                    // branch and shows resend.
                    messageEntity.setMessageState(2);
                }
            }
        } catch (Exception e) {

        }

        if (messageEntity.getMessageState() == 1 || messageEntity.getMessageState() == 3) {
            if (progressTxt != null) {
                progressTxt.setVisibility(View.VISIBLE);
                // Shows the progress value with a percent sign, e.g. 45 becomes "45%".
                progressTxt.setText(messageEntity.getProgress() + "%");
            }
            resendImg.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (messageEntity.getMessageState() == 0) {
            if (progressTxt != null) {
                progressTxt.setVisibility(View.GONE);
            }
            resendImg.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            if (17 == messageEntity.getMessageType() && messageEntity.getStateCode() == 1
                    && messageEntity.getSenderShortNum() == Constants.shortNum) {
                boolean isGpsEnable = ChatActivity.isGPSEnable(currentContext);
                // With no current group this stays true. It turns false only when the group's GPS
                // state is 0 and its type is not 8.
                boolean isNoGroupGpsState = true;
                if (ChatActivity.groupEntity != null) {
                    if (ChatActivity.groupEntity.getGpsState() == 0 && ChatActivity.groupEntity.getGroupType() != 8) {
                        isNoGroupGpsState = false;
                    } else {
                        isNoGroupGpsState = true;
                    }
                }
                // panicMaps is keyed by the group id as a string. A missing or empty entry leaves
                // containSelfAlertFlag false, so the GPS warning below cannot show.
                ConcurrentHashMap<String, Panic> currentHashMap = MainActivity.panicMaps.get("" + messageEntity.getGroupId());
                long panicTime = 0L;
                boolean containSelfAlertFlag = false;
                if (currentHashMap != null && currentHashMap.size() > 0) {
                    try {
                        for (Iterator<String> iterator = currentHashMap.keySet().iterator(); iterator.hasNext(); ) {
                            String mapKey = iterator.next();
                            Panic panic = currentHashMap.get(mapKey);
                            // Only the first panic from this user is used, and its panic id is
                            // compared with the message id below. A null panic throws, and the
                            // catch leaves whatever was found up to that point.
                            if (panic.getUserId() == Constants.shortNum) {
                                containSelfAlertFlag = true;
                                panicTime = currentHashMap.get(mapKey).getPanicId();
                                break;
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                // the user's own current panic was sent while GPS was off
                if (!isGpsEnable && (messageEntity.getMessageId() == panicTime) && containSelfAlertFlag && isNoGroupGpsState) {
                    // statusView is used without its own null check, so it must be non-null
                    // whenever status is.
                    if (status != null) {
                        status.setVisibility(View.VISIBLE);
                        statusView.setVisibility(View.VISIBLE);
                        status.setText(R.string.ChatActivity_str62);
                        // This is opaque red in ARGB form.
                        status.setTextColor(0xffff0000);
                        if (picLevel != null) {
                            picLevel.setImageResource(R.mipmap.panic_red);
                        }
                    }
                }

            }
        } else if (messageEntity.getMessageState() == 2) {
            if (progressTxt != null) {
                progressTxt.setVisibility(View.GONE);
            }
            resendImg.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // A new listener is attached on every bind in this state, so a reused row always
            // resends its current message.
            resendImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    initPopResend(resendImg, messageEntity);
                }
            });
            if (17 == messageEntity.getMessageType() && messageEntity.getStateCode() == 1
                    && messageEntity.getSenderShortNum() == Constants.shortNum) {

                if (status != null) {
                    status.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    status.setText(R.string.ChatActivity_str56);
                    status.setTextColor(0xffff0000);
                    if (picLevel != null) {
                        picLevel.setImageResource(R.mipmap.panic_red);
                    }
                }
                // For the user's own type 17 messages, the resend button shown above is hidden
                // again. This must come after the visibility set at the start of this branch.
                resendImg.setVisibility(View.GONE);

            } else if (17 == messageEntity.getMessageType() && messageEntity.getStateCode() == 2
                    && messageEntity.getSenderShortNum() == Constants.shortNum) {
                if (status != null) {
                    status.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    status.setText(R.string.ChatActivity_str58);
                    status.setTextColor(0xffff0000);
                }
                resendImg.setVisibility(View.GONE);
            } else if (17 == messageEntity.getMessageType() && messageEntity.getStateCode() == 5
                    && messageEntity.getSenderShortNum() == Constants.shortNum) {
                if (status != null) {
                    status.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    status.setText(R.string.ChatActivity_str61);
                    status.setTextColor(0xffff0000);
                }
                resendImg.setVisibility(View.GONE);
            }
        } else if (messageEntity.getMessageState() == 4) {
            if (progressTxt != null) {
                progressTxt.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
            resendImg.setVisibility(View.GONE);
            // Unlike states 0 and 2, the red panic icon here is set even when status is null.
            if (17 == messageEntity.getMessageType() && messageEntity.getStateCode() == 1
                    && messageEntity.getSenderShortNum() == Constants.shortNum) {
                if (status != null) {
                    status.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    status.setText(R.string.ChatActivity_str55);
                    status.setTextColor(0xffff0000);

                }
                if (picLevel != null) {
                    picLevel.setImageResource(R.mipmap.panic_red);
                }

            } else if (17 == messageEntity.getMessageType() && messageEntity.getStateCode() == 2
                    && messageEntity.getSenderShortNum() == Constants.shortNum) {
                if (status != null) {
                    status.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    status.setText(R.string.ChatActivity_str57);
                    status.setTextColor(0xffff0000);
                }
            } else if (17 == messageEntity.getMessageType() && messageEntity.getStateCode() == 5
                    && messageEntity.getSenderShortNum() == Constants.shortNum) {
                if (status != null) {
                    status.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    status.setText(R.string.ChatActivity_str59);
                    status.setTextColor(0xffff0000);
                }
            }
        }

        // moreEditFlag is read from ChatActivity on each bind. The check icon reflects whether
        // this autoId is in mutiDeleteList, which must be assigned before any row is bound.
        if (ChatActivity.moreEditFlag) {
            muti_delete_check.setVisibility(View.VISIBLE);
            if (mutiDeleteList.get("" + messageEntity.getAutoId()) != null) {
                muti_delete_check.setImageResource(R.mipmap.iv_checked);
            } else {
                muti_delete_check.setImageResource(R.mipmap.iv_no_checked);
            }
        } else {
            muti_delete_check.setVisibility(View.GONE);
        }
        // The click listener is attached even while the check box is hidden. Each click toggles
        // membership for this autoId.
        muti_delete_check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Message 71 is sent only while the activity is not hidden and its handler exists,
                // and it is sent before the selection changes.
                if (!ChatActivity.isHidden && ChatActivity.handler != null) {
                    ChatActivity.handler.sendEmptyMessage(71);
                }
                if (mutiDeleteList.get("" + messageEntity.getAutoId()) == null) {
                    mutiDeleteList.put("" + messageEntity.getAutoId(), messageEntity);
                    muti_delete_check.setImageResource(R.mipmap.iv_checked);
                } else {
                    mutiDeleteList.remove("" + messageEntity.getAutoId());
                    muti_delete_check.setImageResource(R.mipmap.iv_no_checked);
                }
                if (mutiDeleteListener != null) {
                    // The count passed on is the size after the toggle. For example, picking a
                    // third row reports 3, and unpicking it then reports 2.
                    mutiDeleteListener.onSelect(mutiDeleteList.size());
                }
            }
        });

    }

}
