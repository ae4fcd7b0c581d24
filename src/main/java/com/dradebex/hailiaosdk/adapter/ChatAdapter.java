/*
 * Feeds a ListView with chat messages, drawing each one as a left-side bubble when its IO type is
 * IN and a right-side bubble otherwise, inside one shared row layout. Callers fill the backing
 * list through the constructor, setDatas, addData, updateData or removeItem. They then refresh the
 * list themselves, since none of these methods notifies the view. getView binds each row from a
 * ViewHolder cached on the row. For outgoing rows, handleTextMessage turns the delivery status
 * into text and icons, marks stale queued or sent messages as timed out and saves that through
 * UserMessageDao. Resend requests passed to reSendMessage reach the host through ResendListener.
 */
package com.dradebex.hailiaosdk.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.hailiaosdk.MResource;
import com.dradebex.hailiaosdk.constant.DataStatusType;
import com.dradebex.hailiaosdk.constant.IOType;
import com.dradebex.hailiaosdk.constant.MsgType;
import com.dradebex.hailiaosdk.dao.UserMessageDao;
import com.dradebex.hailiaosdk.entity.UserMessage;
import com.dradebex.hailiaosdk.util.CommonMethod;
import com.dradebex.hailiaosdk.util.DebugLogs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 对话列表适配器
 *
 */
public class ChatAdapter extends BaseAdapter {
    /**
     * Backing list for the rows. The second constructor replaces it with the caller's list object
     * itself, so later changes made here or by the caller are seen by both.
     */
    private List<UserMessage> datas = new ArrayList<UserMessage>();

    public void setResendListener(ResendListener resendListener) {
        this.resendListener = resendListener;
    }

    /**
     * Receives resend requests from reSendMessage. It stays null until setResendListener is
     * called, so it must be set before any resend.
     */
    private ResendListener resendListener;

    private Context myContext;
    private LayoutInflater mInflater;

    public ChatAdapter(Context mContext) {
        myContext = mContext;
        mInflater = LayoutInflater.from(myContext);
    }

    public ChatAdapter(Context mContext, List<UserMessage> result) {
        this(mContext);
        datas = result;
    }

    /**
     * Replaces the content in place rather than swapping the list object, so the adapter keeps one
     * list instance. Call notifyDataSetChanged afterwards to redraw.
     */
    public void setDatas(List<UserMessage> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
    }

    /**
     * Removes by index, so position must be within 0..getCount()-1 or the list throws
     * IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        datas.remove(position);
    }

    public List<UserMessage> getDatas() {
        return this.datas;
    }

    /**
     * Copies only the delivery status from data onto every held message whose id equals data's id.
     * Content and other fields stay as they were, and no match leaves the list untouched. Nothing
     * is redrawn here.
     */
    public void updateData(UserMessage data) {
        for (UserMessage qMessage : datas) {
            if (data.getId() == qMessage.getId()) {
                qMessage.setDataStatusType(data.getDataStatusType());
            }
        }
    }

