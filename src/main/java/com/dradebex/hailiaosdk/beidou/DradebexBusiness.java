/*
 * Builds outgoing card messages and passes them to DradebexHandler: requests for unread messages,
 * location reports and SOS reports. Each unread request the handler accepts starts a countdown on
 * a pool thread. The countdown posts a GetOfflineEvent every second with the seconds left and the
 * current offline counts, and a guard keeps a second countdown from starting while one runs.
 * Location and SOS payloads are hex strings. Each is a fixed prefix and then, for each point, a
 * time slice followed by longitude, latitude, speed, bearing and altitude, each scaled to an
 * integer and converted by BdCommonMethod.
 */
package com.dradebex.hailiaosdk.beidou;

import android.location.Location;
import android.os.AsyncTask;

import com.dradebex.hailiaosdk.MainApp;
import com.dradebex.hailiaosdk.dto.CardMessageDto;
import com.dradebex.hailiaosdk.entity.CacheRecentMsgId;
import com.dradebex.hailiaosdk.entity.LostMessage;
import com.dradebex.hailiaosdk.event.GetOfflineEvent;
import com.dradebex.hailiaosdk.util.BdCommonMethod;
import com.dradebex.hailiaosdk.util.DradebexMethod;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DradebexBusiness {
    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static DradebexBusiness dradebexBusiness=null;
    public static DradebexBusiness getInstance()
    {
        if(dradebexBusiness==null)
        {
            dradebexBusiness=new DradebexBusiness();
        }
        return dradebexBusiness;
    }
    /**
     * Seconds left on the countdown; nonzero means one is running. volatile so the pool thread and
     * callers see each other's writes.
     */
    public volatile int getOfflineWaitSec = 0;

    /**
     * Read into every GetOfflineEvent; startGetOfflineMsgTimer resets both to 0, and this class
     * never increments them.
     */
    public int offlineMsgGettedCount = 0;
    public int offlineMsgTotal = 0;
    boolean complete = false;

    /**
     * Example with sendFreq 60: the wait starts at 61, and events carry 61 down to 1, one second
     * apart. A last event with 0 then ends the task, giving 62 events over about 61 seconds.
     */
    private void startGetOfflineMsgTimer() {
        if (getOfflineWaitSec != 0)
            return;

        offlineMsgGettedCount = 0;
        offlineMsgTotal = 0;
        complete = false;
        // Set before the task starts, so a second request at once already meets the guard.
        getOfflineWaitSec = MainApp.getInstance().sendFreq + 1;

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... argv) {
                while (true) {
                    // Built before the check, so the final event with 0 still carries the latest
                    // counts and complete flag.
                    GetOfflineEvent getOfflineEvent = new GetOfflineEvent(getOfflineWaitSec, offlineMsgGettedCount, offlineMsgTotal, complete);
                    if (getOfflineWaitSec == 0) {
                        EventBus.getDefault().post(getOfflineEvent);
                        return false;
                    }

                    EventBus.getDefault().post(getOfflineEvent);
                    getOfflineWaitSec--;

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }


            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
    /**
     * 发送获取未读消息申请
     */
    public void sendGetUnReadMessage() {
        // The countdown starts only when the handler reports the message as sent; the other two
        // overloads follow the same rule.
        CardMessageDto cardMessageDto = DradebexMethod.getInstance().castGetUnReadMessageToCardMessageDto();
        if (DradebexHandler.getInstance().sendCardMessage(cardMessageDto))
            startGetOfflineMsgTimer();

    }
    /**
     * 发送获取未读消息申请
     */
    public void sendGetUnReadMessage(CacheRecentMsgId cacheRecentMsgId)
    {
        CardMessageDto cardMessageDto = DradebexMethod.getInstance().castGetUnReadMessageToCardMessageDto(cacheRecentMsgId);
        if (DradebexHandler.getInstance().sendCardMessage(cardMessageDto))
            startGetOfflineMsgTimer();
    }
    /**
     * 发送获取未读消息申请
     */
    public void sendGetUnReadMessage(List<LostMessage> msgIdList)
    {
        CardMessageDto cardMessageDto = DradebexMethod.getInstance().castGetUnReadMessageToCardMessageDto(msgIdList);
        if (DradebexHandler.getInstance().sendCardMessage(cardMessageDto))
            startGetOfflineMsgTimer();
    }
    /**
     * 上报位置信息
     * @param locationList
     * @param timeList
     * @param freqDcm
     */
    public boolean uploadLocation(List<Location> locationList, List<String> timeList, int freqDcm, String serverCardNumber) {
        // Returns the handler's send result; reports never start the offline countdown.
        CardMessageDto cardMessageDto = castUploadLocationToCardMessageDto(locationList,timeList,freqDcm,serverCardNumber);
        return DradebexHandler.getInstance().sendCardMessage(cardMessageDto);
    }
    /**
     * 上报SOS信息
     * @param locationList
     * @param timeList
     * @return
     */
    public boolean uploadSOS(List<Location> locationList, List<String> timeList)
    {
        CardMessageDto cardMessageDto = castUploadSOSToCardMessageDto(locationList, timeList);
        return DradebexHandler.getInstance().sendCardMessage(cardMessageDto);
    }

    /**
     * Hands the message to HandsetBusiness.sendHEXMsg and returns true whatever happens there.
     */
    boolean sendCardMessage(CardMessageDto cardMessageDto) {
        HandsetBusiness.getInstance().sendHEXMsg(cardMessageDto);
        return true;
    }
    /**
     * 把位置信息处理到可发送的CardMessageDto
     */
    private CardMessageDto castUploadLocationToCardMessageDto(List<Location> locationList, List<String> timeList, int freqDcm,String serverCardNumber) {
        CardMessageDto cardMessageDto = new CardMessageDto();


        // A fixed prefix, followed by freqDcm converted with length argument 2.
        String dataStr = "00005A";
        String freqHex = BdCommonMethod.castDcmStringToHexString(String.valueOf(freqDcm), 2);
        dataStr += freqHex;
        // At most the first four points are sent, and timeList needs an entry for each of them.
        // The first point keeps its time string from index 2, later ones from index 8, so each
        // later point carries six fewer time characters.
        for (int i = 0; i < locationList.size() && i < 4; i++) {
            if (i == 0)
                dataStr += timeList.get(i).substring(2);
            else
                dataStr += timeList.get(i).substring(8);

            // Scaling example: latitude 31.2345678 becomes 312345678, speed 12.34 becomes 123, and
            // bearing 87.6 becomes 88. Each integer then goes through castDcmStringToHexString.
            Long lat = Math.round(1e7 * locationList.get(i).getLatitude());
            Long lng = Math.round(1e7 * locationList.get(i).getLongitude());
            Long spd = Math.round(10.0 * locationList.get(i).getSpeed());
            Long direct = Math.round(1.0 * locationList.get(i).getBearing());
            Long alt;
            String altStr;
            // 高度为负值时，把首位十六进制字符替换为F
            if (locationList.get(i).getAltitude() < 0) {
                alt = Math.round(-1.0 * locationList.get(i).getAltitude());
                altStr = BdCommonMethod.castDcmStringToHexString(alt.toString(), 2);
                String oldChar = altStr.substring(0, 1);
                altStr = altStr.replaceFirst(oldChar, "F");
            } else {
                alt = Math.round(1.0 * locationList.get(i).getAltitude());
                altStr = BdCommonMethod.castDcmStringToHexString(alt.toString(), 2);
            }

            String latStr = BdCommonMethod.castDcmStringToHexString(lat.toString(), 4);
            String lngStr = BdCommonMethod.castDcmStringToHexString(lng.toString(), 4);
            String speedStr = BdCommonMethod.castDcmStringToHexString(spd.toString(), 2);
            String directStr = BdCommonMethod.castDcmStringToHexString(direct.toString(), 2);

            // Longitude is written before latitude in each point.
            dataStr += lngStr + latStr + speedStr + directStr + altStr;
        }


        cardMessageDto.setToCardNumber(serverCardNumber);
        cardMessageDto.setFromCardNumber("0");
        cardMessageDto.setCreatedTime(Calendar.getInstance());
        cardMessageDto.setMsgId(0);
        // The location payload ends with "00"; the SOS payload has no such suffix.
        cardMessageDto.setContent(dataStr + "00");

        return cardMessageDto;
    }
    /**
     * 把SOS处理到可发送的CardMessageDto
     */
    private CardMessageDto castUploadSOSToCardMessageDto(List<Location> locationList, List<String> timeList) {
        CardMessageDto cardMessageDto = new CardMessageDto();

        String dataStr = "0000EE";

        // Unlike location reports, every point is included, with no cap of four.
        for (int i = 0; i < locationList.size(); i++) {
            if (i == 0)
                dataStr += timeList.get(i).substring(2);
            else
                dataStr += timeList.get(i).substring(8);

            Long lat = Math.round(1e7 * locationList.get(i).getLatitude());
            Long lng = Math.round(1e7 * locationList.get(i).getLongitude());
            Long spd = Math.round(10.0 * locationList.get(i).getSpeed());
            Long direct = Math.round(1.0 * locationList.get(i).getBearing());
            Long alt;
            String altStr;
            // 高度为负值时，把首位十六进制字符替换为F
            if (locationList.get(i).getAltitude() < 0) {
                alt = Math.round(-1.0 * locationList.get(i).getAltitude());
                altStr = BdCommonMethod.castDcmStringToHexString(alt.toString(), 2);
                String oldChar = altStr.substring(0, 1);
                altStr = altStr.replaceFirst(oldChar, "F");
            } else {
                alt = Math.round(1.0 * locationList.get(i).getAltitude());
                altStr = BdCommonMethod.castDcmStringToHexString(alt.toString(), 2);
            }

            String latStr = BdCommonMethod.castDcmStringToHexString(lat.toString(), 4);
            String lngStr = BdCommonMethod.castDcmStringToHexString(lng.toString(), 4);
            String speedStr = BdCommonMethod.castDcmStringToHexString(spd.toString(), 2);
            String directStr = BdCommonMethod.castDcmStringToHexString(direct.toString(), 2);

            dataStr += lngStr + latStr + speedStr + directStr + altStr;
        }


        // SOS always goes to this fixed card number, while location reports use the caller's
        // serverCardNumber.
        cardMessageDto.setToCardNumber("207890");
        cardMessageDto.setFromCardNumber("0");
        cardMessageDto.setCreatedTime(Calendar.getInstance());
        cardMessageDto.setMsgId(0);
        cardMessageDto.setContent(dataStr);

        return cardMessageDto;
    }

}
