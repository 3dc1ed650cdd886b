/*
 * Holds the app's shared network constants: the keys and codes used to read response maps, the
 * path strings for each server call, and the lazily resolved channel id. Older paths name .php
 * scripts and newer ones are v2 routes, and those containing %d or %s are String.format templates
 * that callers fill in. Callers such as PrettySignActivity read statuscode and message from reply
 * maps through StatusCodeKey and MessageKey and compare the code to 0. getChannelId caches its
 * result in the static ChannelId, so after the first call the decoding step is skipped.
 */
package com.alsania.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alsania.domain.UserConfig;
import com.alsania.utils.AppLog;
import com.alsania.utils.Utils;

public class NetConfig {
    /**
     * These error codes are mutable statics, and no method in this class reads them.
     */
    public static int ErrorCodeMinus10001 = -10001;
    public static int ErrorCodeMinus100 = -100;
    /**
     * The two keys under which reply maps carry the server's text and numeric status.
     */
    public static String MessageKey = "message";
    public static String StatusCodeKey = "statuscode";
    // The same keys and the success code under the names other callers use.
    public static String KEY_MESSAGE = MessageKey;
    public static String KEY_STATUS_MESSAGE = MessageKey;
    public static String MESSAGE_KEY = MessageKey;
    public static String KEY_STATUS_CODE = StatusCodeKey;
    public static String STATUS_CODE_KEY = StatusCodeKey;
    /**
     * Both are compile-time constants equal to 0, the code that refresh methods test with
     * statuscode == 0. Because they are final, they are inlined into the classes that use them.
     */
    public static final int SUCCESS_CODE = 0;
    public static final int ResultStatusCodeForSuccess = 0;
    public static String RoomSettingPath = "v2/rooms/setting";
    /**
     * %d placeholders need an integral argument in String.format; any other type throws
     * IllegalFormatConversionException.
     */
    public static String CancelAttackPath = "v2/pk/cancelAttack/%d";
    /**
     * Never assigned here, so it holds the int default of 0.
     */
    public static int DefaultCode;
    /**
     * The ten decimal digits held as a single string.
     */
    public static String DigitCharset = "1234567890";
    /**
     * Endpoints named after server-side .php scripts, given without host or leading slash.
     */
    public static String UpdateLiveStatusPath = "serv_update_livestatus.php";
    public static String RecommendGamePath = "serv_recommend_game.php";
    public static String UpdateRelationPath = "serv_dp_update_relation.php";
    public static String PpCallUserListPath = "serv_ppcall_userlist.php";
    public static String PpCallUserSetupPath = "serv_ppcall_usersetup.php";
    public static String PpCallUserDetailPath = "serv_ppcall_userdetail.php";
    public static String CheckPpCallPath = "serv_check_ppcall.php";
    public static String PpCallPath = "serv_ppcall.php";
    public static String DealSysMessagePath = "serv_deal_sysmessage.php";
    public static String InteractPath = "serv_interact.php";
    public static String UserLevelPath = "serv_getuserlevel.php";
    public static String UserMedalsPath = "serv_getusermedals.php";
    public static String DeleteUserCommentPath = "serv_delete_usercomment.php";

    public static String UserCommentListsPath = "serv_user_comment_lists.php";
    public static String UserAttentionPath = "serv_user_attention.php";

    public static String BlacklistPath = "serv_getblacklist.php";
    public static String ManageBlacklistPath = "serv_manageblacklist.php";

    public static String HallActCommentPath = "serv_gethallactcomment.php";
    public static String CommentHallPath = "serv_commenthall.php";

    public static String CommentAlbumPath = "serv_commentalbum.php";
    public static String AlbumCommentPath = "serv_getalbumcomment.php";

    public static String ActivatePath = "serv_activate.php";

    /**
     * The v2 entries are route paths with no extension or trailing slash.
     */
    public static String VersionInfoPath = "v2/homepage/versionInfo";

    public static String HallTaskExtPath = "serv_gethalltaskext.php";
    public static String SysSetupPath = "serv_syssetup.php";

