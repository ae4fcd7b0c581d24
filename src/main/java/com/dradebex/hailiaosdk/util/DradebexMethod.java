/*
 * Builds and parses the hex-string payloads that travel inside CardMessageDto between this client
 * and a server card number. Each outgoing builder returns a fresh CardMessageDto with from-card
 * "0" and the current time. Its content is a fixed six-digit hex header followed by fields
 * converted through BdCommonMethod. Most builders send to the server card number held by MainApp,
 * while the custom builders take a target. Incoming content is first classified by
 * getDradebexDataType, which reads the third header byte, and then handed to the matching cast
 * parser, which slices the same hex string at fixed offsets. Chat payloads use one shared byte
 * layout in both directions, with the body encrypted and decrypted through KvEncryptUntil, and the
 * class is reached through a lazily created singleton.
 */
package com.dradebex.hailiaosdk.util;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dradebex.hailiaosdk.MainApp;
import com.dradebex.hailiaosdk.constant.CountryCodeType;
import com.dradebex.hailiaosdk.constant.DataStatusType;
import com.dradebex.hailiaosdk.constant.FkxxType;
import com.dradebex.hailiaosdk.constant.FkxxType21;
import com.dradebex.hailiaosdk.constant.DradebexDataType;
import com.dradebex.hailiaosdk.constant.IOType;
import com.dradebex.hailiaosdk.constant.MsgType;
import com.dradebex.hailiaosdk.dao.UserMessageDao;
import com.dradebex.hailiaosdk.dto.CardFkxxDto;
import com.dradebex.hailiaosdk.dto.CardMessageDto;
import com.dradebex.hailiaosdk.dto.ChatReceiptDto;
import com.dradebex.hailiaosdk.dto.LoginReceiptDto;
import com.dradebex.hailiaosdk.dto.MassReceiptDto;
import com.dradebex.hailiaosdk.dto.TobuluLogicDto;
import com.dradebex.hailiaosdk.entity.CacheRecentMsgId;
import com.dradebex.hailiaosdk.entity.Contact;
import com.dradebex.hailiaosdk.entity.LostMessage;
import com.dradebex.hailiaosdk.entity.UserMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds no per-instance state, since its only field is the static singleton reference. Every
 * method builds and returns a new DTO, so one instance can serve all callers.
 */
public class DradebexMethod {

    /**
     * Set on the first getInstance call and never reset or replaced afterwards.
     */
    private static DradebexMethod dradebexMethod;

    /**
     * Creates the instance only when none exists yet and returns the same object on every later
     * call.
     */
    public static DradebexMethod getInstance() {
        if(dradebexMethod==null){
            dradebexMethod=new DradebexMethod();

            // Runs only together with the first creation, not on every call, so the UserMessage
            // table is checked once before the DAO reads used further down.
            MainApp.getInstance().getDb().checkTableExist(UserMessage.class);
        }
        return dradebexMethod;
    }

    //region 发送请求
    //region 登录相关
    public CardMessageDto castLoginToCardMessageDto(String username,String password,String cardNumber){
        // The login content is the header, then the username through the decimal converter with
        // width 5, then the card number, then the password. The card number comes before the
        // password even though the parameters are in the other order.
        String usernamestr= BdCommonMethod.castDcmStringToHexString(username,5);
        String passwordstr=BdCommonMethod.castHanziStringToHexString(password);
        String cardnostr=BdCommonMethod.castHanziStringToHexString(cardNumber);
        String dataStr = "000014" + usernamestr+cardnostr+passwordstr;

        CardMessageDto cardMessageDto = new CardMessageDto();
        // From-card "0" and message id 0 are what every request builder here uses; only the two
        // chat builders put a real message id on the DTO.
        cardMessageDto.setFromCardNumber("0");
        cardMessageDto.setContent(dataStr);
        // The target is read from MainApp at build time, so a server card number changed there
        // applies to every request built afterwards.
        cardMessageDto.setToCardNumber(MainApp.getInstance().getServerCardNumber());
        cardMessageDto.setCreatedTime(Calendar.getInstance());
        cardMessageDto.setMsgId(0);

        return cardMessageDto;
    }
    public CardMessageDto castRegisterToCardMessageDto(String phone,String name){
        // The phone goes through the decimal converter with width 5, like the login username,
        // while the display name goes through the Hanzi converter.
        String username= BdCommonMethod.castDcmStringToHexString(phone,5);
        String namestr=BdCommonMethod.castHanziStringToHexString(name);
        String dataStr = "000018" + username+namestr;

        CardMessageDto cardMessageDto = new CardMessageDto();
        cardMessageDto.setFromCardNumber("0");
        cardMessageDto.setContent(dataStr);
        cardMessageDto.setToCardNumber(MainApp.getInstance().getServerCardNumber());
        cardMessageDto.setCreatedTime(Calendar.getInstance());
        cardMessageDto.setMsgId(0);

        return cardMessageDto;
    }
    public CardMessageDto castTobuluLogicToCardMessageDto(MsgType msgType, String contentHexString){
        String cmdString=null;
        // Maps the five DATA_LOGIC types to header prefixes, which
        // castCardMessageDtoToTobuluLogicDto reverses by reading the same third byte. Any other
        // MsgType leaves cmdString null, and string concatenation then puts the text null at the
        // front of the content.
        switch (msgType){
            case DATA_LOGIC_1:cmdString="0000E6"; break;
            case DATA_LOGIC_2:cmdString="0000E7"; break;
            case DATA_LOGIC_3:cmdString="0000E8"; break;
            case DATA_LOGIC_4:cmdString="0000E9"; break;
            case DATA_LOGIC_5:cmdString="0000EA"; break;
            default:break;
        }
        // contentHexString is appended unchanged, so callers must pass it already hex-encoded.
        String dataStr = cmdString + contentHexString;


        CardMessageDto cardMessageDto = new CardMessageDto();
        cardMessageDto.setFromCardNumber("0");
        cardMessageDto.setContent(dataStr);
        cardMessageDto.setToCardNumber(MainApp.getInstance().getServerCardNumber());
        cardMessageDto.setCreatedTime(Calendar.getInstance());
        cardMessageDto.setMsgId(0);

        return cardMessageDto;
    }
    //endregion

    //region 自定义
    public CardMessageDto castCustomToCardMessageDto(String toCardNumber,String content){
        // Unlike the other builders, there is no header: the whole payload is the converted text,
        // and the target is the caller's card number rather than the server's.
        String contentHexStr= BdCommonMethod.castHanziStringToHexString(content);

        CardMessageDto cardMessageDto = new CardMessageDto();
        cardMessageDto.setFromCardNumber("0");
        cardMessageDto.setContent(contentHexStr);
        cardMessageDto.setToCardNumber(toCardNumber);
        cardMessageDto.setCreatedTime(Calendar.getInstance());
        cardMessageDto.setMsgId(0);

        return cardMessageDto;
    }