    /**
     * Appends at the end of the list without checking for a message with the same id.
     */
    public void addData(UserMessage data) {
        datas.add(data);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    /**
     * Logs each requested position through DebugLogs before reading it. getItemId, getItemViewType
     * and getView all go through here, so they log too.
     */
    @Override
    public UserMessage getItem(int position) {
        DebugLogs.d("position:" + position);
        return datas.get(position);
    }

    /**
     * Uses the message id as the row id, so a row id stays tied to its message when rows are
     * inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    /**
     * 因为列表内容有2种风格，所以需要重写这2个方法
     */
    @Override
    public int getItemViewType(int position) {
        UserMessage data = getItem(position);
        // OUT maps to type 0 and every other IO type to 1, so the list recycles a row only into a
        // row of the same type.
        if (data.getIoType() == IOType.OUT) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Must match the count of distinct values getItemViewType returns, which is two.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Holds the child views of one inflated row so findViewById runs once per row, not once per
     * bind. getView stores it as the row's tag.
     */
    public static class ViewHolder {
        RelativeLayout leftPart;
        RelativeLayout rightPart;
        RelativeLayout relativeLayoutLocationInfoRight;
        RelativeLayout relativeLayoutLocationInfoLeft;
        TextView tvMainContent_left;
        TextView tvMainContent_right;
        TextView tvLocation_left;
        TextView tvLocation_right;
        TextView status_textview_state;
        ImageView status_imageview_fail;
        ImageView status_imageview_success;
        ImageView msgType_left;
        ImageView msgType_right;
    }

    /**
     * Implemented by the host to resend the message with the given id. pos is the adapter position
     * handed to reSendMessage.
     */
    public interface ResendListener {
        public void resend(long id, int pos);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final TextView timeInfo_right;
        final TextView timeInfo_left;
        UserMessage uMsg = getItem(position);
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // views are looked up. Otherwise the ViewHolder saved in the row's tag is reused.
        if (null == convertView) {
            holder = new ViewHolder();
            // Layout and view ids are resolved by name at run time through MResource instead of
            // compile-time R constants.
            convertView = mInflater.inflate(
                    MResource.getIdByName(myContext, "layout",
                            "item_chat_message"), null);
            holder.rightPart = (RelativeLayout) convertView
                    .findViewById(MResource.getIdByName(myContext, "id",
                            "chatitem_rightPart"));
            holder.leftPart = (RelativeLayout) convertView
                    .findViewById(MResource.getIdByName(myContext, "id",
                            "chatitem_leftPart"));
            holder.msgType_left = (ImageView) convertView
                    .findViewById(MResource.getIdByName(myContext, "id",
                            "chat_imageview_sms"));
            holder.msgType_right = (ImageView) convertView
                    .findViewById(MResource.getIdByName(myContext, "id",
                            "chat_imageview_sms1"));
            holder.tvMainContent_left = (TextView) convertView
                    .findViewById(MResource.getIdByName(myContext, "id",
                            "chatitem_tv_content_left"));
            holder.tvMainContent_right = (TextView) convertView
                    .findViewById(MResource.getIdByName(myContext, "id",
                            "chatitem_tv_content_right"));
            holder.status_textview_state = (TextView) convertView
                    .findViewById(MResource.getIdByName(myContext, "id",
                            "chatitem_textview_state"));
            holder.status_imageview_fail = (ImageView) convertView
                    .findViewById(MResource.getIdByName(myContext, "id",
                            "chatitem_imageview_status_fail"));
            holder.status_imageview_success = (ImageView) convertView
                    .findViewById(MResource.getIdByName(myContext, "id",
                            "chatitem_imageview_status_success"));
            holder.tvLocation_left = (TextView) convertView
                    .findViewById(MResource.getIdByName(myContext, "id",
                            "chatitem_tv_location_left"));
            holder.tvLocation_right = (TextView) convertView
                    .findViewById(MResource.getIdByName(myContext, "id",
                            "chatitem_tv_location_right"));
            holder.relativeLayoutLocationInfoRight = (RelativeLayout) convertView
                    .findViewById(MResource.getIdByName(myContext, "id",
                            "chatitem_lay_location_right"));

            holder.relativeLayoutLocationInfoLeft = (RelativeLayout) convertView
                    .findViewById(MResource.getIdByName(myContext, "id",
                            "chatitem_lay_location_left"));

            // Storing the holder as the tag is what lets the else branch below reuse it for
            // recycled rows.
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Incoming messages show the left part and hide the right. Both parts live in one layout,
        // so each bind sets both visibilities, or a recycled row could keep the other side
        // showing.
        if (uMsg.getIoType() == IOType.IN) {
            holder.leftPart.setVisibility(View.VISIBLE);
            holder.rightPart.setVisibility(View.GONE);

            // Both coordinates go through CommonMethod.convertToSexagesimal before being joined
            // into the label. The label is filled even when the location block is hidden.
            holder.tvLocation_left.setText("位置:经度:"
                    + CommonMethod.convertToSexagesimal(uMsg.getLongitude())
                    + "  纬度:"
                    + CommonMethod.convertToSexagesimal(uMsg.getLatitude()));
            holder.tvMainContent_left.setText(uMsg.getContent());
            // The location block appears only when getSendLocation returns exactly the string
            // "true". Any other value hides it.
            if (uMsg.getSendLocation().equals("true")) {
                holder.relativeLayoutLocationInfoLeft.setVisibility(View.VISIBLE);
            } else {
                holder.relativeLayoutLocationInfoLeft.setVisibility(View.GONE);
            }
            // The timestamp view is not cached in the holder, so it is looked up again on every
            // bind.
            timeInfo_left = (TextView) convertView
                    .findViewById(MResource.getIdByName(myContext, "id",
                            "chatitem_tv_lefttimestamp"));
            // The message type picks the icon and the source text shown after the send time. A
            // type other than these four leaves the icon and timestamp text as the recycled row
            // last had them.
            if (uMsg.getMsgType() == MsgType.MSG_TOBD) {
                holder.msgType_left.setImageResource(MResource.getIdByName(myContext, "drawable",
                        "icon_beidou"));
                timeInfo_left.setText(uMsg.getSendTime() + "\n信息类型: 来自盒子的信息");
            } else if (uMsg.getMsgType() == MsgType.MSG_TOSMS) {
                holder.msgType_left.setImageResource(MResource.getIdByName(myContext, "drawable",
                        "icon_sms"));
                timeInfo_left.setText(uMsg.getSendTime() + "\n信息类型: 来自手机短信");
            } else if (uMsg.getMsgType() == MsgType.MSG_TOMOB) {
                holder.msgType_left.setImageResource(MResource.getIdByName(myContext, "drawable",
                        "icon_wechat"));
                timeInfo_left.setText(uMsg.getSendTime() + "\n信息类型: 来自微信");
            } else if (uMsg.getMsgType() == MsgType.MSG_TOSYSTEM) {
                holder.msgType_left.setImageResource(MResource.getIdByName(myContext, "drawable",
                        "icon_system"));
                timeInfo_left.setText(uMsg.getSendTime() + "\n信息类型: 来自团队");
            }
        } else {
            holder.leftPart.setVisibility(View.GONE);
            holder.rightPart.setVisibility(View.VISIBLE);

            holder.tvLocation_right.setText("位置:经度:"
                    + CommonMethod.convertToSexagesimal(uMsg.getLongitude())
                    + "  纬度:"
                    + CommonMethod.convertToSexagesimal(uMsg.getLatitude()));
            holder.tvMainContent_right.setText(uMsg.getContent());

            // Sets the delivery status text and icons for this outgoing message. This call may
            // also change and persist the message's status.
            handleTextMessage(uMsg, holder, position);
            if (uMsg.getSendLocation().equals("true")) {
                holder.relativeLayoutLocationInfoRight
                        .setVisibility(View.VISIBLE);
            } else {
                holder.relativeLayoutLocationInfoRight.setVisibility(View.GONE);
            }
            timeInfo_right = (TextView) convertView
                    .findViewById(MResource.getIdByName(myContext, "id",
                            "chatitem_tv_righttimestamp"));
            // Uses the same type-to-icon mapping as the incoming side, but the text names where
            // the message was sent to.
            if (uMsg.getMsgType() == MsgType.MSG_TOBD) {
                holder.msgType_right.setImageResource(MResource.getIdByName(myContext, "drawable",
                        "icon_beidou"));
                timeInfo_right.setText(uMsg.getSendTime() + "\n信息类型: 发至对方海聊盒子");
            } else if (uMsg.getMsgType() == MsgType.MSG_TOSMS) {
                holder.msgType_right.setImageResource(MResource.getIdByName(myContext, "drawable",
                        "icon_sms"));
                timeInfo_right.setText(uMsg.getSendTime() + "\n信息类型: 发至对方手机");
            } else if (uMsg.getMsgType() == MsgType.MSG_TOMOB) {
                holder.msgType_right.setImageResource(MResource.getIdByName(myContext, "drawable",
                        "icon_wechat"));
                timeInfo_right.setText(uMsg.getSendTime() + "\n信息类型: 发至对方微信");
            } else if (uMsg.getMsgType() == MsgType.MSG_TOSYSTEM) {
                holder.msgType_right.setImageResource(MResource.getIdByName(myContext, "drawable",
                        "icon_system"));
                timeInfo_right.setText(uMsg.getSendTime() + "\n信息类型: 发至海聊团队");
            }

        }
        return convertView;
    }

    /**
     * Maps the delivery status to status text and the fail and success icons. Every case sets both
     * icons, so a recycled row never keeps a stale one.
     */
    private void handleTextMessage(UserMessage uMsg, ViewHolder holder,
                                   final int position) {
        switch (uMsg.getDataStatusType()) {
            case QUEUE: // 排队中
                // A queued message is switched to FAIL_TIMEOUT and saved through UserMessageDao
                // when the CompareTime result between its created time and now exceeds 20. For
                // example, a result of 21 marks it timed out, while a result of exactly 20 still
                // shows it waiting.
                if (CommonMethod.CompareTime(CommonMethod.StringToCalendar(uMsg
                        .getCreatedTime()), Calendar.getInstance()) > 20) {
                    // The status changes on the list's own object as well as in storage. The next
                    // bind of this row therefore takes the FAIL_TIMEOUT case and shows that case's
                    // text instead of this one.
                    uMsg.setDataStatusType(DataStatusType.FAIL_TIMEOUT);
                    UserMessageDao.getInstance().updateUserMessage(uMsg);
                    holder.status_textview_state.setText("未送达，点击重新发送");
                    holder.status_imageview_fail.setVisibility(View.VISIBLE);
                    holder.status_imageview_success.setVisibility(View.GONE);
                } else {
                    holder.status_textview_state.setText("等待发送... ");
                    holder.status_imageview_fail.setVisibility(View.GONE);
                    holder.status_imageview_success.setVisibility(View.GONE);
                }
                break;
            case SENT: // 已发送，等待返回结果
                // Uses the same check as QUEUE but with a limit of 30. A result of 31 marks the
                // sent message timed out and saves it, while 30 or less keeps it waiting for
                // delivery.
                if (CommonMethod.CompareTime(CommonMethod.StringToCalendar(uMsg
                        .getCreatedTime()), Calendar.getInstance()) > 30) {
                    uMsg.setDataStatusType(DataStatusType.FAIL_TIMEOUT);
                    UserMessageDao.getInstance().updateUserMessage(uMsg);
                    holder.status_textview_state.setText("未送达，点击重新发送");
                    holder.status_imageview_fail.setVisibility(View.VISIBLE);
                    holder.status_imageview_success.setVisibility(View.GONE);
                } else {
                    holder.status_textview_state.setText("已发送，等待送达... ");
                    holder.status_imageview_fail.setVisibility(View.GONE);
                    holder.status_imageview_success.setVisibility(View.GONE);
                }
                break;
            case SUCCESS: // 成功
                holder.status_textview_state.setText("成功送达 ");
                holder.status_imageview_fail.setVisibility(View.GONE);
                holder.status_imageview_success.setVisibility(View.VISIBLE);
                break;
            case FAIL_TIMEOUT: // 超时
                holder.status_textview_state.setText("发送超时，点击重新发送");
                holder.status_imageview_fail.setVisibility(View.VISIBLE);
                holder.status_imageview_success.setVisibility(View.GONE);
                break;
            case FAIL_NOBALANCE: // 余额不足
                holder.status_textview_state.setText("发送失败，余额不足，请充值");
                holder.status_imageview_fail.setVisibility(View.VISIBLE);
                holder.status_imageview_success.setVisibility(View.GONE);
                break;
            case FAIL_NOWECHAT: // 对方未绑定微信
                holder.status_textview_state.setText("发送失败，对方未绑定微信公众号");
                holder.status_imageview_fail.setVisibility(View.VISIBLE);
                holder.status_imageview_success.setVisibility(View.GONE);
                break;
            case FAIL_NOHLUSER: // 对方未开通海聊
                holder.status_textview_state.setText("发送失败，对方未注册为用户");
                holder.status_imageview_fail.setVisibility(View.VISIBLE);
                holder.status_imageview_success.setVisibility(View.GONE);
                break;
            case FAIL_UNKNOW: // 未知错误
                holder.status_textview_state.setText("发送失败，未知错误");
                holder.status_imageview_fail.setVisibility(View.VISIBLE);
                holder.status_imageview_success.setVisibility(View.GONE);
                break;
            case FAIL_SYSTEMERROR:// 系统维护
                holder.status_textview_state.setText("发送失败，系统维护");
                holder.status_imageview_fail.setVisibility(View.VISIBLE);
                holder.status_imageview_success.setVisibility(View.GONE);
                break;
            // Any status without its own case shows a generic error text with both icons hidden.
            default:
                holder.status_textview_state.setText("消息异常 ");
                holder.status_imageview_fail.setVisibility(View.GONE);
                holder.status_imageview_success.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Any message posted to this handler redraws the list. The no-argument Handler binds to the
     * Looper of the thread that builds the adapter, so the redraw runs on that thread.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
        }
    };

    /**
     * Forwards the message id and the given position to the resend listener. The adapter itself
     * neither resends nor changes the status.
     */
    public void reSendMessage(UserMessage uMsg, final int position) {

        resendListener.resend(uMsg.getId(), position);

    }
}