    public static String UpdateActIntroPath = "serv_updateactintro.php";
    public static String ActVotersPath = "serv_getactvoters.php";
    public static String UserGiftsByRankPath = "serv_getusergiftsbyrank.php";
    public static String ApplyActPath = "serv_applyact.php";
    public static String ActDetailPath = "serv_getactdetail.php";
    public static String RankDefPath = "v2/homepage/ranks/rankDef";

    public static String OrderPath = "serv_order.php";

    public static String SysProductsPath = "serv_getsysproducts.php";

    /**
     * Several fields here hold the same string as another field, e.g. InteractLegacyPath and
     * InteractPath, or GetCodeLegacyPath and GetCodePath. Each is a separate mutable field, so
     * changing one does not change its twin.
     */
    public static String UpdateFriendshipLegacyPath = "serv_updatefriendship.php";
    public static String InteractLegacyPath = "serv_interact.php";
    public static String FriendListPath = "serv_getfriends.php";

    public static String UserGiftsPath = "serv_getusergifts.php";
    public static String GiveGiftsPath = "serv_givegifts.php";
    public static String SysGiftsPath = "serv_getsysgifts.php";

    public static String UploadPhotoPath = "serv_uploadphoto.php";

    public static String AlbumPath = "serv_getalbum.php";

    public static String ProfilePath = "serv_getprofile.php";
    public static String ProfileInfoPath = "serv_getprofile_info.php";
    public static String UpdateProfilePath = "serv_updateprofile.php";
    public static String LogoutPath = "serv_logout.php";
    public static String LoginMobilePath = "serv_loginmobile.php";

    public static String RegMobilePath = "serv_reg_mobile.php";

    public static String GetCodeLegacyPath = "serv_getcode.php";

    public static String EditPasswordPath = "serv_edit_password.php";
    public static String RapidLoginPath = "serv_rapidlogin.php";
    public static String LoginPath = "serv_login.php";
    public static String RegVisitorPath = "serv_reg_visitor.php";

    /**
     * Null until getChannelId resolves it. After that it holds the cached id for the rest of the
     * process unless something reassigns it.
     */
    public static String ChannelId = null;
    public static String WeixinChannelPath = "v2/pay/weixin/app/channel";
    public static String AlipayChannelPath = "v2/pay/alipay/app/channel";

    public static String PostersPath = "v2/yrooms/posters";

    public static String ActivitiesPath = "serv_getactivities.php";

    public static String CommentActPath = "serv_commentact.php";
    public static String ActCommentPath = "serv_getactcomment.php";

    public static String ActUserInfoPath = "serv_getactuserinfo.php";

    public static String LoginRenrenPath = "serv_loginrenren.php";
    public static String LoginDypnsPath = "serv_logindypns.php";
    public static String LoginCmpPath = "serv_logincmp.php";
    public static String LoginWeixinPath = "serv_loginweixin.php";
    public static String LoginQqPath = "serv_loginqq.php";
    public static String LoginWeiboPath = "serv_loginweibo.php";

    public static String CheckCodePath = "serv_check_code.php";
    public static String VerifyAccountPath = "serv_verifyaccount.php";
    public static String GetSysNotifPath = "serv_getnotifsys.php";
    public static String RankDetailPath = "serv_getrankdetail.php";


    public static String GetInteractUsersPath = "serv_getinteractusers.php";
    public static String RankInfoPath = "v2/homepage/ranks/rankInfo";
    public static String GetNotifPath = "serv_getnotif.php";

    public static String DeleteSmsSendPath = "v2/users/delete/smsVerify/send";
    public static String GetCodePath = "serv_getcode.php";
    /**
     * Format these with the user id; for example, String.format(BindMobilePath, 42) gives
     * "v2/users/mobile/42/bind".
     */
    public static String UnbindMobilePath = "v2/users/mobile/%d/unbind";
    public static String BindMobilePath = "v2/users/mobile/%d/bind";
    public static String SearchUserPath = "serv_searchuser.php";
    public static String NearbyPath = "serv_getnearby.php";
    public static String ProfileAchievePath = "serv_getprofile_achieve.php";
    public static String FansContributionPath = "serv_getfans_contribution.php";

