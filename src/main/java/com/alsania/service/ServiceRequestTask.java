/*
 * Performs one queued server request and posts its outcome to a Handler. run switches on the
 * request's numeric type and pulls typed values out of the request's parameter map, filling in
 * defaults for optional keys. It then calls the matching ServerApi method, or HttpHelper for one
 * code, and gives the map that comes back to sendResult. sendResult wraps that map in a Message
 * whose what is the request type, tags it with the caller's activityName, queues it and then tells
 * RequestDispatcher the request is no longer pending. Any exception raised while reading
 * parameters, calling the server or posting the normal reply becomes a status -1000 error map,
 * which goes through the same sendResult path.
 */
package com.alsania.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.leisi.ui.R;
import com.alsania.domain.RoomInfo;
import com.alsania.domain.UserConfig;
import com.alsania.domain.UserPageInfo;
import com.alsania.net.NetConfig;
import com.alsania.net.ServerApi;
import com.alsania.net.HttpHelper;
import com.alsania.utils.LogUtils;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * One task per request. The request, the Handler to report to and the Context for ServerApi calls
 * are set in the constructor and never reassigned in this class, so run needs no further setup.
 * For every recognised type, run ends in one sendResult call, either directly, at the shared call
 * after the switch, or in the catch block.
 */
public class ServiceRequestTask implements Runnable {
    private ServiceRequest request;
    private Handler handler;
    /**
     * Holds only the application context taken in the constructor, so the task does not keep
     * whatever Activity or Service created it. Every ServerApi call that takes a Context, and the
     * error-string lookup in run, use this one.
     */
    private Context context;

    /**
     * context must be non-null because getApplicationContext is called on it at once. handler may
     * be null, and then sendResult drops the result. request is stored as given and is read later,
     * in run and in sendResult.
     */
    public ServiceRequestTask(Context context, Handler handler, ServiceRequest request) {
        this.request = request;
        this.handler = handler;
        this.context = context.getApplicationContext();
    }

    /**
     * Posts result to the handler and clears the request from RequestDispatcher's pending set.
     * result must be a HashMap: the cast and the put below throw on null or on any other type.
     * When that happens during run, the exception is caught there and replaced by the error map.
     */
    public void sendResult(ServiceRequest request, Object result, int arg1) {
        // The lock is the class object, not this instance. Result delivery from all
        // ServiceRequestTask instances, on whatever threads they run, therefore goes one at a
        // time, and two tasks finishing together cannot interleave their send and removal steps.
        synchronized (ServiceRequestTask.class) {
            // With no handler nothing is sent. Because the removal call sits inside this branch,
            // the request then also stays registered with RequestDispatcher.
            if (handler != null) {
                // A fresh Message is filled here. what, obj and arg1 are the only fields set, so a
                // receiver must not rely on arg2 or on any Bundle data.
                Message msg = new Message();
                // what carries the request type, so the receiver can branch on the same numeric
                // codes used in run's switch. For example, a reply to getRechargeValues arrives
                // with what 10075.
                msg.what = request.getType();
                // Unchecked cast. The map returned by ServerApi, or the error map built in run, is
                // changed in place and not copied, so the handler receives that same object with
                // activityName added.
                HashMap hashMap = (HashMap) result;
                // Tag the result with the activity that issued the request
                hashMap.put("activityName", request.getParams().get("activityName"));
                // The map object itself becomes the payload, including any keys that run added,
                // such as refresh_type or type.
                msg.obj = hashMap;
                // arg1 is passed through unchanged. Every call in this class passes 0, so
                // receivers see 0 here for both normal and error replies.
                msg.arg1 = arg1;
                handler.sendMessage(msg);
                // The dispatcher removes the request only after its reply is queued, so until this
                // line the request still counts as pending.
                RequestDispatcher.removePendingRequest(request);
            }
        }
    }