    public CardMessageDto castCustomToCardMessageDto(String toCardNumber,byte[] content){
        // Pads only once, so a six-character number becomes seven, but a five-character one such
        // as 12345 becomes 012345 and is still shorter than seven. A null number throws
        // NullPointerException here.
        if(toCardNumber.length()<7) toCardNumber="0"+toCardNumber;
        // The raw bytes are hex-encoded with no header in front.
        String contentHexStr=BdCommonMethod.castBytesToHexString(content);

        CardMessageDto cardMessageDto = new CardMessageDto();
        cardMessageDto.setFromCardNumber("0");
        cardMessageDto.setContent(contentHexStr);
        cardMessageDto.setToCardNumber(toCardNumber);
        cardMessageDto.setCreatedTime(Calendar.getInstance());
        cardMessageDto.setMsgId(0);

        return cardMessageDto;
    }
    //endregion

    //region 基本信息
    public CardMessageDto castChangeNameToCardMessageDto(String name){
        // The new name follows the header directly; castCardMessageDtoToChangeNameResult reads the
        // confirmed name back from hex offset 8 of the reply.
        String dataStr = "00000A" + BdCommonMethod.castHanziStringToHexString(name);

        CardMessageDto cardMessageDto = new CardMessageDto();
        cardMessageDto.setFromCardNumber("0");
        cardMessageDto.setContent(dataStr);
        cardMessageDto.setToCardNumber(MainApp.getInstance().getServerCardNumber());
        cardMessageDto.setCreatedTime(Calendar.getInstance());
        cardMessageDto.setMsgId(0);

        return cardMessageDto;
    }
    public CardMessageDto castChangeLocationFreqToCardMessageDto(int freq){
        // The frequency is an int, so its width is whatever castDcmIntToHexString produces. The
        // reply is read by castCardMessageDtoToLocationCommitResult.
        String dataStr = "000011" + BdCommonMethod.castDcmIntToHexString(freq);

        CardMessageDto cardMessageDto = new CardMessageDto();
        cardMessageDto.setFromCardNumber("0");
        cardMessageDto.setContent(dataStr);
        cardMessageDto.setToCardNumber(MainApp.getInstance().getServerCardNumber());
        cardMessageDto.setCreatedTime(Calendar.getInstance());
        cardMessageDto.setMsgId(0);

        return cardMessageDto;
    }
    public CardMessageDto castPostSuggestionToCardMessageDto(String content){
        // The suggestion text follows the header as converted text;
        // castCardMessageDtoToSuggestionResult only checks the reply's result byte.
        String dataStr="00000B" +BdCommonMethod.castHanziStringToHexString(content);

        CardMessageDto cardMessageDto = new CardMessageDto();
        cardMessageDto.setFromCardNumber("0");
        cardMessageDto.setContent(dataStr);
        cardMessageDto.setToCardNumber(MainApp.getInstance().getServerCardNumber());
        cardMessageDto.setCreatedTime(Calendar.getInstance());
        cardMessageDto.setMsgId(0);

        return cardMessageDto;
    }
    //endregion

    //region UserMessage
    public CardMessageDto castGetUnReadMessageToCardMessageDto(String userPhone,String msgIdHexs){
        // A null id list becomes empty, so the request still carries the phone instead of the
        // appended text null.
        if(msgIdHexs==null) msgIdHexs="";

        String phoneHex=BdCommonMethod.castDcmStringToHexString(userPhone,5);
        // msgIdHexs is appended as given after the phone, so it must already be hex.
        String dataStr = "00001A" + phoneHex + msgIdHexs;

        CardMessageDto cardMessageDto = new CardMessageDto();
        cardMessageDto.setFromCardNumber("0");
        cardMessageDto.setContent(dataStr);
        cardMessageDto.setToCardNumber(MainApp.getInstance().getServerCardNumber());
        cardMessageDto.setCreatedTime(Calendar.getInstance());
        cardMessageDto.setMsgId(0);

        return cardMessageDto;
    }
    public CardMessageDto castGetUnReadMessageToCardMessageDto(){
        // A fixed content with no fields.
        String dataStr = "00005800";

        CardMessageDto cardMessageDto = new CardMessageDto();
        cardMessageDto.setFromCardNumber("0");
        cardMessageDto.setContent(dataStr);
        cardMessageDto.setToCardNumber(MainApp.getInstance().getServerCardNumber());
        cardMessageDto.setCreatedTime(Calendar.getInstance());
        cardMessageDto.setMsgId(0);

        return cardMessageDto;
    }
    public CardMessageDto castGetUnReadMessageToCardMessageDto(CacheRecentMsgId cacheRecentMsgId){
        String dataStr = "00005805";
        // Appends the cached message id and send time exactly as CacheRecentMsgId holds them in
        // hex, with no conversion or length check.
        dataStr+=cacheRecentMsgId.getMsgIdHex()+cacheRecentMsgId.getSendTimeHex();

        CardMessageDto cardMessageDto = new CardMessageDto();
        cardMessageDto.setFromCardNumber("0");
        cardMessageDto.setContent(dataStr);
        cardMessageDto.setToCardNumber(MainApp.getInstance().getServerCardNumber());
        cardMessageDto.setCreatedTime(Calendar.getInstance());
        cardMessageDto.setMsgId(0);

        return cardMessageDto;
    }
    public CardMessageDto castGetUnReadMessageToCardMessageDto(List<LostMessage> lostMessageList){
        // Each lost id is appended as a two-byte field in list order. An empty list sends only the
        // fixed header.
        String dataStr = "00005802";
        for(LostMessage lostMessage:lostMessageList){
            // The id is passed as decimal text because the converter takes decimal strings. Width
            // 2 matches the two-byte id slot that castCardMessageDtoToUserMessage reads.
            String hexId=BdCommonMethod.castDcmStringToHexString(String.valueOf(lostMessage.getLostMsgId()),2);
            dataStr+=hexId;
        }

        CardMessageDto cardMessageDto = new CardMessageDto();
        cardMessageDto.setFromCardNumber("0");
        cardMessageDto.setContent(dataStr);
        cardMessageDto.setToCardNumber(MainApp.getInstance().getServerCardNumber());
        cardMessageDto.setCreatedTime(Calendar.getInstance());
        cardMessageDto.setMsgId(0);

        return cardMessageDto;
    }
    public CardMessageDto castGetOneUnReadMessageToCardMessageDto(String msgIdHex){
        // A null id becomes empty, so the request carries only the header.
        if(msgIdHex==null) msgIdHex="";

        String dataStr = "000020" + msgIdHex;

        CardMessageDto cardMessageDto = new CardMessageDto();
        cardMessageDto.setFromCardNumber("0");
        cardMessageDto.setContent(dataStr);
        cardMessageDto.setToCardNumber(MainApp.getInstance().getServerCardNumber());
        cardMessageDto.setCreatedTime(Calendar.getInstance());
        cardMessageDto.setMsgId(0);

        return cardMessageDto;
    }