    public static String UploadMsgVideoPath = "v2/image/uploadMsgVideo";
    public static String UploadMsgPicPath = "v2/image/uploadMsgPic/%d";
    public static String AttackCancelPath = "v2/yrooms/attack/%d/cancel";
    public static String AttackPath = "v2/yrooms/attack/%d";
    public static String SearchRoomPath = "v2/homepage/searchroom";
    public static String SalesBuyPath = "v2/yrooms/sales/buy";
    /**
     * These begin with a slash and end in an androidV query value filled by %s. GuardRoomPath
     * needs an int anchor id first and then the string, in that order.
     */
    public static String SeatRoomMallPath = "/seat/roomMall?androidV=%s";
    public static String GuardRoomPath = "/guard/guardRoom?anchorId=%d&androidV=%s";
    public static String GuardMyConfigPath = "/guard/myConfig?uid=%d&androidV=%s";
    public static String GuardMyConfigDefaultPath = "/guard/myConfig?uid=0&androidV=%s";
    public static String MedalOthersPath = "/medal/others?uid=%d&androidV=%s";
    public static String MedalSelfPath = "/medal/self?androidV=%s";
    public static String SeatOthersPath = "/seat/others?uid=%d&androidV=%s";
    public static String SeatSelfPath = "/seat/self?androidV=%s";
    public static String UserPropsPath = "v2/users/%d/userProps";
    public static String CurrentClothesPath = "v2/users/clothes/current";
    public static String AchievementPath = "v2/users/%d/achievement";
    /**
     * These use %s, so the segment is inserted as text rather than formatted as a number.
     */
    public static String DeleteAccountPath = "v2/users/delete/%s/delete";
    public static String DeleteUserWealthPath = "v2/users/delete/%s/userWealth";
    public static String DeleteSmsVerifyPath = "v2/users/delete/smsVerify/send";
    public static String PrivateMessageBlockPath = "v2/users/privateMessage/%d/block";
    public static String PrivateMessageStatusPath = "v2/users/privateMessage/%d/status";
    public static String CouponsPath = "v2/users/%d/coupons";

    /**
     * PROP_DETAIL_URL_FORMAT below also builds on the v2/prettyno route and takes the admin prop
     * id through %d.
     */
    public static String PrettyNoPath = "v2/prettyno";
    public static String BuyPrettyNoPath = "v2/prettyno/buyprettyno";
    public static String MyPrettyNoPath = "v2/prettyno/my";

    public static String UsePrettyNoPath = "v2/prettyno/useno";
    public static String CancelPrettyNoPath = "v2/prettyno/cancelno";
    public static String MyPrettyNoIndPath = "v2/prettyno/my/ind";
    /** Renews a held pretty number by its admin prop id (ServerApi.getPropDetail, request 20111). */
    public static String PROP_DETAIL_URL_FORMAT = "v2/prettyno/renew/%d";

    /**
     * Another mutable error code that nothing in this class reads.
     */
    public static int ErrorCodeMinus1122 = -1122;

    public static String UpdatePushSwitchPath = "serv_update_pushswitch.php";
    public static String UpdateWardSwitchPath = "serv_update_wardswitch.php";

    public static String UpdateFriendshipPath = "serv_updatefriendship.php";
    public static String FriendsPath = "serv_getfriends.php";
    public static String SmsPayProductsPath = "serv_smspay_products.php";
    public static String RechargeListPath = "serv_getandroid_rechargelist.php";
    public static String GiftPackagesPath = "serv_get_giftpackages.php";

    /**
     * These hold the same strings as AlipayChannelPath and WeixinChannelPath above.
     */
    public static String AlipayAppChannelPath ="v2/pay/alipay/app/channel";
    public static String WeixinAppChannelPath ="v2/pay/weixin/app/channel";
    public static String AndroidRechargePath = "serv_android_recharge.php";
    public static String RechargeResultPath = "serv_get_androidrecharge_result.php";

    public static String PayOrderPath = "v2/pay/order";
    //VIP

    //开通VIP
    public static String BuyVipPath ="serv_buy_vip.php";
    /**
     * This v2 route and the .php BuyVipPath next to it are separate strings, so each caller
     * reaches a different endpoint.
     */
    public static String MallBuyVipPath="v2/mall/buyvip";
    public static String VipDetailPath ="serv_getvipdetail.php";
    public static String VipExchangeGoldPath ="serv_vip_exchange_gold.php";
    public static String ProfilePropPath = "serv_getprofile_prop.php";
    public static String AchievementProfilePath = "serv_get_achievement_profile.php";
	