    @Override
    public void run() {
        // Everything, including the final sendResult call, runs inside this try. A failure while
        // posting a normal reply therefore also falls through to the error path.
        try {
            // Assigned by every case that breaks out of the switch. Cases that return early either
            // send their own reply or, for the default, send none.
            Object result;
            // Request codes are matched directly. The same codes come back to the handler as
            // Message.what, so a new code needs both a case here and handling on the receiving
            // side.
            switch (request.getType()) {
                // Board listing. startindex, recordnum, category, type and city are required.
                // subcategory, gender and area_id fall back to 0 only when their keys are absent,
                // so a request with no gender entry queries with gender 0.
                case 1002: {
                    int subcategory = request.getParams().containsKey("subcategory") ? (Integer) request.getParams().get("subcategory") : 0;
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    int gender = request.getParams().containsKey("gender") ? (Integer) request.getParams().get("gender") : 0;
                    int category = (Integer) request.getParams().get("category");
                    int type = (Integer) request.getParams().get("type");
                    int areaId = request.getParams().containsKey("area_id") ? (Integer) request.getParams().get("area_id") : 0;
                    int city = (Integer) request.getParams().get("city");
                    // refresh_type is not sent to the server. It is read only so it can be copied
                    // into the reply, and it defaults to an empty string.
                    String refreshType = request.getParams().containsKey("refresh_type") ? (String) request.getParams().get("refresh_type") : "";
                    HashMap<Object, Object> videos = ServerApi.getInstance().getSingleBoard(startindex, recordnum, gender, category, subcategory, type, areaId, city, context);
                    // Echoes refresh_type so the receiver can tell which kind of refresh this
                    // reply answers. It overwrites any refresh_type the server map held.
                    videos.put("refresh_type", refreshType);
                    result = videos;
                    break;
                }
                // Account login with external credentials. nickname, gender and figureurl_2 are
                // read only when type is 2. For any other type those three arguments stay null,
                // whatever the map holds.
                case 1003: {
                    int type = (Integer) request.getParams().get("type");
                    int roomid = (Integer) request.getParams().get("roomid");
                    String nickname = null;
                    String gender = null;
                    String figureurl = null;
                    if (type == 2) {
                        nickname = (String) request.getParams().get("nickname");
                        gender = (String) request.getParams().get("gender");
                        figureurl = (String) request.getParams().get("figureurl_2");
                    }
                    String account = (String) request.getParams().get("account");
                    String accesstoken = (String) request.getParams().get("accesstoken");
                    // expiretime must be stored as a Long. An Integer under this key fails the
                    // cast, and the request ends with the error map.
                    long expiretime = (Long) request.getParams().get("expiretime");
                    // roomid is required and passed last before the context, after the three
                    // optional profile fields.
                    result = ServerApi.getInstance().loginWithWeibo(type, account, accesstoken, expiretime, nickname, gender, figureurl, roomid, context);
                    break;
                }
                // Profile lookup with a type chosen by the caller. Case 10066 makes the same call
                // with type fixed at 1.
                case 1004: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int type = (Integer) request.getParams().get("type");
                    result = ServerApi.getInstance().getProfileWithUid(fuid, type, context);
                    break;
                }
                // Every field here is optional and tested with a null check, so a key present with
                // a null value gets the same default as a missing key. aid and type default to -1,
                // duration to 0, and tags and audiopath to null.
                case 1005: {
                    int aid = request.getParams().get("aid") != null ? (Integer) request.getParams().get("aid") : -1;
                    int type = request.getParams().get("type") != null ? (Integer) request.getParams().get("type") : -1;
                    String tags = request.getParams().get("tags") != null ? (String) request.getParams().get("tags") : null;
                    int duration = request.getParams().get("duration") != null ? (Integer) request.getParams().get("duration") : 0;
                    String audiopath = request.getParams().get("audiopath") != null ? (String) request.getParams().get("audiopath") : null;
                    String note = null;
                    if (request.getParams().get("note") != null) {
                        note = (String) request.getParams().get("note");
                    }
                    // imagePath is cast without a default; a missing key simply yields null, which
                    // is what uploadMediaWithTags then receives.
                    String imgPath = (String) request.getParams().get("imagePath");
                    // Arguments are passed in a different order from the one they were read in:
                    // note first, then image path, aid, type, tags, audio path and duration.
                    result = ServerApi.getInstance().uploadMediaWithTags(note, imgPath, aid, type, tags, audiopath, duration, context);
                    break;
                }
                // Profile update that also forwards avatar_type. Cases 1009 and 10013 make the
                // same call with a null avatar argument, and 10033 sends only a password.
                case 1006: {
                    UserPageInfo userInfo = (UserPageInfo) request.getParams().get("userInfo");
                    String password = (String) request.getParams().get("password");
                    String imgpath = (String) request.getParams().get("imagePath");
                    String avatar = (String) request.getParams().get("avatar_type");
                    result = ServerApi.getInstance().updateProfile(userInfo, password, imgpath, avatar, context);
                    break;
                }
                // Keyword search paged by startindex and recordnum. The fourth argument to
                // searchUserWithKeyword is fixed at 0 and not taken from the request.
                case 1007: {
                    String keyword = (String) request.getParams().get("keyword");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().searchUserWithKeyword(keyword, startindex, recordnum, 0, context);
                    break;
                }
                case 1008: {
                    // The value under the key type is read as a String and passed as the category
                    // argument, so callers must store text there, not an Integer.
                    String category = (String) request.getParams().get("type");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    String subCategory = (String) request.getParams().get("subcategory");
                    // act_id and roomid default to -1 when absent. A request holding only type,
                    // startindex, recordnum and subcategory therefore calls with actId -1 and
                    // roomid -1.
                    int actId = request.getParams().containsKey("act_id") ? (Integer) request.getParams().get("act_id") : -1;
                    int roomid = request.getParams().containsKey("roomid") ? (Integer) request.getParams().get("roomid") : -1;
                    result = ServerApi.getInstance().getSystemProductWithType(category, startindex, recordnum, subCategory, actId, roomid, context);
                    break;
                }
                // Two request codes share one body. Both update the profile from userInfo,
                // password and imagePath with a null avatar type, and the reply keeps whichever of
                // the two codes was requested as its what.
                case 1009:
                case 10013: {
                    UserPageInfo userInfo = (UserPageInfo) request.getParams().get("userInfo");
                    String password = (String) request.getParams().get("password");
                    String imgpath = (String) request.getParams().get("imagePath");
                    result = ServerApi.getInstance().updateProfile(userInfo, password, imgpath, null, context);
                    break;
                }
                case 1010: {
                    // pid is required. Without it the unboxing throws and the error map is sent.
                    int pid = (Integer) request.getParams().get("pid");
                    // fuid and actid stay boxed, so an absent key reaches orderProductWithPid as null rather
                    // than a number. money defaults to 0.
                    Integer fuid = request.getParams().containsKey("fuid") ? (Integer) request.getParams().get("fuid") : null;
                    Integer actId = null;
                    if (request.getParams().containsKey("actid")) {
                        actId = (Integer) request.getParams().get("actid");
                    }
                    int money = request.getParams().containsKey("money") ? (Integer) request.getParams().get("money") : 0;
                    result = ServerApi.getInstance().orderProductWithPid(pid, fuid, actId, money, context);
                    break;
                }
                // Album page for fuid, with all five values required. Case 10029 reuses
                // getUserAlbum with type and gender both 0, and 10114 sends the same five values
                // to getUserAlbum2.
                case 1011: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int type = (Integer) request.getParams().get("type");
                    int gender = (Integer) request.getParams().get("gender");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getUserAlbum(fuid, type, gender, startindex, recordnum, context);
                    break;
                }
                // Profile values for one category of a user. Both keys are required Integers.
                case 10014: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int category = (Integer) request.getParams().get("category");
                    result = ServerApi.getInstance().getProfileValues(fuid, category, context);
                    break;
                }
                // Friends list with a type chosen by the caller. Case 10016 is the same call with
                // type fixed at 2.
                case 10015: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int type = (Integer) request.getParams().get("type");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getFriendsWithUid(fuid, type, startindex, recordnum, context);
                    break;
                }
                // No type key is read here; the list type is hard-coded to 2.
                case 10016: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getFriendsWithUid(fuid, 2, startindex, recordnum, context);
                    break;
                }
                // Gift senders for fuid, filtered by type and paged by startindex and recordnum.
                case 10017: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int type = (Integer) request.getParams().get("type");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getGiftPersons(fuid, type, startindex, recordnum, context);
                    break;
                }
                // Here type is a String list name supplied by the caller. Cases 10022 to 10026
                // call the same method with fixed names instead.
                case 10018: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    String type = (String) request.getParams().get("type");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getMemberListWithUid(fuid, type, startindex, recordnum, context);
                    break;
                }
                // getSystemNewsWithFuid takes the paging values before the type string, so the
                // arguments are passed in a different order from the one they were read in.
                case 10019: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    String type = (String) request.getParams().get("type");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getSystemNewsWithFuid(fuid, startindex, recordnum, type, context);
                    break;
                }
                // type is read as an Integer but passed last to getReceiveGifts, after the paging
                // values.
                case 10020: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int type = (Integer) request.getParams().get("type");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getReceiveGifts(fuid, startindex, recordnum, type, context);
                    break;
                }
                case 10021: {
                    // pid must be present. type and note are plain String casts, so absent keys
                    // pass null through.
                    int pid = (Integer) request.getParams().get("pid");
                    String type = (String) request.getParams().get("type");
                    String note = (String) request.getParams().get("note");
                    int fuid = request.getParams().get("fuid") != null ? (Integer) request.getParams().get("fuid") : 0;
                    int proid = request.getParams().containsKey("proid") ? (Integer) request.getParams().get("proid") : 0;
                    // The fourth argument is always 0 in every interactWithObjectid call in this class.
                    // fuid uses a null check, while proid uses containsKey.
                    result = ServerApi.getInstance().interactWithObjectid(pid, type, note, 0, fuid, proid, context);
                    break;
                }
                case 10022: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    // Cases 10022 to 10026 differ only in the fixed list name passed to
                    // getMemberListWithUid. The string passed is the only difference between them.
                    result = ServerApi.getInstance().getMemberListWithUid(fuid, "showoff", startindex, recordnum, context);
                    break;
                }
                case 10023: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getMemberListWithUid(fuid, "praisephoto", startindex, recordnum, context);
                    break;
                }
                case 10024: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getMemberListWithUid(fuid, "visit", startindex, recordnum, context);
                    break;
                }
                case 10025: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getMemberListWithUid(fuid, "love", startindex, recordnum, context);
                    break;
                }
                case 10026: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getMemberListWithUid(fuid, "showoff4act", startindex, recordnum, context);
                    break;
                }
                // Deletes an image by pid. The action string is fixed, note is null, and the fuid
                // and proid arguments are 0.
                case 10027: {
                    int pid = (Integer) request.getParams().get("pid");
                    result = ServerApi.getInstance().interactWithObjectid(pid, "deleteimage", null, 0, 0, 0, context);
                    break;
                }
                // Reports an image, forwarding the caller's note as the report text. The fuid and
                // proid arguments are 0.
                case 10028: {
                    int pid = (Integer) request.getParams().get("pid");
                    String note = (String) request.getParams().get("note");
                    result = ServerApi.getInstance().interactWithObjectid(pid, "reportimage", note, 0, 0, 0, context);
                    break;
                }
                // Album request without type or gender; both go to getUserAlbum as 0.
                case 10029: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getUserAlbum(fuid, 0, 0, startindex, recordnum, context);
                    break;
                }
                // Registration. roomid and gender must be Integers, birthday a java.util.Date, and
                // the rest Strings. referee_showid defaults to an empty string when its key is
                // absent.
                case 10030: {
                    String account = (String) request.getParams().get("account");
                    String password = (String) request.getParams().get("password");
                    String type = (String) request.getParams().get("type");
                    String nickname = (String) request.getParams().get("nickname");
                    String avatar = (String) request.getParams().get("avatar");
                    Date birthday = (Date) request.getParams().get("birthday");
                    int roomid = (Integer) request.getParams().get("roomid");
                    int gender = (Integer) request.getParams().get("gender");
                    String location = (String) request.getParams().get("location");
                    String promocode = (String) request.getParams().get("promocode");
                    // The cast applies to the result of the conditional, so a referee_showid that
                    // is present but not a String throws here and the error map is sent.
                    String refereeShowId = (String) (request.getParams().containsKey("referee_showid") ? request.getParams().get("referee_showid") : "");
                    // Sends and returns instead of breaking, which has the same effect as the
                    // shared sendResult call after the switch. gender is passed right after
                    // nickname and birthday after gender, not in the order read.
                    sendResult(request, ServerApi.getInstance().registerAccount(account, password, type, nickname, gender, birthday, avatar, location, refereeShowId, roomid, promocode, context), 0);
                    return;
                }
                // Feedback submission. The account name comes from the UserConfig singleton, not
                // from the request, so the feedback is tied to whichever account is configured
                // there at run time.
                case 10031: {
                    int type = (Integer) request.getParams().get("type");
                    String accountName = UserConfig.getInstance().getAccountName();
                    String note = (String) request.getParams().get("note");
                    result = ServerApi.getInstance().submitFeedback(type, accountName, note, context);
                    break;
                }
                // Version check. nt, uid and version_str are all required.
                case 10032: {
                    int nt = (Integer) request.getParams().get("nt");
                    int uid = (Integer) request.getParams().get("uid");
                    String versionStr = (String) request.getParams().get("version_str");
                    result = ServerApi.getInstance().checkAppVersion(nt, uid, versionStr, context);
                    break;
                }
                // Password-only change. User info, image path and avatar type are all passed as
                // null.
                case 10033: {
                    String password = (String) request.getParams().get("password");
                    // The casts give each null a static type, which fixes the updateProfile
                    // signature the compiler binds.
                    result = ServerApi.getInstance().updateProfile((UserPageInfo) null, password, (String) null, (String) null, context);
                    break;
                }
                // Requests a verification code. country defaults to 86 when the key is absent. A
                // key that is present with a null value is not defaulted and throws on unboxing.
                case 10034: {
                    int type = (Integer) request.getParams().get("type");
                    int country = request.getParams().containsKey("country") ? (Integer) request.getParams().get("country") : 86;
                    String mobile = (String) request.getParams().get("mobile");
                    String account = (String) request.getParams().get("account");
                    // mobile is passed first, then type and country, with account last.
                    result = ServerApi.getInstance().getIdentifyingCode(mobile, type, country, account, context);
                    break;
                }
                // Checks a phone code. The code is read from the key yz, and mobile and type are
                // required.
                case 10035: {
                    int type = (Integer) request.getParams().get("type");
                    String code = (String) request.getParams().get("yz");
                    String mobile = (String) request.getParams().get("mobile");
                    result = ServerApi.getInstance().verifyPhoneCode(mobile, type, code, context);
                    break;
                }
                // Activity detail without paging: the startindex and recordnum arguments go to the
                // server as 0 and 0.
                case 10036: {
                    int aid = (Integer) request.getParams().get("aid");
                    int fuid = (Integer) request.getParams().get("fuid");
                    result = ServerApi.getInstance().getActivityDetailInfo(aid, 0, 0, fuid, context);
                    break;
                }
                // Both codes request activity detail with paging taken from the request, unlike
                // 10036. The reply keeps the requested code as what, so the receiver can tell the
                // two apart.
                case 10037:
                case 10038: {
                    int aid = (Integer) request.getParams().get("aid");
                    int fuid = (Integer) request.getParams().get("fuid");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getActivityDetailInfo(aid, startindex, recordnum, fuid, context);
                    break;
                }
                // Per-user information for one activity. aid and fuid are required.
                case 10039: {
                    int aid = (Integer) request.getParams().get("aid");
                    int fuid = (Integer) request.getParams().get("fuid");
                    result = ServerApi.getInstance().getActivityUserInfoWithAid(aid, fuid, context);
                    break;
                }
                // Activity list with its first argument fixed at 12. Case 10041 is the same call
                // with 2.
                case 10040: {
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getActivityList(12, startindex, recordnum, context);
                    break;
                }
                // Same list request as 10040, with the first argument 2 and the caller's paging.
                case 10041: {
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getActivityList(2, startindex, recordnum, context);
                    break;
                }
                // Reply to an activity comment. auid/anickname and buid/bnickname are passed as
                // two uid and name pairs, in that order, followed by the note. All seven values
                // are required or null-passing Strings.
                case 10042: {
                    int aid = (Integer) request.getParams().get("aid");
                    int fuid = (Integer) request.getParams().get("fuid");
                    int auid = (Integer) request.getParams().get("auid");
                    String anickname = (String) request.getParams().get("anickname");
                    int buid = (Integer) request.getParams().get("buid");
                    String bnickname = (String) request.getParams().get("bnickname");
                    String note = (String) request.getParams().get("note");
                    result = ServerApi.getInstance().replyActivityComment(aid, fuid, auid, anickname, buid, bnickname, note, context);
                    break;
                }
                // Comments on activity aid for fuid, paged by startindex and recordnum.
                case 10043: {
                    int aid = (Integer) request.getParams().get("aid");
                    int fuid = (Integer) request.getParams().get("fuid");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getActivityUserComments(aid, fuid, startindex, recordnum, context);
                    break;
                }
                // type is read first but passed last to getActivityVotersInfo.
                case 10044: {
                    int type = (Integer) request.getParams().get("type");
                    int aid = (Integer) request.getParams().get("aid");
                    int fuid = (Integer) request.getParams().get("fuid");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getActivityVotersInfo(aid, fuid, startindex, recordnum, type, context);
                    break;
                }
                // Activity media upload. aid and duration are required. The null tests on
                // audioPath and mTag give the same value as a plain get, so absent keys reach the
                // server call as null.
                case 10045: {
                    int aid = (Integer) request.getParams().get("aid");
                    String imgPath = (String) request.getParams().get("imagePath");
                    String audioPath = (String) request.getParams().get("audioPath") != null ? (String) request.getParams().get("audioPath") : null;
                    int duration = (Integer) request.getParams().get("duration");
                    String tag = (String) request.getParams().get("mTag") != null ? (String) request.getParams().get("mTag") : null;
                    String description = null;
                    // The description comes from the key et_picture_discrible and stays null when
                    // unset.
                    if ((String) request.getParams().get("et_picture_discrible") != null) {
                        description = (String) request.getParams().get("et_picture_discrible");
                    }
                    // The type argument is fixed at 0 here, whereas case 1005 forwards the
                    // caller's type.
                    result = ServerApi.getInstance().uploadMediaWithTags(description, imgPath, aid, 0, tag, audioPath, duration, context);
                    break;
                }
                // Deletes an activity image. Unlike 10027, the caller's fuid is forwarded, and the
                // action string differs.
                case 10046: {
                    int pid = (Integer) request.getParams().get("pid");
                    int fuid = (Integer) request.getParams().get("fuid");
                    result = ServerApi.getInstance().interactWithObjectid(pid, "delete_act_image", null, 0, fuid, 0, context);
                    break;
                }
                // Join request for an activity. pids and mids are passed on as the Strings given,
                // without parsing in this class.
                case 10047: {
                    int aid = (Integer) request.getParams().get("aid");
                    String pids = (String) request.getParams().get("pids");
                    String mids = (String) request.getParams().get("mids");
                    String declaration = (String) request.getParams().get("declaration");
                    result = ServerApi.getInstance().applyJoinActivity(aid, pids, mids, declaration, context);
                    break;
                }
                // Activity discussion page. category defaults to 0 when absent, the same default
                // used when posting in 10049.
                case 10048: {
                    int aid = (Integer) request.getParams().get("aid");
                    int category = request.getParams().containsKey("category") ? (Integer) request.getParams().get("category") : 0;
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getActivityDiscussWithAid(aid, category, startindex, recordnum, context);
                    break;
                }
                // Posts a discussion message. category defaults to 0 when absent, and note may be
                // null.
                case 10049: {
                    int aid = (Integer) request.getParams().get("aid");
                    int category = request.getParams().containsKey("category") ? (Integer) request.getParams().get("category") : 0;
                    String note = (String) request.getParams().get("note");
                    result = ServerApi.getInstance().sendActivityDiscussMessage(aid, category, note, context);
                    break;
                }
                // Photo comments. type defaults to 0 through a null test and is passed first,
                // before pid and paging.
                case 10050: {
                    int pid = (Integer) request.getParams().get("pid");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    int type = request.getParams().get("type") != null ? (Integer) request.getParams().get("type") : 0;
                    result = ServerApi.getInstance().getPhotoComments(type, pid, startindex, recordnum, context);
                    break;
                }
                // Photo comment reply, built like 10042 but keyed by pid. It adds an optional type
                // that defaults to 0 and is passed first.
                case 10051: {
                    int pid = (Integer) request.getParams().get("pid");
                    int fuid = (Integer) request.getParams().get("fuid");
                    int auid = (Integer) request.getParams().get("auid");
                    String anickname = (String) request.getParams().get("anickname");
                    int buid = (Integer) request.getParams().get("buid");
                    String bnickname = (String) request.getParams().get("bnickname");
                    String note = (String) request.getParams().get("note");
                    int type = request.getParams().get("type") != null ? (Integer) request.getParams().get("type") : 0;
                    result = ServerApi.getInstance().replyPhotoComment(type, pid, fuid, auid, anickname, buid, bnickname, note, context);
                    break;
                }
                // Friendship update. subscribe and ifShowSubscriptionDialog default to 0, and
                // addLoveGuideMsg defaults to true. A request holding only fuid and type therefore
                // calls updateFriendship(fuid, type, 0, 0, true, context).
                case 10052: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int type = (Integer) request.getParams().get("type");
                    int subscribe = request.getParams().containsKey("subscribe") ? (Integer) request.getParams().get("subscribe") : 0;
                    int showSubscriptionDialog = request.getParams().containsKey("ifShowSubscriptionDialog") ? (Integer) request.getParams().get("ifShowSubscriptionDialog") : 0;
                    boolean addLoveGuideMsg = request.getParams().containsKey("addLoveGuideMsg") ? (Boolean) request.getParams().get("addLoveGuideMsg") : true;
                    result = ServerApi.getInstance().updateFriendship(fuid, type, subscribe, showSubscriptionDialog, addLoveGuideMsg, context);
                    break;
                }
                // System gifts, paged by startindex and recordnum.
                case 10053: {
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getSystemGifts(startindex, recordnum, context);
                    break;
                }
                // Both value and type are Strings here; absent keys pass null.
                case 10054: {
                    String value = (String) request.getParams().get("value");
                    String type = (String) request.getParams().get("type");
                    result = ServerApi.getInstance().checkAccountOnly(value, type, context);
                    break;
                }
                // Loosely typed case. type is converted with toString, so any object works. param1
                // is parsed from its string form, so both Integer 5 and String "5" give 5, and an
                // absent param1 gives 0. A non-numeric param1 such as "x" throws
                // NumberFormatException, which ends in the error map.
                case 10055: {
                    Object typeValue = request.getParams().get("type");
                    String type = null;
                    if (typeValue != null) {
                        type = typeValue.toString();
                    }
                    Object param1 = request.getParams().get("param1");
                    int param = param1 == null ? 0 : Integer.parseInt(param1.toString());
                    result = ServerApi.getInstance().activateSer(type, param, context);
                    break;
                }
                // This case reads the camelCase keys startIndex and recordNum; lowercase
                // startindex or recordnum entries are ignored. longitude and latitude must be
                // stored as Double, so a Float or an Integer fails the cast.
                case 10056: {
                    int type = (Integer) request.getParams().get("type");
                    int startIndex = (Integer) request.getParams().get("startIndex");
                    int recordNum = (Integer) request.getParams().get("recordNum");
                    double longitude = (Double) request.getParams().get("longitude");
                    double latitude = (Double) request.getParams().get("latitude");
                    result = ServerApi.getInstance().getNearbyUsersWithType(type, startIndex, recordNum, longitude, latitude, context);
                    break;
                }
                // Gift to a user. gids is a String passed before type. category defaults to 0 and
                // is passed after the context argument.
                case 10057: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int type = (Integer) request.getParams().get("type");
                    String gids = (String) request.getParams().get("gids");
                    String note = (String) request.getParams().get("note");
                    int category = request.getParams().containsKey("category") ? (Integer) request.getParams().get("category") : 0;
                    result = ServerApi.getInstance().giveGiftWithFuid(fuid, gids, type, note, context, category);
                    break;
                }
                // Blocked users, paged through the camelCase keys startIndex and recordNum.
                case 10058: {
                    int startIndex = (Integer) request.getParams().get("startIndex");
                    int recordNum = (Integer) request.getParams().get("recordNum");
                    result = ServerApi.getInstance().getBlockUserInfo(startIndex, recordNum, context);
                    break;
                }
                // Sets the block state for fuid to the given type. Both values are required.
                case 10059: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int type = (Integer) request.getParams().get("type");
                    result = ServerApi.getInstance().setBlockState(fuid, type, context);
                    break;
                }
                // Changes an activity declaration. The second argument is fixed at 0.
                case 10060: {
                    int aid = (Integer) request.getParams().get("aid");
                    String declaration = (String) request.getParams().get("declaration");
                    result = ServerApi.getInstance().changeActivityDeclaration(aid, 0, declaration, context);
                    break;
                }
                // Glory list, paged by startindex and recordnum.
                case 10062: {
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getGloryList(startindex, recordnum, context);
                    break;
                }
                // Attention list for a type, paged by startindex and recordnum.
                case 10063: {
                    int type = (Integer) request.getParams().get("type");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getMyAttention(type, startindex, recordnum, context);
                    break;
                }
                // Comment list, paged by startindex and recordnum.
                case 10064: {
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getCommentList(startindex, recordnum, context);
                    break;
                }
                // type defaults to 0 when it is missing or null. comment_id is required and passed
                // second.
                case 10065: {
                    int commentId = (Integer) request.getParams().get("comment_id");
                    int type = request.getParams().get("type") == null ? 0 : (Integer) request.getParams().get("type");
                    result = ServerApi.getInstance().deleteCommentById(type, commentId, context);
                    break;
                }
                // Same as 1004, with type fixed at 1.
                case 10066: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    result = ServerApi.getInstance().getProfileWithUid(fuid, 1, context);
                    break;
                }
                // Rank information for fuid. type and gender are both required Integers.
                case 10067: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int type = (Integer) request.getParams().get("type");
                    int gender = (Integer) request.getParams().get("gender");
                    result = ServerApi.getInstance().getRankInfo(fuid, type, gender, context);
                    break;
                }
                // Private call setup. from and to are Strings that may be null, and max_time is
                // required as an Integer.
                case 10068: {
                    int type = (Integer) request.getParams().get("type");
                    int fuid = (Integer) request.getParams().get("fuid");
                    String from = (String) request.getParams().get("from");
                    String to = (String) request.getParams().get("to");
                    int maxTime = (Integer) request.getParams().get("max_time");
                    result = ServerApi.getInstance().privateCallConnection(type, fuid, from, to, maxTime, context);
                    break;
                }
                // Call state for one fuid.
                case 10069: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    result = ServerApi.getInstance().checkPrivateCallState(fuid, context);
                    break;
                }
                // Reads no parameters, so even a request with an empty map succeeds in building
                // the call.
                case 10070:
                    result = ServerApi.getInstance().getPrivateCallDetail(context);
                    break;
                // Changes a call's status. status and rateid are both required.
                case 10071: {
                    int status = (Integer) request.getParams().get("status");
                    int rateid = (Integer) request.getParams().get("rateid");
                    result = ServerApi.getInstance().changePrivateCallStatus(status, rateid, context);
                    break;
                }
                // Call records, paged by startindex and recordnum.
                case 10072: {
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getPrivateCallRecords(startindex, recordnum, context);
                    break;
                }
                // Message statistics. type, pushid and foxid are all required Integers.
                case 10073: {
                    int type = (Integer) request.getParams().get("type");
                    int pushid = (Integer) request.getParams().get("pushid");
                    int foxid = (Integer) request.getParams().get("foxid");
                    result = ServerApi.getInstance().statisticsMessage(type, pushid, foxid, context);
                    break;
                }
                // Gift package for one pid.
                case 10074: {
                    int pid = (Integer) request.getParams().get("pid");
                    result = ServerApi.getInstance().getGiftPackage(pid, context);
                    break;
                }
                // Recharge product list. type is sent to the server and also copied into the
                // reply.
                case 10075: {
                    int type = (Integer) request.getParams().get("type");
                    HashMap<Object, Object> products = ServerApi.getInstance().getRechargeValues(type, context);
                    // Writing type into the reply overwrites any value the server map held under
                    // that key, so the receiver can tell which type the products belong to.
                    products.put("type", type);
                    result = products;
                    break;
                }
                // Card recharge. vip_productid defaults to 0 and weixin to -1 when absent.
                // category is passed before productId, although product_id is read first.
                case 10076: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int type = (Integer) request.getParams().get("type");
                    int productId = (Integer) request.getParams().get("product_id");
                    int category = (Integer) request.getParams().get("category");
                    int vipProductId = request.getParams().containsKey("vip_productid") ? (Integer) request.getParams().get("vip_productid") : 0;
                    int weixin = request.getParams().containsKey("weixin") ? (Integer) request.getParams().get("weixin") : -1;
                    String cardnum = (String) request.getParams().get("cardnum");
                    String password = (String) request.getParams().get("password");
                    HashMap<Object, Object> rechargeResult = ServerApi.getInstance().rechargeWithCard(fuid, type, category, productId, cardnum, password, vipProductId, weixin, context);
                    // As in 10075, type is copied into the reply, overwriting any type the server
                    // returned.
                    rechargeResult.put("type", type);
                    result = rechargeResult;
                    break;
                }
                // Looks up a recharge by its orderid String.
                case 10077: {
                    String orderid = (String) request.getParams().get("orderid");
                    result = ServerApi.getInstance().getRechargeResult(orderid, context);
                    break;
                }
                // VIP detail for one gender.
                case 10078: {
                    int gender = (Integer) request.getParams().get("gender");
                    result = ServerApi.getInstance().getVipDetail(gender, context);
                    break;
                }
                // Exchanges by vid; vid is required.
                case 10079: {
                    int vid = (Integer) request.getParams().get("vid");
                    result = ServerApi.getInstance().vipExchangeGold(vid, context);
                    break;
                }
                // Buys the VIP product named by product_id.
                case 10080: {
                    int productId = (Integer) request.getParams().get("product_id");
                    result = ServerApi.getInstance().buyVipProduct(productId, context);
                    break;
                }
                // Task list for fuid.
                case 10081: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    result = ServerApi.getInstance().getTaskList(fuid, context);
                    break;
                }
                // Claims one task's award; fuid and task_id are required.
                case 10082: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int taskId = (Integer) request.getParams().get("task_id");
                    result = ServerApi.getInstance().getTaskAward(fuid, taskId, context);
                    break;
                }
                // Prop list for a type.
                case 10083: {
                    int type = (Integer) request.getParams().get("type");
                    result = ServerApi.getInstance().getPropsList(type, context);
                    break;
                }
                // Uses a prop. admin_pid, uid and fuid are all required.
                case 10084: {
                    int adminPid = (Integer) request.getParams().get("admin_pid");
                    int uid = (Integer) request.getParams().get("uid");
                    int fuid = (Integer) request.getParams().get("fuid");
                    result = ServerApi.getInstance().useProp(adminPid, uid, fuid, context);
                    break;
                }
                // Buys a prop. type defaults to -1 only when its key is absent, while roomid
                // defaults to -1 when it is absent or null. roomid is passed before type.
                case 10085: {
                    int adminPid = (Integer) request.getParams().get("admin_pid");
                    int uid = (Integer) request.getParams().get("uid");
                    int fuid = (Integer) request.getParams().get("fuid");
                    int used = (Integer) request.getParams().get("used");
                    int type = request.getParams().containsKey("type") ? (Integer) request.getParams().get("type") : -1;
                    // The default is boxed so that both branches of the conditional are Objects.
                    // The whole result is then cast to Integer and unboxed.
                    int roomid = (Integer) (request.getParams().get("roomid") == null ? Integer.valueOf(-1) : request.getParams().get("roomid"));
                    result = ServerApi.getInstance().buyProp(adminPid, uid, fuid, used, roomid, type, context);
                    break;
                }
                // This case reads the keys start_index and record_num, unlike the startindex and
                // recordnum read elsewhere.
                case 10086: {
                    int adminPid = (Integer) request.getParams().get("admin_pid");
                    int startIndex = (Integer) request.getParams().get("start_index");
                    int recordNum = (Integer) request.getParams().get("record_num");
                    result = ServerApi.getInstance().getPropUsageDetail(adminPid, startIndex, recordNum, context);
                    break;
                }
                // reward_ids is passed first, before fuid and day.
                case 10087: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int day = (Integer) request.getParams().get("day");
                    String rewardIds = (String) request.getParams().get("reward_ids");
                    result = ServerApi.getInstance().commitAward(rewardIds, fuid, day, context);
                    break;
                }
                // task_id and share_type default to 0 when they are absent or null. taskId is
                // passed first, then type, then shareType.
                case 10088: {
                    int type = (Integer) request.getParams().get("type");
                    int taskId = (Integer) (request.getParams().get("task_id") == null ? Integer.valueOf(0) : request.getParams().get("task_id"));
                    int shareType = (Integer) (request.getParams().get("share_type") == null ? Integer.valueOf(0) : request.getParams().get("share_type"));
                    result = ServerApi.getInstance().shareCallBack(taskId, type, shareType, context);
                    break;
                }
                // Cases 10089 to 10092 read no parameters and pass only the context.
                case 10089:
                    result = ServerApi.getInstance().getGridReward(context);
                    break;
                case 10090:
                    result = ServerApi.getInstance().getIntegralWall(context);
                    break;
                case 10091:
                    result = ServerApi.getInstance().getHobbies(context);
                    break;
                case 10092:
                    result = ServerApi.getInstance().getTodayLuck(context);
                    break;
                // Auction information for a user and gift id.
                case 10093: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int gid = (Integer) request.getParams().get("gid");
                    result = ServerApi.getInstance().getAuctionInfo(fuid, gid, context);
                    break;
                }
                // Bid request. fuid, gid, money and addrate are all required.
                case 10094: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int gid = (Integer) request.getParams().get("gid");
                    int money = (Integer) request.getParams().get("money");
                    int addrate = (Integer) request.getParams().get("addrate");
                    result = ServerApi.getInstance().auction(fuid, gid, money, addrate, context);
                    break;
                }
                // Audio publish. Every field is read without a default, so aid and duration must
                // be present, while tags, note and path may pass null.
                case 10095: {
                    int aid = (Integer) request.getParams().get("aid");
                    String tags = (String) request.getParams().get("tags");
                    String note = (String) request.getParams().get("note");
                    String path = (String) request.getParams().get("path");
                    int duration = (Integer) request.getParams().get("duration");
                    result = ServerApi.getInstance().publishAudio(aid, tags, note, path, duration, context);
                    break;
                }
                // Video publish. The media path key is spelled mediopath. vid defaults to an empty
                // string when it is missing or null.
                case 10096: {
                    int aid = (Integer) request.getParams().get("aid");
                    String tags = (String) request.getParams().get("tags");
                    String note = (String) request.getParams().get("note");
                    String mediaPath = (String) request.getParams().get("mediopath");
                    int duration = (Integer) request.getParams().get("duration");
                    String imgPath = (String) request.getParams().get("imagePath");
                    String vid = request.getParams().get("vid") != null ? (String) request.getParams().get("vid") : "";
                    result = ServerApi.getInstance().publishVideo(aid, tags, note, mediaPath, duration, imgPath, vid, context);
                    break;
                }
                // No parameters; only the context is passed.
                case 10098:
                    result = ServerApi.getInstance().getFamilyPosters(context);
                    break;
                // Family join action. id defaults to 0 when absent, and note stays null unless its
                // key is present.
                case 10099: {
                    int type = (Integer) request.getParams().get("type");
                    int familyId = (Integer) request.getParams().get("family_id");
                    int id = request.getParams().containsKey("id") ? (Integer) request.getParams().get("id") : 0;
                    String note = null;
                    if (request.getParams().containsKey("note")) {
                        note = (String) request.getParams().get("note");
                    }
                    result = ServerApi.getInstance().joinFamily(type, familyId, id, note, context);
                    break;
                }
                case 10100: {
                    // type is the only required field for uploadFamily.
                    int type = (Integer) request.getParams().get("type");
                    String familyName = request.getParams().containsKey("family_name") ? (String) request.getParams().get("family_name") : null;
                    String introduction = request.getParams().containsKey("family_introduction") ? (String) request.getParams().get("family_introduction") : null;
                    // Every optional field stays boxed or null when absent, so uploadFamily gets
                    // null for anything the caller did not set.
                    Integer imageType = request.getParams().containsKey("image_type") ? (Integer) request.getParams().get("image_type") : null;
                    Integer familyId = request.getParams().containsKey("family_id") ? (Integer) request.getParams().get("family_id") : null;
                    Integer currClass = request.getParams().containsKey("family_curr_class") ? (Integer) request.getParams().get("family_curr_class") : null;
                    String notice = request.getParams().containsKey("family_notice") ? (String) request.getParams().get("family_notice") : null;
                    String posterPath = request.getParams().containsKey("poster_path") ? (String) request.getParams().get("poster_path") : null;
                    String medalPath = null;
                    if (request.getParams().containsKey("medal_path")) {
                        medalPath = (String) request.getParams().get("medal_path");
                    }
                    // familyId is passed before imageType, the reverse of the order in which they
                    // are read.
                    result = ServerApi.getInstance().uploadFamily(type, familyName, introduction, familyId, imageType, currClass, notice, posterPath, medalPath, context);
                    break;
                }
                // Detail for one family_id.
                case 10101: {
                    int familyId = (Integer) request.getParams().get("family_id");
                    result = ServerApi.getInstance().getFamilyDetail(familyId, context);
                    break;
                }
                // Family members, paged by startindex and recordnum.
                case 10102: {
                    int familyId = (Integer) request.getParams().get("family_id");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getFamilyMembers(familyId, startindex, recordnum, context);
                    break;
                }
                // Family member management. type, family_id and fuid are all required.
                case 10103: {
                    int type = (Integer) request.getParams().get("type");
                    int familyId = (Integer) request.getParams().get("family_id");
                    int fuid = (Integer) request.getParams().get("fuid");
                    result = ServerApi.getInstance().manageFamilyMember(type, familyId, fuid, context);
                    break;
                }
                // Family board. The board kind comes from the key board_type, with paging from
                // startindex and recordnum.
                case 10104: {
                    int boardType = (Integer) request.getParams().get("board_type");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getFamilyBoard(boardType, startindex, recordnum, context);
                    break;
                }
                // Family search by keyword, paged by startindex and recordnum.
                case 10105: {
                    String keyword = (String) request.getParams().get("keyword");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().searchFamily(keyword, startindex, recordnum, context);
                    break;
                }
                // No parameters; only the context is passed.
                case 10106:
                    result = ServerApi.getInstance().checkFamily(context);
                    break;
                // Family messages, paged by startindex and recordnum.
                case 10107: {
                    int familyId = (Integer) request.getParams().get("family_id");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getFamilyMessages(familyId, startindex, recordnum, context);
                    break;
                }
                // Deletes a family message. id defaults to 0 when absent.
                case 10108: {
                    int familyId = (Integer) request.getParams().get("family_id");
                    int type = (Integer) request.getParams().get("type");
                    int id = request.getParams().containsKey("id") ? (Integer) request.getParams().get("id") : 0;
                    result = ServerApi.getInstance().deleteFamilyMessage(familyId, type, id, context);
                    break;
                }
                // Family discussion page. aid, fuid, category and the two paging values are all
                // required.
                case 10109: {
                    int aid = (Integer) request.getParams().get("aid");
                    int fuid = (Integer) request.getParams().get("fuid");
                    int category = (Integer) request.getParams().get("category");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getFamilyDiscuss(aid, fuid, category, startindex, recordnum, context);
                    break;
                }
                // Posts to a family discussion. note may be null, and the other three values are
                // required.
                case 10110: {
                    int aid = (Integer) request.getParams().get("aid");
                    int fuid = (Integer) request.getParams().get("fuid");
                    int category = (Integer) request.getParams().get("category");
                    String note = (String) request.getParams().get("note");
                    result = ServerApi.getInstance().publishFamilyDiscuss(aid, fuid, category, note, context);
                    break;
                }
                // The opr_id value is passed after the context in this call.
                case 10113: {
                    int oprId = (Integer) request.getParams().get("opr_id");
                    result = ServerApi.getInstance().getSmsList(context, oprId);
                    break;
                }
                // Same inputs as 1011, sent to getUserAlbum2.
                case 10114: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int type = (Integer) request.getParams().get("type");
                    int gender = (Integer) request.getParams().get("gender");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getUserAlbum2(fuid, type, gender, startindex, recordnum, context);
                    break;
                }
                // All three inputs are optional through null tests: type and duration default to
                // 0, and imagePath to null.
                case 10117: {
                    int type = request.getParams().get("type") != null ? (Integer) request.getParams().get("type") : 0;
                    int duration = request.getParams().get("duration") != null ? (Integer) request.getParams().get("duration") : 0;
                    String imgPath = null;
                    if (request.getParams().get("imagePath") != null) {
                        imgPath = (String) request.getParams().get("imagePath");
                    }
                    result = ServerApi.getInstance().uploadMedia(imgPath, type, duration, context);
                    break;
                }
                // Changes a relation with fuid. Both fuid and type are required.
                case 10118: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int type = (Integer) request.getParams().get("type");
                    result = ServerApi.getInstance().changeDancerRelation(fuid, type, context);
                    break;
                }
                // No parameters; only the context is passed.
                case 10119:
                    result = ServerApi.getInstance().getPropSort(context);
                    break;
                // startindex and recordnum default to -1 when absent, so a request with only fuid
                // and type calls getDancerPartners(fuid, type, -1, -1, context).
                case 10120: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int type = (Integer) request.getParams().get("type");
                    int startindex = request.getParams().containsKey("startindex") ? (Integer) request.getParams().get("startindex") : -1;
                    int recordnum = request.getParams().containsKey("recordnum") ? (Integer) request.getParams().get("recordnum") : -1;
                    result = ServerApi.getInstance().getDancerPartners(fuid, type, startindex, recordnum, context);
                    break;
                }
                // Special news. sub_category and pushid default to 0 when absent, and category is
                // required.
                case 10121: {
                    int category = (Integer) request.getParams().get("category");
                    int subCategory = request.getParams().containsKey("sub_category") ? (Integer) request.getParams().get("sub_category") : 0;
                    int pushid = request.getParams().containsKey("pushid") ? (Integer) request.getParams().get("pushid") : 0;
                    result = ServerApi.getInstance().getSpecialNews(category, subCategory, pushid, context);
                    break;
                }
                // Notification box for fuid, paged by startindex and recordnum.
                case 10122: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getNotifBoxDp(fuid, startindex, recordnum, context);
                    break;
                }
                // Handles one request keyed by trend_id, with fuid and type required.
                case 10123: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int trendId = (Integer) request.getParams().get("trend_id");
                    int type = (Integer) request.getParams().get("type");
                    result = ServerApi.getInstance().handleDpRequest(fuid, trendId, type, context);
                    break;
                }
                // Share content is built without a context argument. pid and roomid default to -1
                // when absent, and every String field passes null when missing.
                case 10124: {
                    HashMap<Object, Object> params = request.getParams();
                    int type = (Integer) params.get("type");
                    int subtype = (Integer) params.get("subtype");
                    int pid = params.containsKey("pid") ? (Integer) params.get("pid") : -1;
                    String target = (String) params.get("target");
                    String token = (String) params.get("token");
                    String anickname = (String) params.get("anickname");
                    String bnickname = (String) params.get("bnickname");
                    String actName = (String) params.get("act_name");
                    int roomid = params.containsKey("roomid") ? (Integer) params.get("roomid") : -1;
                    result = ServerApi.getInstance().getShareContent(type, subtype, pid, target, token, anickname, bnickname, actName, roomid);
                    break;
                }
                // Game information. The id comes from the key game_id, and type is required.
                case 10125: {
                    int type = (Integer) request.getParams().get("type");
                    int gameId = (Integer) request.getParams().get("game_id");
                    result = ServerApi.getInstance().getGameInfo(type, gameId, context);
                    break;
                }
                // Reports upload status for a vid with the boolean argument true. Case 10127
                // reports for a mid with status 0, an empty description and false.
                case 10126: {
                    int status = (Integer) request.getParams().get("status");
                    String failDescr = (String) request.getParams().get("fail_descr");
                    String vid = (String) request.getParams().get("vid");
                    result = ServerApi.getInstance().uploadMediaStatus(status, failDescr, vid, true, context);
                    break;
                }
                // Only mid is read; status, description and the flag are fixed.
                case 10127: {
                    String mid = (String) request.getParams().get("mid");
                    result = ServerApi.getInstance().uploadMediaStatus(0, "", mid, false, context);
                    break;
                }
                // Logout; no parameters are read.
                case 10128:
                    result = ServerApi.getInstance().logout(context);
                    break;
                // Works like 1003: location_full_str, gender and nickname are read only for type 2
                // and stay null otherwise.
                case 10130: {
                    int type = (Integer) request.getParams().get("type");
                    String gender = null;
                    String nickname = null;
                    String location = null;
                    if (type == 2) {
                        location = (String) request.getParams().get("location_full_str");
                        gender = (String) request.getParams().get("gender");
                        nickname = (String) request.getParams().get("nickname");
                    }
                    result = ServerApi.getInstance().loginWithRapid(type, gender, nickname, location, context);
                    break;
                }
                // token is passed before password, the reverse of the order in which they are
                // read.
                case 10131: {
                    String account = (String) request.getParams().get("account");
                    String password = (String) request.getParams().get("password");
                    String token = (String) request.getParams().get("token");
                    result = ServerApi.getInstance().loginWithRapidChange(account, token, password, context);
                    break;
                }
                // Enters a show room. type, startshow and replay_id default to 0 when absent, and
                // greetings may be null. They are passed in the order roomid, startShow, replayId,
                // type.
                case 20001: {
                    int roomid = (Integer) request.getParams().get("roomid");
                    int type = request.getParams().containsKey("type") ? (Integer) request.getParams().get("type") : 0;
                    int startShow = request.getParams().containsKey("startshow") ? (Integer) request.getParams().get("startshow") : 0;
                    int replayId = request.getParams().containsKey("replay_id") ? (Integer) request.getParams().get("replay_id") : 0;
                    String greetings = (String) request.getParams().get("greetings");
                    result = ServerApi.getInstance().enterShowRoom(roomid, startShow, replayId, type, greetings, context);
                    break;
                }
                // Room file upload. duration is passed before filepath.
                case 20002: {
                    int roomid = (Integer) request.getParams().get("roomid");
                    int type = (Integer) request.getParams().get("type");
                    String filepath = (String) request.getParams().get("filepath");
                    int duration = (Integer) request.getParams().get("duration");
                    result = ServerApi.getInstance().roomUploadFile(roomid, type, duration, filepath, context);
                    break;
                }
                // Message history for a room, starting from msgid and limited by recordnum.
                case 20003: {
                    int roomid = (Integer) request.getParams().get("roomid");
                    int msgid = (Integer) request.getParams().get("msgid");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getMasterHistoryMessages(roomid, msgid, recordnum, context);
                    break;
                }
                // roomid defaults to 0 when it is missing or null. flag and gameid default to -1
                // both when the key is absent and when it maps to null. fuid, def_anonymous and pd
                // default to 0 only when absent, and action is required.
                case 20004: {
                    int roomid = (Integer) (request.getParams().get("roomid") == null ? Integer.valueOf(0) : request.getParams().get("roomid"));
                    int fuid = request.getParams().containsKey("fuid") ? (Integer) request.getParams().get("fuid") : 0;
                    int defAnonymous = request.getParams().containsKey("def_anonymous") ? (Integer) request.getParams().get("def_anonymous") : 0;
                    int pd = request.getParams().containsKey("pd") ? (Integer) request.getParams().get("pd") : 0;
                    int action = (Integer) request.getParams().get("action");
                    String note = request.getParams().containsKey("note") ? (String) request.getParams().get("note") : null;
                    String note1 = request.getParams().containsKey("note1") ? (String) request.getParams().get("note1") : null;
                    // The value under type is cast to String but held as an Object. It is not sent
                    // to the server, only copied into the reply.
                    Object giftType = request.getParams().containsKey("type") ? (String) request.getParams().get("type") : null;
                    int flag = request.getParams().containsKey("flag") ? (Integer) (request.getParams().get("flag") == null ? Integer.valueOf(-1) : request.getParams().get("flag")) : -1;
                    int gameId = request.getParams().containsKey("gameid") ? (Integer) (request.getParams().get("gameid") == null ? Integer.valueOf(-1) : request.getParams().get("gameid")) : -1;
                    HashMap<Object, Object> resultMap = ServerApi.getInstance().sendPrivilegeRequest(roomid, fuid, action, note, note1, flag, gameId, defAnonymous, pd, context);
                    // After the server call, type, isBackpackGift and giftId from the request are
                    // written into the reply, replacing any server values under those keys.
                    // Request keys that are absent store null.
                    resultMap.put("type", giftType);
                    resultMap.put("isBackpackGift", request.getParams().get("isBackpackGift"));
                    resultMap.put("giftId", request.getParams().get("giftId"));
                    result = resultMap;
                    break;
                }
                // Show members, paged and without a context argument.
                case 20005: {
                    int roomid = (Integer) request.getParams().get("roomid");
                    int type = (Integer) request.getParams().get("type");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getShowMembers(roomid, type, startindex, recordnum);
                    break;
                }
                // Show gift send. type, roomid, fuid, giftid and gifttpl_id are required. send_num
                // and giftcount default to -1, and category to null.
                case 20006: {
                    HashMap<Object, Object> params = request.getParams();
                    int type = (Integer) params.get("type");
                    String category = null;
                    if (params.containsKey("category")) {
                        category = (String) params.get("category");
                    }
                    int sendNum = params.containsKey("send_num") ? (Integer) params.get("send_num") : -1;
                    int roomid = (Integer) params.get("roomid");
                    int fuid = (Integer) params.get("fuid");
                    int giftid = (Integer) params.get("giftid");
                    int giftTplId = (Integer) params.get("gifttpl_id");
                    int giftcount = params.containsKey("giftcount") ? (Integer) params.get("giftcount") : -1;
                    HashMap<Object, Object> resultMap = ServerApi.getInstance().sendShowGift(type, roomid, fuid, sendNum, giftid, giftTplId, category, giftcount);
                    // giftid is filled from the request only when the server reply lacks it, so a
                    // value from the server wins.
                    if (!resultMap.containsKey("giftid")) {
                        resultMap.put("giftid", giftid);
                    }
                    // giftcount is added only when the reply lacks it and the request supplied
                    // one.
                    if (!resultMap.containsKey("giftcount") && params.containsKey("giftcount")) {
                        try {
                            resultMap.put("giftcount", ((Integer) params.get("giftcount")).intValue());
                        } catch (Exception e) {
                            LogUtils.logInfo("liveapp", "Can't convert value of 'giftcount' to an integer. Exception details:    " + e.getMessage());
                        }
                    }
                    // These two puts overwrite the reply unconditionally. giftId, with a capital
                    // I, is a separate key from giftid, so the reply carries both.
                    resultMap.put("isBackpackGift", params.get("isBackpackGift"));
                    resultMap.put("giftId", giftid);
                    // Posted directly and then returned, which has the same effect as the shared
                    // send after the switch.
                    sendResult(request, resultMap, 0);
                    return;
                }
                case 20007:
                    // anchor_uid is required. It is cast to Integer and unboxed with intValue, so
                    // a missing key throws there.
                    result = ServerApi.getInstance().getPropList(((Integer) request.getParams().get("anchor_uid")).intValue());
                    break;
                // Notification sync. roomid, anchor_uid and res_ver are all required.
                case 20008: {
                    HashMap<Object, Object> params = request.getParams();
                    int roomid = (Integer) params.get("roomid");
                    int anchorUid = (Integer) params.get("anchor_uid");
                    int resVer = (Integer) params.get("res_ver");
                    result = ServerApi.getInstance().syncNotifications(roomid, anchorUid, resVer);
                    break;
                }
                case 20009: {
                    HashMap<Object, Object> params = request.getParams();
                    int startindex = (Integer) params.get("startindex");
                    int recordnum = (Integer) params.get("recordnum");
                    Integer type = (Integer) params.get("type");
                    // type stays boxed, so null reaches getFollowRoomList when absent. The two paging
                    // values are required.
                    result = ServerApi.getInstance().getFollowRoomList(type, startindex, recordnum);
                    break;
                }
                // Every value except search gets a default when it is missing or null: type,
                // startindex and recordnum -1, keyword empty, uid 0. search has no default, so a
                // missing search throws and produces the error map.
                case 20010: {
                    HashMap<Object, Object> params = request.getParams();
                    int type = (Integer) (params.get("type") == null ? Integer.valueOf(-1) : params.get("type"));
                    String keyword = (String) (params.get("keyword") == null ? "" : params.get("keyword"));
                    int startindex = (Integer) (params.get("startindex") == null ? Integer.valueOf(-1) : params.get("startindex"));
                    int recordnum = (Integer) (params.get("recordnum") == null ? Integer.valueOf(-1) : params.get("recordnum"));
                    int uid = (Integer) (params.get("uid") == null ? Integer.valueOf(0) : params.get("uid"));
                    boolean search = (Boolean) params.get("search");
                    result = ServerApi.getInstance().searchShowRooms(type, keyword, startindex, recordnum, uid, search);
                    break;
                }
                case 20011: {
                    // The category id is read from the key c_id.
                    int categoryId = (Integer) request.getParams().get("c_id");
                    result = ServerApi.getInstance().convertCoin(categoryId);
                    break;
                }
                // History mode 1, with roomid -1 and the caller's paging. Case 20013 uses mode 2
                // with a roomid and both paging values -1.
                case 20012: {
                    HashMap<Object, Object> params = request.getParams();
                    int startindex = (Integer) params.get("startindex");
                    int recordnum = (Integer) params.get("recordnum");
                    result = ServerApi.getInstance().getShowHistory(1, -1, startindex, recordnum);
                    break;
                }
                case 20013: {
                    int roomid = (Integer) request.getParams().get("roomid");
                    // Only roomid is read, and the paging arguments are fixed at -1.
                    result = ServerApi.getInstance().getShowHistory(2, roomid, -1, -1);
                    break;
                }
                // recordnum is read before startindex but passed after it.
                case 20014: {
                    HashMap<Object, Object> params = request.getParams();
                    int type = (Integer) params.get("type");
                    int roomid = (Integer) params.get("roomid");
                    int anchorUid = (Integer) params.get("anchor_uid");
                    int recordnum = (Integer) params.get("recordnum");
                    int startindex = (Integer) params.get("startindex");
                    result = ServerApi.getInstance().getGiftNotice(type, roomid, anchorUid, startindex, recordnum);
                    break;
                }
                // Visitor login; no parameters are read.
                case 20015:
                    result = ServerApi.getInstance().loginWithVisitor(context);
                    break;
                // Card achievements for fuid.
                case 20016: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    result = ServerApi.getInstance().getCardAchievement(fuid);
                    break;
                }
                case 20017: {
                    HashMap<Object, Object> params = request.getParams();
                    // tagid defaults to -1 when it is missing or null.
                    int tagId = (Integer) (params.get("tagid") == null ? Integer.valueOf(-1) : params.get("tagid"));
                    String refreshType = request.getParams().containsKey("refresh_type") ? (String) request.getParams().get("refresh_type") : "";
                    HashMap<Object, Object> rooms = ServerApi.getInstance().getShowRoomTheme(tagId);
                    // refresh_type is copied into the reply as in 1002, so the receiver can match
                    // the reply to its refresh.
                    rooms.put("refresh_type", refreshType);
                    result = rooms;
                    break;
                }
                case 20018: {
                    HashMap<Object, Object> params = request.getParams();
                    // theme_id is kept boxed and later unboxed with intValue, so a missing key
                    // throws there. It is passed last, after the paging values.
                    Integer themeId = (Integer) params.get("theme_id");
                    int startindex = (Integer) params.get("startindex");
                    int recordnum = (Integer) params.get("recordnum");
                    result = ServerApi.getInstance().getThemeRooms(startindex, recordnum, themeId.intValue());
                    break;
                }
                // Pin check. The code is read from yz, and account is passed first.
                case 20019: {
                    String mobile = (String) request.getParams().get("mobile");
                    String account = (String) request.getParams().get("account");
                    String code = (String) request.getParams().get("yz");
                    String promoCode = (String) request.getParams().get("promo_code");
                    result = ServerApi.getInstance().checkPin(account, mobile, code, promoCode, context);
                    break;
                }
                case 20020: {
                    HashMap<Object, Object> params = request.getParams();
                    int startindex = (Integer) params.get("startindex");
                    int recordnum = (Integer) params.get("recordnum");
                    int type = (Integer) params.get("type");
                    String refreshType = request.getParams().containsKey("refresh_type") ? (String) request.getParams().get("refresh_type") : "";
                    // getArmyRank takes recordnum before startindex, the reverse of most paging
                    // calls here.
                    HashMap<Object, Object> rooms = ServerApi.getInstance().getArmyRank(type, recordnum, startindex);
                    // refresh_type is copied into the reply, overwriting any value the server set.
                    rooms.put("refresh_type", refreshType);
                    result = rooms;
                    break;
                }
                case 20021: {
                    // String.valueOf accepts any stored type, so Integer 42 becomes "42". A
                    // missing key becomes the text "null" instead of failing.
                    String armyGroupId = String.valueOf(request.getParams().get("armyGroupId"));
                    result = ServerApi.getInstance().getArmyContributionTop(armyGroupId);
                    break;
                }
                case 20023: {
                    // Same conversion as 20021, sent to the String overload of
                    // getArmyContribution. Cases 200025 and 200030 use other overloads.
                    String armyGroupId = String.valueOf(request.getParams().get("armyGroupId"));
                    result = ServerApi.getInstance().getArmyContribution(armyGroupId);
                    break;
                }
                // No request parameters feed this call.
                case 20024:
                    request.getParams();
                    result = ServerApi.getInstance().getArmyPosters();
                    break;
                case 20025: {
                    // Chat gift information for one user. Case 200027 calls a four-argument form.
                    int fuid = (Integer) request.getParams().get("fuid");
                    result = ServerApi.getInstance().getChatGiftInfo(fuid);
                    break;
                }
                // Chat gift send. Unlike 20006, giftcount is required here, and category is the
                // only optional value.
                case 20026: {
                    HashMap<Object, Object> params = request.getParams();
                    String category = null;
                    if (params.containsKey("category")) {
                        category = (String) params.get("category");
                    }
                    int fuid = (Integer) params.get("fuid");
                    int giftid = (Integer) params.get("giftid");
                    int giftTplId = (Integer) params.get("gifttpl_id");
                    int giftcount = (Integer) params.get("giftcount");
                    result = ServerApi.getInstance().sendChatGift(fuid, giftid, giftTplId, giftcount, category);
                    break;
                }
                // Closeness list, paged by the keys start and count, with a String type.
                case 20028: {
                    HashMap<Object, Object> params = request.getParams();
                    int uid = (Integer) params.get("uid");
                    int start = (Integer) params.get("start");
                    int count = (Integer) params.get("count");
                    String type = (String) params.get("type");
                    result = ServerApi.getInstance().getClosenessList(uid, start, count, type);
                    break;
                }
                // No request parameters feed this call.
                case 20029:
                    request.getParams();
                    result = ServerApi.getInstance().getAffinityRules();
                    break;
                // Affinity between uid and targetUid; both are required.
                case 20030: {
                    HashMap<Object, Object> params = request.getParams();
                    int uid = (Integer) params.get("uid");
                    int targetUid = (Integer) params.get("targetUid");
                    result = ServerApi.getInstance().getAffinity(uid, targetUid);
                    break;
                }
                case 20031: {
                    // The parameter named by "field" holds the new value
                    String field = (String) request.getParams().get("field");
                    // HashMap.get accepts a null key, so a missing field looks up the null key and
                    // normally gives null instead of throwing.
                    String value = (String) request.getParams().get(field);
                    result = ServerApi.getInstance().updateProfileForUser(field, value, context);
                    break;
                }
                // Prop detail. The context is passed before adminPropId.
                case 20111: {
                    int adminPropId = (Integer) request.getParams().get("adminPropId");
                    result = ServerApi.getInstance().getPropDetail(context, adminPropId);
                    break;
                }
                case 20112:
                    result = ServerApi.getInstance().getMyPretty(context);
                    break;
                // Cases 20113 and 20114 act on one adminPropId, and 20115 calls the useMyPretty
                // overload that takes only a context.
                case 20113: {
                    int adminPropId = (Integer) request.getParams().get("adminPropId");
                    result = ServerApi.getInstance().useMyPretty(context, adminPropId);
                    break;
                }
                case 20114: {
                    int adminPropId = (Integer) request.getParams().get("adminPropId");
                    result = ServerApi.getInstance().cancelMyPretty(context, adminPropId);
                    break;
                }
                case 20115:
                    result = ServerApi.getInstance().useMyPretty(context);
                    break;
                // Props for one uid, with the context passed first.
                case 20116: {
                    int uid = (Integer) request.getParams().get("uid");
                    result = ServerApi.getInstance().getUserProps(context, uid);
                    break;
                }
                // Song list for a room, paged by startindex and recordnum.
                case 30000: {
                    int roomid = (Integer) request.getParams().get("roomid");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getSongList(roomid, startindex, recordnum, context);
                    break;
                }
                // Requested songs for a room, paged by startindex and recordnum.
                case 30001: {
                    int roomid = (Integer) request.getParams().get("roomid");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    result = ServerApi.getInstance().getPointedSongs(roomid, startindex, recordnum, context);
                    break;
                }
                // Song request. pointName defaults to an empty string and songId to -1 when
                // absent. roomid, uid and nickname are read without defaults.
                case 30002: {
                    int roomid = (Integer) request.getParams().get("roomid");
                    int uid = (Integer) request.getParams().get("uid");
                    String nickname = (String) request.getParams().get("nickname");
                    String pointName = request.getParams().containsKey("pointName") ? (String) request.getParams().get("pointName") : "";
                    int songId = request.getParams().containsKey("songId") ? (Integer) request.getParams().get("songId") : -1;
                    result = ServerApi.getInstance().userPointSong(roomid, uid, nickname, pointName, songId, context);
                    break;
                }
                // Two-argument form of tencentRecharge; case 100134 adds openid.
                case 100132: {
                    int type = (Integer) request.getParams().get("type");
                    int productId = (Integer) request.getParams().get("product_id");
                    result = ServerApi.getInstance().tencentRecharge(type, productId, context);
                    break;
                }
                // Every value here is required. Note the key Isqquser with its capital I, and that
                // the Strings and ints are passed in a different interleaved order from the read
                // order.
                case 100133: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int retcode = (Integer) request.getParams().get("retcode");
                    String orderid = (String) request.getParams().get("orderid");
                    String sessionId = (String) request.getParams().get("sessionId");
                    String sessionType = (String) request.getParams().get("sessionType");
                    String openid = (String) request.getParams().get("openid");
                    String openkey = (String) request.getParams().get("openkey");
                    String pf = (String) request.getParams().get("pf");
                    String pfkey = (String) request.getParams().get("pfkey");
                    String paytoken = (String) request.getParams().get("paytoken");
                    int flag = (Integer) request.getParams().get("flag");
                    int amt = (Integer) request.getParams().get("amt");
                    int isQqUser = (Integer) request.getParams().get("Isqquser");
                    int productId = (Integer) request.getParams().get("product_id");
                    result = ServerApi.getInstance().tencentDeduct(fuid, orderid, retcode, sessionId, flag, sessionType, openid, openkey, pf, pfkey, paytoken, amt, productId, isQqUser, context);
                    break;
                }
                // Same recharge as 100132, with openid added as a String argument.
                case 100134: {
                    int type = (Integer) request.getParams().get("type");
                    int productId = (Integer) request.getParams().get("product_id");
                    String openid = (String) request.getParams().get("openid");
                    result = ServerApi.getInstance().tencentRecharge(type, productId, openid, context);
                    break;
                }
                // Uses the overload of getArmyContribution that takes an int and a context.
                case 200025: {
                    int uid = (Integer) request.getParams().get("uid");
                    request.getParams();
                    result = ServerApi.getInstance().getArmyContribution(uid, context);
                    break;
                }
                // No request parameters feed this call.
                case 200026:
                    request.getParams();
                    result = ServerApi.getInstance().getGameSettings();
                    break;
                // This case uses the camelCase keys roomId and gameId, and passes uid, gameId,
                // roomId and reqType in that order.
                case 200027: {
                    HashMap<Object, Object> params = request.getParams();
                    int roomId = (Integer) params.get("roomId");
                    int gameId = (Integer) params.get("gameId");
                    int uid = (Integer) params.get("uid");
                    String reqType = (String) params.get("reqType");
                    result = ServerApi.getInstance().getChatGiftInfo(uid, gameId, roomId, reqType);
                    break;
                }
                // Countdown for one roomid.
                case 200028: {
                    int roomid = (Integer) request.getParams().get("roomid");
                    result = ServerApi.getInstance().getRedPacketCountdown(roomid);
                    break;
                }
                // Member information for one uid.
                case 200029: {
                    int uid = (Integer) request.getParams().get("uid");
                    result = ServerApi.getInstance().getArmyMemberInfo(uid);
                    break;
                }
                // armyGroupId must be an Integer here, unlike the String conversion in 20021 and
                // 20023.
                case 200030: {
                    HashMap<Object, Object> params = request.getParams();
                    int armyGroupId = (Integer) params.get("armyGroupId");
                    int startindex = (Integer) params.get("startindex");
                    int recordnum = (Integer) params.get("recordnum");
                    result = ServerApi.getInstance().getArmyContribution(armyGroupId, startindex, recordnum);
                    break;
                }
                // No request parameters feed this call.
                case 200035:
                    request.getParams();
                    result = ServerApi.getInstance().getShowSelfMsg();
                    break;
                case 200036: {
                    // roomid defaults to 0 only when its key is absent.
                    int roomid = request.getParams().containsKey("roomid") ? (Integer) request.getParams().get("roomid") : 0;
                    result = ServerApi.getInstance().getRoomMembers(roomid);
                    break;
                }
                // Paging comes from the camelCase keys startIndex and recordNum, and type is
                // passed last.
                case 200037: {
                    int type = (Integer) request.getParams().get("type");
                    int fuid = (Integer) request.getParams().get("fuid");
                    int startIndex = (Integer) request.getParams().get("startIndex");
                    int recordNum = (Integer) request.getParams().get("recordNum");
                    result = ServerApi.getInstance().getMessageInfo(startIndex, recordNum, fuid, type, context);
                    break;
                }
                // Sets push handling for fuid. push, fuid and type are all required.
                case 200038: {
                    int push = (Integer) request.getParams().get("push");
                    int fuid = (Integer) request.getParams().get("fuid");
                    int type = (Integer) request.getParams().get("type");
                    result = ServerApi.getInstance().setMessage(push, fuid, type, context);
                    break;
                }
                // Global push setting, read from the key push_switch.
                case 200039: {
                    int pushSwitch = (Integer) request.getParams().get("push_switch");
                    result = ServerApi.getInstance().setMessageAll(pushSwitch, context);
                    break;
                }
                // Song search by a String key.
                case 200040: {
                    String key = (String) request.getParams().get("key");
                    result = ServerApi.getInstance().searchSong(key);
                    break;
                }
                // songId is a String here, unlike the Integer songId read in 30002.
                case 200041: {
                    String songId = (String) request.getParams().get("songId");
                    result = ServerApi.getInstance().getSongInfo(songId);
                    break;
                }
                // One-argument buyProp overload, compared with the full form in 10085.
                case 200042: {
                    int adminPid = (Integer) request.getParams().get("admin_pid");
                    result = ServerApi.getInstance().buyProp(adminPid, context);
                    break;
                }
                // Exchange for the product named by product_id.
                case 200043: {
                    int productId = (Integer) request.getParams().get("product_id");
                    result = ServerApi.getInstance().goldExchangeVip(productId, context);
                    break;
                }
                // Recommended room lookup by a showid String.
                case 200044: {
                    String showid = (String) request.getParams().get("showid");
                    result = ServerApi.getInstance().getAnchorRecommendRoom(showid);
                    break;
                }
                case 200045: {
                    HashMap<Object, Object> params = request.getParams();
                    String showid = (String) params.get("showid");
                    // recommend must be a JSONObject instance and is passed on as is.
                    JSONObject recommend = (JSONObject) params.get("recommend");
                    result = ServerApi.getInstance().setAnchorRecommendRoom(showid, recommend);
                    break;
                }
                case 200046: {
                    // uid is kept boxed and unboxed with intValue, so a missing uid throws at that
                    // call.
                    Integer uid = (Integer) request.getParams().get("uid");
                    result = ServerApi.getInstance().getTrueLoveGroupList(uid.intValue());
                    break;
                }
                case 200047: {
                    // The keys mix camelCase startIndex with lowercase recordnum. All three are
                    // unboxed with intValue and are required.
                    HashMap<Object, Object> params = request.getParams();
                    Integer uid = (Integer) params.get("uid");
                    Integer startIndex = (Integer) params.get("startIndex");
                    Integer recordnum = (Integer) params.get("recordnum");
                    result = ServerApi.getInstance().getTrueLoveGroupMemberList(uid.intValue(), startIndex.intValue(), recordnum.intValue());
                    break;
                }
                case 200048: {
                    // Join request. uid, roomid and costMoney are all required.
                    HashMap<Object, Object> params = request.getParams();
                    Integer uid = (Integer) params.get("uid");
                    Integer roomid = (Integer) params.get("roomid");
                    Integer costMoney = (Integer) params.get("costMoney");
                    result = ServerApi.getInstance().joinTrueLoveGroup(uid.intValue(), roomid.intValue(), costMoney.intValue());
                    break;
                }
                case 200049: {
                    // uid is required and unboxed with intValue.
                    Integer uid = (Integer) request.getParams().get("uid");
                    result = ServerApi.getInstance().getGroupAndMemberCount(uid.intValue());
                    break;
                }
                case 200050: {
                    int uid = (Integer) request.getParams().get("uid");
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    // Sent directly and then returned, which has the same effect as the shared
                    // send after the switch.
                    sendResult(request, ServerApi.getInstance().getMyReplays(uid, startindex, recordnum, context), 0);
                    return;
                }
                // Default group setting. uid and isDefault are both required.
                case 200052: {
                    int uid = (Integer) request.getParams().get("uid");
                    int isDefault = (Integer) request.getParams().get("isDefault");
                    result = ServerApi.getInstance().setDefaultFansGroup(uid, isDefault);
                    break;
                }
                case 200053: {
                    String name = (String) request.getParams().get("name");
                    HashMap<Object, Object> nameResult = ServerApi.getInstance().setTrueLoveGroupName(name);
                    // The requested name is copied into the reply under name, overwriting any
                    // server value.
                    nameResult.put("name", name);
                    result = nameResult;
                    break;
                }
                case 200054: {
                    // uid is required and unboxed with intValue.
                    Integer uid = (Integer) request.getParams().get("uid");
                    result = ServerApi.getInstance().getTrueLoveGroupInfo(uid.intValue());
                    break;
                }
                case 200055: {
                    // Same pattern as 200054, for the caller's own group.
                    Integer uid = (Integer) request.getParams().get("uid");
                    result = ServerApi.getInstance().getOwnTrueLoveGroupInfo(uid.intValue());
                    break;
                }
                case 200056: {
                    HashMap<Object, Object> params = request.getParams();
                    Integer uid = (Integer) params.get("uid");
                    Integer defaultRoomId = 0;
                    // roomId defaults to 0 only when its key is absent. A key present with a null
                    // value maps to null, and intValue then throws.
                    Integer roomId = params.containsKey("roomId") ? (Integer) params.get("roomId") : defaultRoomId;
                    String saleKey = (String) params.get("saleKey");
                    result = ServerApi.getInstance().getRechargeDialogState(uid.intValue(), roomId.intValue(), saleKey);
                    break;
                }
                // fee must be a Double and is passed before channelId.
                case 200057: {
                    int fuid = (Integer) request.getParams().get("fuid");
                    int type = (Integer) request.getParams().get("type");
                    int productId = (Integer) request.getParams().get("productId");
                    int channelId = (Integer) request.getParams().get("channelId");
                    double fee = (Double) request.getParams().get("fee");
                    HashMap<Object, Object> orderResult = ServerApi.getInstance().rechargeWithChannel(fuid, type, productId, fee, channelId, context);
                    // type is copied into the reply, overwriting any value the server returned
                    // under type.
                    orderResult.put("type", type);
                    result = orderResult;
                    break;
                }
                case 200058: {
                    // getUserMoney runs before type is read, so a missing type throws only after
                    // the server call has been made. The receiver then gets the error map instead
                    // of the money data.
                    HashMap<Object, Object> gifts = ServerApi.getInstance().getUserMoney(context);
                    gifts.put("type", ((Integer) request.getParams().get("type")).intValue());
                    result = gifts;
                    break;
                }
                case 200066: {
                    int roomid = request.getParams().containsKey("roomid") ? (Integer) request.getParams().get("roomid") : 0;
                    // state must be a Boolean; roomid defaults to 0 when absent.
                    boolean state = (Boolean) request.getParams().get("state");
                    result = ServerApi.getInstance().setPushState(roomid, state);
                    break;
                }
                case 200067: {
                    int roomid = (Integer) request.getParams().get("roomid");
                    // the room fragment's posters (take_turn_time, posters) come with the room's members
                    result = ServerApi.getInstance().getRoomMemberWithBanner(roomid);
                    break;
                }
                case 200074: {
                    // All inputs are optional through null tests: uid 0, imagePath null, newHandle
                    // false, messageInfo null. When messageInfo is present it must be a RoomInfo.
                    int uid = request.getParams().get("uid") != null ? (Integer) request.getParams().get("uid") : 0;
                    String imgPath = request.getParams().get("imagePath") != null ? (String) request.getParams().get("imagePath") : null;
                    boolean newHandle = request.getParams().get("newHandle") != null ? (Boolean) request.getParams().get("newHandle") : false;
                    RoomInfo messageInfo = null;
                    if (request.getParams().get("messageInfo") != null) {
                        messageInfo = (RoomInfo) request.getParams().get("messageInfo");
                    }
                    result = ServerApi.getInstance().uploadPhoto(uid, imgPath, context, messageInfo, newHandle);
                    break;
                }
                case 200075: {
                    // videoPath defaults to null, compressed to false and messageInfo to null.
                    String videoPath = request.getParams().get("videoPath") != null ? (String) request.getParams().get("videoPath") : null;
                    boolean compressed = request.getParams().get("compressed") != null ? (Boolean) request.getParams().get("compressed") : false;
                    RoomInfo messageInfo = null;
                    if (request.getParams().get("messageInfo") != null) {
                        messageInfo = (RoomInfo) request.getParams().get("messageInfo");
                    }
                    result = ServerApi.getInstance().uploadVideo(videoPath, compressed, context, messageInfo);
                    break;
                }
                case -1001: {
                    // Reads the appver String and posts it through HttpHelper.postForm to a fixed
                    // address, bypassing ServerApi. The same value is also written to the log.
                    String payJson = (String) request.getParams().get("appver");
                    LogUtils.logInfo("liveapp", "payjsonStr=========" + payJson);
                    result = HttpHelper.postForm("http://aaa.com", payJson);
                    break;
                }
                // Account login through loginWithAccount2. Case 10000 reads the same two keys and
                // calls loginWithAccount.
                case 1000: {
                    String account = (String) request.getParams().get("account");
                    String password = (String) request.getParams().get("password");
                    result = ServerApi.getInstance().loginWithAccount2(account, password, context);
                    break;
                }
                case 10000: {
                    String account = (String) request.getParams().get("account");
                    String password = (String) request.getParams().get("password");
                    result = ServerApi.getInstance().loginWithAccount(account, password, context);
                    break;
                }
                case 10133: {
                    int action = (Integer) request.getParams().get("action");
                    // Sent directly and then returned, which has the same effect as the shared
                    // send after the switch.
                    sendResult(request, ServerApi.getInstance().getInteractShall(action), 0);
                    return;
                }
                // Sends a phone code. mobile is passed first, then type.
                case 10150: {
                    int type = (Integer) request.getParams().get("type");
                    String mobile = (String) request.getParams().get("mobile");
                    result = ServerApi.getInstance().sendPhoneCode(mobile, type, context);
                    break;
                }
                // Viewer list. recordnum is passed before startindex, and terminal is required.
                case 20108: {
                    int startindex = (Integer) request.getParams().get("startindex");
                    int recordnum = (Integer) request.getParams().get("recordnum");
                    int type = (Integer) request.getParams().get("type");
                    int roomid = (Integer) request.getParams().get("roomid");
                    int terminal = (Integer) request.getParams().get("terminal");
                    result = ServerApi.getInstance().getViewerList(type, roomid, terminal, recordnum, startindex);
                    break;
                }
                // Self messages for a type.
                case 21000: {
                    int type = (Integer) request.getParams().get("type");
                    result = ServerApi.getInstance().getShowSelfMessage(type);
                    break;
                }
                // Four-int overload of sendShowGift. gids is read as an Integer here, and uid is
                // passed last.
                case 200006: {
                    HashMap<Object, Object> params = request.getParams();
                    int roomid = (Integer) params.get("roomid");
                    int fuid = (Integer) params.get("fuid");
                    int gids = (Integer) params.get("gids");
                    int uid = (Integer) params.get("uid");
                    result = ServerApi.getInstance().sendShowGift(roomid, fuid, gids, uid);
                    break;
                }
                case 200080: {
                    // roomId defaults to 0 when it is missing or null; disable is required.
                    int roomId = (Integer) (request.getParams().get("roomId") == null ? Integer.valueOf(0) : request.getParams().get("roomId"));
                    int disable = (Integer) request.getParams().get("disable");
                    result = ServerApi.getInstance().setGiftTrackState(roomId, disable, context);
                    break;
                }
                case 200091: {
                    HashMap<Object, Object> params = request.getParams();
                    int startindex = (Integer) params.get("startindex");
                    int recordnum = (Integer) params.get("recordnum");
                    // tag_id stays boxed and is passed as is, so a missing key reaches
                    // getRoomTagList as null.
                    Integer tagId = (Integer) params.get("tag_id");
                    String refreshType = request.getParams().containsKey("refresh_type") ? (String) request.getParams().get("refresh_type") : "";
                    HashMap<Object, Object> rooms = ServerApi.getInstance().getRoomTagList(tagId, startindex, recordnum);
                    // refresh_type is copied into the reply, as in 1002 and 20017.
                    rooms.put("refresh_type", refreshType);
                    result = rooms;
                    break;
                }
                default:
                    // Unrecognised codes return without sending anything. The handler gets no
                    // message, and sendResult never deregisters the request.
                    return;
            }
            // Shared delivery for every case that breaks out of the switch.
            sendResult(request, result, 0);
        } catch (Exception e) {
            // Fallback reply for any Exception above, including missing or mistyped parameters as
            // well as network failures. Receivers see status -1000 with the network_cannot_use
            // text.
            HashMap<Object, Object> resultMap = new HashMap<>();
            resultMap.put(NetConfig.StatusCodeKey, -1000);
            // The message text is resolved from the stored application context at the time of
            // failure.
            resultMap.put(NetConfig.MessageKey, context.getString(R.string.network_cannot_use));
            // This call sits outside the try, so an exception raised here propagates out of run.
            sendResult(request, resultMap, 0);
            // The stack trace is printed after the error reply has been posted.
            e.printStackTrace();
        }
    }
}