    /**
     * Packs a chat message into the layout castCardMessageDtoToUserMessage reads: bytes 0-1 id,
     * byte 2 type code, bytes 3-8 send time, bytes 9-13 recipient, byte 14 location flag, a
     * 14-byte location block when the flag is nonzero, then the encrypted body. It fills a scratch
     * buffer with iSite as the write cursor and hex-encodes only the written prefix. The DTO keeps
     * the message's own id so receipts can be matched back to it.
     */
    public CardMessageDto castUserMessageToCardMessageDto(UserMessage userMessage){
        // Fixed 1024-byte buffer. The header and location take at most 29 bytes, so whatever room
        // the body needs must fit in the rest.
        byte[] data = new byte[1024];
        // Only the first two converted bytes are copied, and the reader rebuilds the id from those
        // same two bytes.
        String msgIdHex=BdCommonMethod.castDcmStringToHexString(String.valueOf(userMessage.getMsgId()),2);
        byte[] bMsgId = SendByteUtil.stringTObyte(msgIdHex);
        data[0]=bMsgId[0];
        data[1]=bMsgId[1];
        // Separate ifs on one field, so at most one matches, and any other MsgType leaves byte 2
        // at the array default 0. The negative values are signed Java bytes: -31 is 0xE1, which
        // the reader sees as 225 and maps to DATA_MSG_1, up to -27 as 229. Outgoing codes 6, 4 and
        // 17 are not the numbers the reader maps for incoming messages of those types (7, 5, 18),
        // while 16 is shared.
        if(userMessage.getMsgType()== MsgType.MSG_TOMOB)     data[2]=6;
        if(userMessage.getMsgType()== MsgType.MSG_TOSYSTEM)     data[2]=4;
        if(userMessage.getMsgType()== MsgType.MSG_TOBD)      data[2]=16;
        if(userMessage.getMsgType()== MsgType.MSG_TOSMS)     data[2]=17;
        if(userMessage.getMsgType()== MsgType.DATA_MSG_1)     data[2]= -31;
        if(userMessage.getMsgType()== MsgType.DATA_MSG_2)     data[2]= -30;
        if(userMessage.getMsgType()== MsgType.DATA_MSG_3)     data[2]= -29;
        if(userMessage.getMsgType()== MsgType.DATA_MSG_4)     data[2]= -28;
        if(userMessage.getMsgType()== MsgType.DATA_MSG_5)     data[2]= -27;
        int iSite=3;

        // The time is taken at build time, not from the message, so building the same stored
        // message again stamps a new send time. The 12 digits of yyMMddHHmmss become the six bytes
        // the reader takes as bytes 3-8.
        String timeStr= CommonMethod.CalendarToString(Calendar.getInstance(),"yyMMddHHmmss");
        byte[] bTime =SendByteUtil.stringTObyte(timeStr);
        for(int i=0;i<bTime.length;i++){
            data[iSite]=bTime[i];
            iSite++;
        }

        String countryCode=userMessage.getCountryCode();
        String toStrHex= BdCommonMethod.castDcmStringToHexString(userMessage.getChatTo(),5);
        // When a country code is set and the encoded recipient starts with a 0 digit, that digit
        // is swapped for the country id. The check guarantees the first 0 is at position 0, so
        // replaceFirst hits it. CountryCodeType.valueOf throws IllegalArgumentException for a code
        // that is not one of its constants.
        if(countryCode!=null && toStrHex.substring(0,1).equals("0")){
            String countryId=CountryCodeType.valueOf(countryCode).idValue();
            toStrHex = toStrHex.replaceFirst("0", countryId);
        }

        byte[] bTo =SendByteUtil.stringTObyte(toStrHex);
        for(int i=0;i<bTo.length;i++){
            data[iSite]=bTo[i];
            iSite++;
        }

        // getSendLocation is compared as text. "true" writes flag 1 and "default" writes flag 2,
        // both followed by the location bytes, and anything else writes 0 with no location. The
        // reader treats any nonzero flag as a location and restores sendLocation as "true", so
        // "default" does not survive the round trip. A null value throws NullPointerException.
        if(userMessage.getSendLocation().equals("true")){
            data[iSite]=1;
            iSite++;
            byte[] byteLoaction =CommonMethod.castLocationToByte(userMessage.getLongitude(), userMessage.getLatitude(), userMessage.getAltitude(), userMessage.getSpeed(), userMessage.getDirection());
            for(int i=0;i<byteLoaction.length;i++){
                data[iSite]=byteLoaction[i];
                iSite++;
            }
        }else if(userMessage.getSendLocation().equals("default")){
            data[iSite]=2;
            iSite++;
            byte[] byteLoaction =CommonMethod.castLocationToByte(userMessage.getLongitude(), userMessage.getLatitude(), userMessage.getAltitude(), userMessage.getSpeed(), userMessage.getDirection());
            for(int i=0;i<byteLoaction.length;i++){
                data[iSite]=byteLoaction[i];
                iSite++;
            }
        }else{
            data[iSite]=0;
            iSite++;
        }

        // The body is converted to hex, encrypted as hex, then packed into bytes. If conversion or
        // encryption throws, the exception is only printed and the message goes out with no body.
        // If the bytes run past the buffer, the index exception also lands in this catch, and the
        // bytes already copied are kept.
        try {
            String contentHexStr= BdCommonMethod.castHanziStringToHexString(userMessage.getContent());
            String encryptContent= KvEncryptUntil.enCryptHexString(contentHexStr);
            byte[] byteContent =SendByteUtil.stringTObyte(encryptContent);
            for(int i=0;i<byteContent.length;i++){
                data[iSite]=byteContent[i];
                iSite++;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // Copies exactly iSite bytes, so the hex content is 2*iSite characters long and none of
        // the buffer's trailing zeros are sent.
        byte[] bData=new byte[iSite];
        for(int i=0;i<bData.length;i++){
            bData[i]=data[i];
        }
        String dataStr= BdCommonMethod.castBytesToHexString(bData);


        CardMessageDto cardMessageDto = new CardMessageDto();
        cardMessageDto.setFromCardNumber("0");
        cardMessageDto.setContent(dataStr);
        cardMessageDto.setToCardNumber(MainApp.getInstance().getServerCardNumber());
        cardMessageDto.setCreatedTime(Calendar.getInstance());
        // Unlike the request builders, the real message id stays on the DTO.
        cardMessageDto.setMsgId(userMessage.getMsgId());

        return cardMessageDto;
    }
    /**
     * Same layout and steps as castUserMessageToCardMessageDto, with three differences. Type codes
     * are 60, 62 and 61 for the three MSG_TO types, and any other type leaves 0. The team id fills
     * the recipient slot. There is no country-code substitution.
     */
    public CardMessageDto castMassMessageToCardMessageDto(UserMessage userMessage,String teamId){
        byte[] data = new byte[1024];
        String msgIdHex=BdCommonMethod.castDcmStringToHexString(String.valueOf(userMessage.getMsgId()),2);
        byte[] bMsgId = SendByteUtil.stringTObyte(msgIdHex);
        data[0]=bMsgId[0];
        data[1]=bMsgId[1];
        if(userMessage.getMsgType()== MsgType.MSG_TOMOB)     data[2]=60;
        if(userMessage.getMsgType()== MsgType.MSG_TOBD)      data[2]=62;
        if(userMessage.getMsgType()== MsgType.MSG_TOSMS)     data[2]=61;
        int iSite=3;

        String timeStr= CommonMethod.CalendarToString(Calendar.getInstance(),"yyMMddHHmmss");
        byte[] bTime =SendByteUtil.stringTObyte(timeStr);
        for(int i=0;i<bTime.length;i++){
            data[iSite]=bTime[i];
            iSite++;
        }

        // The decimal team id fills the same five-byte recipient slot.
        // castCardMessageDtoToMassResult reads the team id back from hex offsets 8-18 of the
        // receipt.
        String toStrHex= BdCommonMethod.castDcmStringToHexString(teamId,5);
        byte[] bTo =SendByteUtil.stringTObyte(toStrHex);
        for(int i=0;i<bTo.length;i++){
            data[iSite]=bTo[i];
            iSite++;
        }

        if(userMessage.getSendLocation().equals("true")){
            data[iSite]=1;
            iSite++;
            byte[] byteLoaction =CommonMethod.castLocationToByte(userMessage.getLongitude(), userMessage.getLatitude(), userMessage.getAltitude(), userMessage.getSpeed(), userMessage.getDirection());
            for(int i=0;i<byteLoaction.length;i++){
                data[iSite]=byteLoaction[i];
                iSite++;
            }
        }else if(userMessage.getSendLocation().equals("default")){
            data[iSite]=2;
            iSite++;
            byte[] byteLoaction =CommonMethod.castLocationToByte(userMessage.getLongitude(), userMessage.getLatitude(), userMessage.getAltitude(), userMessage.getSpeed(), userMessage.getDirection());
            for(int i=0;i<byteLoaction.length;i++){
                data[iSite]=byteLoaction[i];
                iSite++;
            }
        }else{
            data[iSite]=0;
            iSite++;
        }

        try {
            String contentHexStr= BdCommonMethod.castHanziStringToHexString(userMessage.getContent());
            String encryptContent= KvEncryptUntil.enCryptHexString(contentHexStr);
            byte[] byteContent =SendByteUtil.stringTObyte(encryptContent);
            for(int i=0;i<byteContent.length;i++){
                data[iSite]=byteContent[i];
                iSite++;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        byte[] bData=new byte[iSite];
        for(int i=0;i<bData.length;i++){
            bData[i]=data[i];
        }
        String dataStr= BdCommonMethod.castBytesToHexString(bData);


        CardMessageDto cardMessageDto = new CardMessageDto();
        cardMessageDto.setFromCardNumber("0");
        cardMessageDto.setContent(dataStr);
        cardMessageDto.setToCardNumber(MainApp.getInstance().getServerCardNumber());
        cardMessageDto.setCreatedTime(Calendar.getInstance());
        cardMessageDto.setMsgId(userMessage.getMsgId());

        return cardMessageDto;
    }

    //endregion

    //region 组
    public CardMessageDto castCreateTeamChatMessageToCardMessageDto(String teamIdDcm, List<Contact> contactList){
        // Team id followed by each contact's phone in list order, all with width 5. An empty list
        // sends only the team id, and repeated contacts are sent repeatedly.
        String teamIdHex=BdCommonMethod.castDcmStringToHexString(teamIdDcm,5);
        String dataStr = "00003A"+ teamIdHex;
        for(Contact mContact:contactList){
            dataStr+=BdCommonMethod.castDcmStringToHexString(mContact.getPhone(),5);
        }

        CardMessageDto cardMessageDto = new CardMessageDto();
        cardMessageDto.setFromCardNumber("0");
        cardMessageDto.setContent(dataStr);
        cardMessageDto.setToCardNumber(MainApp.getInstance().getServerCardNumber());
        cardMessageDto.setCreatedTime(Calendar.getInstance());
        cardMessageDto.setMsgId(0);

        return cardMessageDto;
    }
    public CardMessageDto castChangeTeamMemberMessageToCardMessageDto(String teamIdDcm,List<Contact> contactList){
        String teamIdHex=BdCommonMethod.castDcmStringToHexString(teamIdDcm,5);
        // Same field layout as team creation under its own header; the list is sent exactly as
        // given.
        String dataStr = "00003F"+ teamIdHex;
        for(Contact mContact:contactList){
            dataStr+=BdCommonMethod.castDcmStringToHexString(mContact.getPhone(),5);
        }

        CardMessageDto cardMessageDto = new CardMessageDto();
        cardMessageDto.setFromCardNumber("0");
        cardMessageDto.setContent(dataStr);
        cardMessageDto.setToCardNumber(MainApp.getInstance().getServerCardNumber());
        cardMessageDto.setCreatedTime(Calendar.getInstance());
        cardMessageDto.setMsgId(0);

        return cardMessageDto;
    }
    public CardMessageDto castDeleteTeamMemberToCardMessageDto(String teamIdHex,String mob){
        // teamIdHex is appended as already-hex text, unlike the create and change builders, which
        // convert a decimal team id.
        String dataStr = "000027"+ teamIdHex+ BdCommonMethod.castDcmStringToHexString(mob,5);

        CardMessageDto cardMessageDto = new CardMessageDto();
        cardMessageDto.setFromCardNumber("0");
        cardMessageDto.setContent(dataStr);
        cardMessageDto.setToCardNumber(MainApp.getInstance().getServerCardNumber());
        cardMessageDto.setCreatedTime(Calendar.getInstance());
        cardMessageDto.setMsgId(0);

        return cardMessageDto;
    }
    public CardMessageDto castGetTeamMemberMessageToCardMessageDto(String teamIdHex){
        // The team id is taken as hex text and appended unchanged.
        String dataStr = "000022"+teamIdHex;

        CardMessageDto cardMessageDto = new CardMessageDto();
        cardMessageDto.setFromCardNumber("0");
        cardMessageDto.setContent(dataStr);
        cardMessageDto.setToCardNumber(MainApp.getInstance().getServerCardNumber());
        cardMessageDto.setCreatedTime(Calendar.getInstance());
        cardMessageDto.setMsgId(0);

        return cardMessageDto;
    }

    //endregion

    //region sos
    public CardMessageDto castSetSosToCardMessageDto(String mob1,String mob2,String mob3,String name1,String name2,String name3){
        // FFFFFFFFFF fills an unused mobile slot with ten hex digits.
        // castCardMessageDtoToLoginReceiptDto treats that exact value as an empty SOS slot.
        String mob1Hex="FFFFFFFFFF";
        String mob2Hex="FFFFFFFFFF";
        String mob3Hex="FFFFFFFFFF";
        String name1Hex="";
        String name2Hex="";
        String name3Hex="";
        // An empty mobile keeps the placeholder and an empty name, even if a name was passed. A
        // null mobile throws NullPointerException.
        if(!mob1.equals("")){
            mob1Hex= BdCommonMethod.castDcmStringToHexString(mob1,5);
            name1Hex=BdCommonMethod.castHanziStringToHexString(name1);
        }
        if(!mob2.equals("")){
            mob2Hex= BdCommonMethod.castDcmStringToHexString(mob2,5);
            name2Hex=BdCommonMethod.castHanziStringToHexString(name2);
        }

        if(!mob3.equals("")){
            mob3Hex= BdCommonMethod.castDcmStringToHexString(mob3,5);
            name3Hex=BdCommonMethod.castHanziStringToHexString(name3);
        }
        // Entries are mobile then name, with 00 between entries and none after the third. The
        // login receipt parser finds where each name ends by searching for 00.
        String dataStr = "000017" + mob1Hex + name1Hex + "00"
                + mob2Hex + name2Hex + "00" + mob3Hex + name3Hex;

        CardMessageDto cardMessageDto = new CardMessageDto();
        cardMessageDto.setFromCardNumber("0");
        cardMessageDto.setContent(dataStr);
        cardMessageDto.setToCardNumber(MainApp.getInstance().getServerCardNumber());
        cardMessageDto.setCreatedTime(Calendar.getInstance());
        cardMessageDto.setMsgId(0);

        return cardMessageDto;
    }
    //endregion
    //endregion

    //region 接受请求
    //region usermessage
    public UserMessage castCardMessageDtoToUserMessage(CardMessageDto cardMessageDto)throws Exception{

        // Reverses castUserMessageToCardMessageDto: fields are read at fixed byte offsets, the
        // body is decrypted and converted back to text, and the result is stamped as incoming,
        // successful and owned by the current username. Malformed lengths throw
        // IllegalArgumentException, and decryption or conversion errors propagate through throws
        // Exception.
        String contentHex=cardMessageDto.getContent();
        byte[] content= SendByteUtil.stringTObyte(contentHex);
        // Fifteen bytes is the minimum: 2 id, 1 type, 6 time, 5 sender and 1 location flag. The
        // second check rejects content whose hex string is shorter than twice the byte count,
        // because later fields are sliced from contentHex directly.
        if(content==null || content.length<15 || contentHex.length()<content.length*2){
            throw new IllegalArgumentException("user message too short");
        }

        byte[] msgIDByte=new byte[2];
        msgIDByte[0]=content[0];
        msgIDByte[1]=content[1];
        // The two id bytes go to hex and then to decimal text before parsing. Byte 2, the type, is
        // skipped here and read later from the hex string.
        int msgID= Integer.valueOf(BdCommonMethod.castHexStringToDcmString(BdCommonMethod.castBytesToHexString(msgIDByte)));
        int isite=3;

        byte[] timeByte=new byte[6];
        for(int i=0;i<timeByte.length;i++){
            timeByte[i]=content[isite];
            isite++;
        }
        String sendTime= BdCommonMethod.cast6ByteTimToTimeStr(timeByte);

        byte[] senderByte=new byte[5];
        for(int i=0;i<senderByte.length;i++){
            senderByte[i]=content[isite];
            isite++;
        }
        String senderHexStr=BdCommonMethod.castBytesToHexString(senderByte);
        // Strips only one leading 0 digit. A first digit that the sender replaced with a country
        // id is kept and becomes part of chatTo.
        if("0".equals(senderHexStr.substring(0,1))){
            senderHexStr=senderHexStr.substring(1);
        }
        String chatTo=BdCommonMethod.castHexStringToDcmString(senderHexStr);

        // content[14] is a signed byte, so any nonzero flag means a location block follows,
        // including values above 127 that read as negative.
        int hasLocation=content[14];
        UserMessage userMessage=new UserMessage();
        // A location block is bytes 15 to 28, so the content needs at least 29 bytes in all.
        if(hasLocation!=0 && content.length<29){
            throw new IllegalArgumentException("user message location too short");
        }
        if(hasLocation!=0){
            String strHexGps=null;
            try {
                // Hex characters 30 to 58 are bytes 15 to 28. They are sliced in order by moving
                // intSign forward: 8 digits longitude, 8 latitude, 4 height, 4 speed and 4
                // direction.
                strHexGps=contentHex.substring(30,58);
            }catch (Exception e){
                e.printStackTrace();
            }
            int intSign=0;
            int intLgtLen=8;
            int intLttLen=8;
            int intHgtLen=4;
            int intRateLen=4;
            int intDirLen=4;
            String strHexLgt=strHexGps.substring(intSign,intSign+=intLgtLen);
            String strHexLtt=strHexGps.substring(intSign,intSign+=intLttLen);
            String strHexHgt=strHexGps.substring(intSign,intSign+=intHgtLen);
            String strHgtSym="+";
            // A leading F marks the height. FFFF means zero; otherwise the F is dropped and the
            // sign set to minus, so F00A yields a minus sign followed by the conversion of 00A.
            if(strHexHgt.substring(0,1).equals("F")){
                if(strHexHgt.equals("FFFF")){
                    strHexHgt="0000";
                }else{
                    strHexHgt=strHexHgt.substring(1);
                    strHgtSym="-";
                }
            }
            String strHexRate=strHexGps.substring(intSign,intSign+=intRateLen);
            // FFFF in speed or direction is read as zero, the same convention as height.
            strHexRate=strHexRate.equals("FFFF")?"0000":strHexRate;
            String strHexDirect=strHexGps.substring(intSign,intSign+=intDirLen);
            strHexDirect=strHexDirect.equals("FFFF")?"0000":strHexDirect;

            String strFloatLgt=BdCommonMethod.castHexStringToDcmStringGalaxyTude(strHexLgt,7);
            String strFloatLtt=BdCommonMethod.castHexStringToDcmStringGalaxyTude(strHexLtt,7);
            String strDcmHgt=strHgtSym+BdCommonMethod.castHexStringToDcmString(strHexHgt);
            String strDcmRate=BdCommonMethod.castHexStringToDcmString(strHexRate);
            String strDcmDirect=BdCommonMethod.castHexStringToDcmString(strHexDirect);

            userMessage.setLongitude(Double.valueOf(strFloatLgt));
            userMessage.setLatitude(Double.valueOf(strFloatLtt));
            userMessage.setAltitude(Double.valueOf(strDcmHgt));
            userMessage.setSpeed(Float.valueOf(strDcmRate));
            userMessage.setDirection(Float.valueOf(strDcmDirect));

            // The body starts right after the location block at byte 29, where the no-location
            // branch starts it at byte 15. An empty body gives a zero-length array that is still
            // passed to decryption.
            byte[] conentByte=new byte[content.length-29];
            for(int i=0;i<conentByte.length;i++){
                conentByte[i]=content[29+i];
            }
            String contentEncrypt=KvEncryptUntil.deCryptHexString(BdCommonMethod.castBytesToHexString(conentByte));
            String contentString= BdCommonMethod.castHexStringToHanziString(contentEncrypt);
            userMessage.setContent(contentString);
            userMessage.setSendLocation("true");
        }else{
            byte[] conentByte=new byte[content.length-15];
            for(int i=0;i<conentByte.length;i++){
                conentByte[i]=content[15+i];
            }
            String contentEncrypt=KvEncryptUntil.deCryptHexString(BdCommonMethod.castBytesToHexString(conentByte));
            String contentString= BdCommonMethod.castHexStringToHanziString(contentEncrypt);
            userMessage.setContent(contentString);
            userMessage.setSendLocation("false");
        }

        // The type is read from hex offset 4, which is byte 2, rather than from the bytes array.
        String dataTypeStr=contentHex.substring(4,6);
        int dataType=Integer.parseInt(BdCommonMethod.castHexStringToDcmString(dataTypeStr));
        // Two codes map to each MsgType, for example 7 or 29 for MSG_TOMOB. System messages
        // replace chatTo with the system contact's phone, so their sender field is ignored. Codes
        // not listed leave the MsgType as the new UserMessage had it.
        if(dataType==5||dataType==28){
            userMessage.setMsgType(MsgType.MSG_TOSYSTEM);
            chatTo=MainApp.getInstance().sysContact.getPhone();
        }
        else if(dataType==7||dataType==29) userMessage.setMsgType(MsgType.MSG_TOMOB);
        else if(dataType==16||dataType==30) userMessage.setMsgType(MsgType.MSG_TOBD);
        else if(dataType==18||dataType==31) userMessage.setMsgType(MsgType.MSG_TOSMS);
        else if(dataType==225) userMessage.setMsgType(MsgType.DATA_MSG_1);
        else if(dataType==226) userMessage.setMsgType(MsgType.DATA_MSG_2);
        else if(dataType==227) userMessage.setMsgType(MsgType.DATA_MSG_3);
        else if(dataType==228) userMessage.setMsgType(MsgType.DATA_MSG_4);
        else if(dataType==229) userMessage.setMsgType(MsgType.DATA_MSG_5);

        userMessage.setMsgId(msgID);
        userMessage.setChatTo(chatTo);
        userMessage.setSendTime(sendTime);
        // Created time is the local arrival time, while sendTime keeps the sender's time from
        // bytes 3-8.
        userMessage.setCreatedTime(CommonMethod.CalendarToString(Calendar.getInstance(),null));
        userMessage.setIoType(IOType.IN);
        userMessage.setAdmin(MainApp.getInstance().getUsername());
        userMessage.setDataStatusType(DataStatusType.SUCCESS);

        return userMessage;
    }

    //endregion

    //region 回执
    public UserMessage castCardFkxxDtoToReceiptToMappingUserMessage(CardFkxxDto cardFkxxDto){
        // Takes the most recently sent message from the DAO as the one this reply belongs to;
        // nothing in the CardFkxxDto is compared with it. Returns null when no sent message is
        // found.
        UserMessage msg=UserMessageDao.getInstance().getUserMessageRecentSent();
        if(msg==null) return null;
        // Success on either result type marks SENT. Every other result, not only a timeout, marks
        // FAIL_TIMEOUT.
        if(cardFkxxDto.getFkxxType()==FkxxType.SUCCESS || cardFkxxDto.getFkxxType21()== FkxxType21.SUCCESS){
            msg.setDataStatusType(DataStatusType.SENT);
        }
        else{
            msg.setDataStatusType(DataStatusType.FAIL_TIMEOUT);
        }
        return msg;
    }
    /**
     * Reads fixed hex offsets: 0-4 message id, 6-8 result, 8-14 balance, 14-20 server card number,
     * and 20-22 error code only on failure. The UserMessage returned is a new object holding just
     * id and status, not the stored one, so the caller has to match it by id.
     */
    public ChatReceiptDto castCardMessageDtoToReceiptToChatReceiptDto(CardMessageDto cardMessageDto){
        UserMessage userMessage=new UserMessage();
        String contentHex=cardMessageDto.getContent();
        String msgidHex=contentHex.substring(0,4);
        String msgId= BdCommonMethod.castHexStringToDcmString(msgidHex);
        userMessage.setMsgId(Integer.parseInt(msgId));

        String resultHex=contentHex.substring(6,8);
        String balanceHex=contentHex.substring(8,14);//6
        // The balance is in hundredths, so a converted value of 1250 becomes 12.5.
        float balance=Float.valueOf(BdCommonMethod.castHexStringToDcmString(balanceHex))/100f;

        String serverCardNumberHex=contentHex.substring(14,20);
        String serverCardNumber=BdCommonMethod.castHexStringToDcmString(serverCardNumberHex);

        ChatReceiptDto chatReceiptDto=new ChatReceiptDto();
        chatReceiptDto.setServerCardNumber(serverCardNumber);
        chatReceiptDto.setBalance(balance);

        if(resultHex.equals("00")) userMessage.setDataStatusType(DataStatusType.SUCCESS);
        else {
            chatReceiptDto.setServerCardNumber(serverCardNumber);
            chatReceiptDto.setBalance(balance);

            String errorHex=contentHex.substring(20,22);
            // Starts as FAIL_UNKNOW, so codes that are not listed, such as 01 or 07, keep that
            // status while the ifs below override it for known codes.
            userMessage.setDataStatusType(DataStatusType.FAIL_UNKNOW);
            if(errorHex.equals("02")) userMessage.setDataStatusType(DataStatusType.FAIL_NOBALANCE);
            if(errorHex.equals("03")) userMessage.setDataStatusType(DataStatusType.FAIL_SYSTEMERROR);
            if(errorHex.equals("04")) userMessage.setDataStatusType(DataStatusType.FAIL_NOWECHAT);
            if(errorHex.equals("05")) userMessage.setDataStatusType(DataStatusType.FAIL_NOHLUSER);
            if(errorHex.equals("06")) userMessage.setDataStatusType(DataStatusType.FAIL_UNKNOW);
            if(errorHex.equals("08")) userMessage.setDataStatusType(DataStatusType.FAIL_ENTERPRISEDEVICEEXPIRE);
            if(errorHex.equals("09")) userMessage.setDataStatusType(DataStatusType.FAIL_ENTERPRISESYSTEMEXPIRE);
            if(errorHex.equals("0A")) userMessage.setDataStatusType(DataStatusType.FAIL_ENTERPRISEDEVICEERROR);
        }

        chatReceiptDto.setUserMessage(userMessage);

        return chatReceiptDto;
    }
    public LoginReceiptDto castCardMessageDtoToLoginReceiptDto(CardMessageDto cardMessageDto){
        String contentHex=cardMessageDto.getContent();
        // Result 00 means success. On success the hex after offset 8 is walked field by field. The
        // name ends at the first 00. Three SOS entries follow, each ten mobile digits plus a name
        // ending at the next 00. Then come 6 digits server card number, 4 SOS frequency, 4
        // location frequency and 6 balance in hundredths.
        String cmd_result=contentHex.substring(6,8);
        LoginReceiptDto loginReceiptDto=new LoginReceiptDto();

        if(cmd_result.equals("00")) {
            String userName = null;
            String sosName1 = null;
            String sosMob1 = null;
            String sosName2 = null;
            String sosMob2 = null;
            String sosName3 = null;
            String sosMob3 = null;

            String messagehex = contentHex.substring(8);
            // When no 00 is found, the name and every later field stay unset, but the receipt is
            // still marked successful.
            Integer index = BdCommonMethod.find00FromHexString(messagehex, 0);
            if (index != null) {
                String userNameHex = messagehex.substring(0, index);
                userName = BdCommonMethod.castHexStringToHanziString(userNameHex);

                // Steps over the two 00 digits to the start of the first SOS entry.
                index += 2;
                int sos1Index = BdCommonMethod.find00FromHexString(messagehex, index);
                if (sos1Index != 0) {
                    String sosMobHex = messagehex.substring(index, index + 10);
                    // The placeholder written by castSetSosToCardMessageDto means an empty slot,
                    // so its mobile and name stay unset.
                    if (!sosMobHex.equals("FFFFFFFFFF")) {
                        String sosNameHex = messagehex.substring(index + 10, sos1Index);

                        sosMob1 = BdCommonMethod.castHexStringToDcmString(sosMobHex);
                        sosName1 = BdCommonMethod.castHexStringToHanziString(sosNameHex);

                        loginReceiptDto.setSosMob1(sosMob1);
                        loginReceiptDto.setSosName1(sosName1);
                    }
                }

                // The next entry starts after this entry's 00 whether or not the slot was empty.
                index = sos1Index + 2;
                int sos2Index = BdCommonMethod.find00FromHexString(messagehex, index);
                if (sos2Index != 0) {
                    String sosMobHex = messagehex.substring(index, index + 10);
                    if (!sosMobHex.equals("FFFFFFFFFF")) {
                        String sosNameHex = messagehex.substring(index + 10, sos2Index);

                        sosMob2 = BdCommonMethod.castHexStringToDcmString(sosMobHex);
                        sosName2 = BdCommonMethod.castHexStringToHanziString(sosNameHex);

                        loginReceiptDto.setSosMob2(sosMob2);
                        loginReceiptDto.setSosName2(sosName2);
                    }
                }

                index = sos2Index + 2;
                int sos3Index = BdCommonMethod.find00FromHexString(messagehex, index);
                if (sos3Index != 0) {
                    String sosMobHex = messagehex.substring(index, index + 10);
                    if (!sosMobHex.equals("FFFFFFFFFF")) {
                        String sosNameHex = messagehex.substring(index + 10, sos3Index);

                        sosMob3 = BdCommonMethod.castHexStringToDcmString(sosMobHex);
                        sosName3 = BdCommonMethod.castHexStringToHanziString(sosNameHex);

                        loginReceiptDto.setSosMob3(sosMob3);
                        loginReceiptDto.setSosName3(sosName3);
                    }
                }

                // After the third entry's terminator the remaining fields have fixed widths, so
                // each index is the previous index plus its width.
                int serverCardNumberIndex = sos3Index + 2;
                String serverCardNumberHex = messagehex.substring(serverCardNumberIndex,
                        serverCardNumberIndex + 6);
                String serverCardNumber = BdCommonMethod.castHexStringToDcmString(serverCardNumberHex);

                int sosFreqIndex = serverCardNumberIndex + 6;
                String sosFreqHex = messagehex.substring(sosFreqIndex, sosFreqIndex + 4);
                int sosFreq = Integer.valueOf(BdCommonMethod.castHexStringToDcmString(sosFreqHex));

                int locationFreqIndex = sosFreqIndex + 4;
                String locationFreqHex = messagehex.substring(locationFreqIndex, locationFreqIndex + 4);
                int locationFreq = Integer.valueOf(BdCommonMethod.castHexStringToDcmString(locationFreqHex));

                int balanceIndex = locationFreqIndex + 4;
                String balanceHex = messagehex.substring(balanceIndex, balanceIndex + 6);
                float balance = Float.valueOf(BdCommonMethod.castHexStringToDcmString(balanceHex)) / 100f;

                loginReceiptDto.setServerCardNumber(serverCardNumber);
                loginReceiptDto.setLocationFreq(locationFreq);
                loginReceiptDto.setSosFreq(sosFreq);
                loginReceiptDto.setName(userName);
                loginReceiptDto.setBalance(balance);
            }
            loginReceiptDto.setSuccess(true);
            BdCommonMethod.castHexStringToHanziString(messagehex);
            loginReceiptDto.setMessage("成功绑定终端");
        }else{
            loginReceiptDto.setSuccess(false);
            // On failure the error code sits right after the result. Codes other than 01, 03 and
            // 06 leave the message unset.
            String errorHex=contentHex.substring(8,10);
            if(errorHex.equals("01")) loginReceiptDto.setMessage("用户密码错误");
            if(errorHex.equals("03")) loginReceiptDto.setMessage("系统维护");
            if(errorHex.equals("06")) loginReceiptDto.setMessage("未知错误");
        }

        return loginReceiptDto;
    }
    public String castCardMessageDtoToChangeNameResult(CardMessageDto cardMessageDto){
        String contentHex=cardMessageDto.getContent();
        String cmd_result=contentHex.substring(6,8);

        if(cmd_result.equals("00")){
            // On success the rest of the reply is the confirmed name; on failure null is returned.
            String newNameHex=contentHex.substring(8);
            return BdCommonMethod.castHexStringToHanziString(newNameHex);
        }else{
            return null;
        }
    }
    public boolean castCardMessageDtoToChangeSosResult(CardMessageDto cardMessageDto){
        String contentHex=cardMessageDto.getContent();
        String cmd_result=contentHex.substring(6,8);

        if(cmd_result.equals("00")){
            return true;
        }else{
            return false;
        }
    }
    public boolean castCardMessageDtoToRegisterResult(CardMessageDto cardMessageDto){
        String contentHex=cardMessageDto.getContent();
        String cmd_result=contentHex.substring(6,8);

        if(cmd_result.equals("00")){
            return true;
        }else{
            return false;
        }
    }
    public List<String> castCardMessageDtoToGetUnReadResult(CardMessageDto cardMessageDto){
        String contentHex=cardMessageDto.getContent();
        // Skips the first 16 hex digits and splits the rest into four-digit ids kept as hex. A
        // trailing part shorter than four is dropped, so with 10 remaining digits ids come from
        // 0-4 and 4-8 and the last two are ignored. Content shorter than 16 characters throws
        // StringIndexOutOfBoundsException.
        String msgIdsHex=contentHex.substring(16);
        List<String> msgIdList=new ArrayList<String>();
        if(msgIdsHex.equals("")) return msgIdList;
        for(int i=0;i<=msgIdsHex.length()-4;i=i+4){
            msgIdList.add(msgIdsHex.substring(i,i+4));
        }
        return msgIdList;
    }
    public boolean castCardMessageDtoToSuggestionResult(CardMessageDto cardMessageDto){
        String contentHex=cardMessageDto.getContent();
        String cmd_result=contentHex.substring(6,8);

        if(cmd_result.equals("00")){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Looks up the stored outgoing message by the receipt's id. Results 00, 02 and 04 count as
     * success. The status is set on the looked-up object, and it is attached to the DTO only when
     * a message was found.
     */
    public MassReceiptDto castCardMessageDtoToMassResult(CardMessageDto cardMessageDto){
        String contentHex=cardMessageDto.getContent();
        String msgidHex=contentHex.substring(0,4);
        String msgId=BdCommonMethod.castHexStringToDcmString(msgidHex);

        MassReceiptDto massReceiptDto=new MassReceiptDto();
        UserMessage userMessage=UserMessageDao.getInstance().getOutUserMessageByMsgId(Integer.valueOf(msgId));

        String cmd_result=contentHex.substring(6,8);
        if(cmd_result.equals("00")||cmd_result.equals("02")||cmd_result.equals("04")) {
            if(userMessage!=null){
                userMessage.setDataStatusType(DataStatusType.SUCCESS);
                massReceiptDto.setUserMessage(userMessage);
            }
            massReceiptDto.setResult(true);
        }else{
            if(userMessage!=null){
                userMessage.setDataStatusType(DataStatusType.FAIL_UNKNOW);
                massReceiptDto.setUserMessage(userMessage);
            }
            massReceiptDto.setResult(false);
        }
        // The team id comes from hex offsets 8-18. The balance at 18-24 is read only for longer
        // content and is kept as converted decimal text, where the other receipts divide by 100.
        String teamIdHex=contentHex.substring(8,18);
        if(contentHex.length()>=23){
            String balanceHex=contentHex.substring(18,24);
            massReceiptDto.setBalance(BdCommonMethod.castHexStringToDcmString(balanceHex));
        }
        massReceiptDto.setTeamId(BdCommonMethod.castHexStringToDcmString(teamIdHex));

        return massReceiptDto;
    }
    /**
     * Only the result byte is read; the rest of the reply is ignored.
     */
    public LoginReceiptDto castCardMessageDtoToLoginByAuthReceiptDto(CardMessageDto cardMessageDto){
        String contentHex=cardMessageDto.getContent();
        String cmd_result=contentHex.substring(6,8);
        LoginReceiptDto loginReceiptDto=new LoginReceiptDto();

        if(cmd_result.equals("00")) {
            loginReceiptDto.setSuccess(true);

        }else{
            loginReceiptDto.setSuccess(false);

        }

        return loginReceiptDto;
    }

    public TobuluLogicDto castCardMessageDtoToTobuluLogicDto(CardMessageDto cardMessageDto){
        String contenyHex=cardMessageDto.getContent();
        // Reads the command byte at hex offset 4, mirroring the prefixes used by
        // castTobuluLogicToCardMessageDto. An unknown byte leaves msgType unset, while the payload
        // after the six-digit header is still stored.
        String cmd_result=contenyHex.substring(4,6);

        TobuluLogicDto tobuluLogicDto=new TobuluLogicDto();
        switch (cmd_result){
            case "E6":tobuluLogicDto.setMsgType(MsgType.DATA_LOGIC_1);break;
            case "E7":tobuluLogicDto.setMsgType(MsgType.DATA_LOGIC_2);break;
            case "E8":tobuluLogicDto.setMsgType(MsgType.DATA_LOGIC_3);break;
            case "E9":tobuluLogicDto.setMsgType(MsgType.DATA_LOGIC_4);break;
            case "EA":tobuluLogicDto.setMsgType(MsgType.DATA_LOGIC_5);break;
            default:break;
        }

        tobuluLogicDto.setContentHexStr(cardMessageDto.getContent().substring(6));
        return tobuluLogicDto;
    }

    /**
     * Returns the frequency from hex offset 8 on success. It returns -1 both for a failed result
     * and for a value that does not parse as an int.
     */
    public int castCardMessageDtoToLocationCommitResult(CardMessageDto cardMessageDto){
        String contenyHex=cardMessageDto.getContent();
        String cmd_result=contenyHex.substring(6,8);

        if(cmd_result.equals("00")){
            String freqHex=contenyHex.substring(8);
            String freqDcm=BdCommonMethod.castHexStringToDcmString(freqHex);
            int freq=-1;
            try{
                freq=Integer.parseInt(freqDcm);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            return freq;
        }else{
            return -1;
        }

    }
    //endregion

    //endregion

    //region 工具
    public DradebexDataType getDradebexDataType(CardMessageDto cardMessageDto){
        // Classifies by hex offset 4-6, the byte each builder puts third in its header. Null
        // content, content shorter than 6 characters, and any byte not listed all return null.
        // Checks run top to bottom, so a byte matched by an earlier group never reaches a later
        // one.
        String contentHex=cardMessageDto.getContent();
        if(contentHex==null || contentHex.length()<6) return null;
        String cmd_Hex=contentHex.substring(4,6);
        if(cmd_Hex.equals("05")||cmd_Hex.equals("07")||cmd_Hex.equals("10")||cmd_Hex.equals("12")||cmd_Hex.equals("E1")||cmd_Hex.equals("E2")||
                cmd_Hex.equals("E3")||cmd_Hex.equals("E4")||cmd_Hex.equals("E5"))
                return DradebexDataType.USERMESSAGE;
        else if(cmd_Hex.equals("1C")||cmd_Hex.equals("1D")||cmd_Hex.equals("1E")||cmd_Hex.equals("1F"))
            return DradebexDataType.USERMESSAGE_UNREAD;
        else if(cmd_Hex.equals("02")) return DradebexDataType.LOGIN_RECEIPT;
        else if(cmd_Hex.equals("15")) return DradebexDataType.LOGINBYAUTH_RECEIPT;
        else if(cmd_Hex.equals("01")) return DradebexDataType.USERMESSAGE_RECEIPT;
        else if(cmd_Hex.equals("03")) return DradebexDataType.CHANGENAME_RECEIPT;
        else if(cmd_Hex.equals("0C")) return DradebexDataType.SUGGESTION_RECEIPT;
        else if(cmd_Hex.equals("0F")) return DradebexDataType.CHANGESOS_RECEIPT;
        else if(cmd_Hex.equals("12")) return DradebexDataType.CHANGELOCATION_RECEIPT;
        else if(cmd_Hex.equals("19")) return DradebexDataType.REGISTER_RECEIT;
        else if(cmd_Hex.equals("1B")) return DradebexDataType.GETUNREADMESSAGE_RECEIPT;
        else if(cmd_Hex.equals("3B")) return DradebexDataType.MASS_RECEIPT;
        else if(cmd_Hex.equals("59")) return DradebexDataType.UNBIND_RECEIPT;
        else if(cmd_Hex.equals("E6")||cmd_Hex.equals("E7")||cmd_Hex.equals("E8")||cmd_Hex.equals("E9")||cmd_Hex.equals("EA"))
            return DradebexDataType.TOBULU_LOGIC;
        else return null;
    }
    /**
     * Static, so it can be called without the singleton. Returns true only when an active network
     * exists and reports itself available.
     */
    public static boolean isOpenNetwork(Context context) {
        ConnectivityManager connManager=(ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isAvailable();
    }
    //endregion
}