	public static String PropsPath = "serv_getprops.php";
	public static String ApplyPropPath= "serv_applyprop.php";
    public static String BuyPropPath = "serv_buyprop.php";
    public static String MallBuyVehiclePath = "v2/mall/buyvehicle";
    public static String PropDetailPath = "serv_getprop_detail.php";

    public static String CompleteTaskPath = "serv_completetask.php";

    public static String LetterUsersPath = "serv_getletterusers.php";
    public static String FamilyPostersPath = "serv_getfamilyposters.php";
    public static String JoinFamilyPath = "serv_joinfamily.php";
    public static String EditFamilyPath = "serv_editfamily.php";

    public static String FamilyInfoPath = "serv_getfamilyinfo.php";
    public static String FamilyMembersPath = "serv_getfamilymembers.php";
    public static String ManageFamilyMembersPath = "serv_managefamilymembers.php";
    public static String ReportUploadMediaStatusPath = "serv_report_uploadmedia_status.php";
    public static String FamilyBoardPath = "serv_getfamilyboard.php";

    public static String SearchFamilyPath = "serv_searchfamily.php";
    public static String CheckMyFamilyPath = "serv_checkmyfamily.php";
    public static String FamilyApplyInfoPath = "serv_getfamilyapplyinfo.php";
    public static String DeleteFamilyApplyInfoPath = "serv_deletefamilyapplyinfo.php";

    public static String ActCommentListPath = "serv_getactcomment.php";
    public static String ActCommentPostPath = "serv_commentact.php";
    public static String HotPath = "serv_gethot.php";
    public static String UploadChatPath = "serv_upload4chat.php";

    /**
     * The uppercase final segment is part of the route string and is sent exactly as written.
     */
    public static String SaveUserInfoPath = "v2/users/extendibleFunction/SAVE_USER_INFO";

    /**
     * Returns the cached channel id and resolves it on first use. The fallback is "s30202", then
     * the version name with every dot removed, then "999900"; for example, version 3.1.0 gives
     * "s30202310999900". That default is built on every call, even when the cached value is
     * returned, so UserConfig must always supply a non-null version name.
     */
    public static String getChannelId(Context context) {
        String defaultChannelId = "s30202"+ UserConfig.getInstance().getVersionName().replaceAll("[.]","")+"999900";
        // TextUtils.isEmpty treats both null and "" as unresolved, so only a non-empty cached
        // value skips this block.
        if (TextUtils.isEmpty(ChannelId)) {
            String encodeChannelId = Utils.getEncodedChannel(context);
            String tempChanelId = null;
            if (!TextUtils.isEmpty(encodeChannelId)) {
                // Flag 0 is Base64.DEFAULT, and malformed input throws IllegalArgumentException,
                // which this method does not catch. The bytes become a String in the platform
                // default charset.
                tempChanelId = new String(Base64.decode(encodeChannelId, 0));
                ChannelId = tempChanelId;
                AppLog.logDebug("channel", encodeChannelId);
                AppLog.logDebug("channel", tempChanelId);
            }

            // 对渠道号进行校验
            if (!TextUtils.isEmpty(tempChanelId)
                    && !TextUtils.isEmpty(defaultChannelId)
                    && tempChanelId.length() > 6
                    && defaultChannelId.length() > 6
                    && tempChanelId.subSequence(0, tempChanelId.length() - 6).toString()
                    .equals(defaultChannelId.subSequence(0, defaultChannelId.length() - 6).toString())) {
                // The decoded id is kept only when both ids are longer than six characters and
                // match apart from their last six. For example, "s30202310123456" against the
                // default "s30202310999900" reduces to "s30202310" on both sides and passes, while
                // "s30202300123456" fails and the default is used.
                ChannelId = tempChanelId;
            } else {
                // This branch is also reached when no encoded channel exists, because tempChanelId
                // then stays null.
                ChannelId = defaultChannelId;
            }
        }
        // The resolved id is logged on every call, not only on the first.
        AppLog.logDebug("channel", ChannelId);
        return ChannelId;
    }
}
