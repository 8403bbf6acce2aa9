/*
 * A static facade over the customer-service chat layer. Most methods build an Intent and hand it
 * off. UI calls launch KFChatActivity or KFFAQActivity with extras. Login, registration and logout
 * use context.startService on KFMainService with an action string. Every other server request goes
 * to the static KFMainService.sendToServiceHandler and returns nothing. A few calls read state
 * directly: the username from the KFSettingsManager singleton, connection status from
 * XmppWorkgroup and tags from XmppTag. The chat launchers also write the callback, title, count
 * and menu flag onto that shared settings instance, and Logout clears its stored credentials.
 */
package com.zaltetro.lib.interfaces;

import android.content.Context;
import android.content.Intent;

import com.zaltetro.lib.db.KFMessageHelper;
import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.ui.activity.KFChatActivity;
import com.zaltetro.lib.ui.activity.KFFAQActivity;
import com.zaltetro.lib.ui.entity.KFUserTagsEntity;
import com.zaltetro.lib.utils.KFSettingsManager;
import com.zaltetro.lib.xmpp.XmppTag;
import com.zaltetro.lib.xmpp.XmppWorkgroup;

/**
 * APIs
 */
public class KFAPIs {
	
	/**
	 * HOST, Port and the flags below are public, non-final statics, so any caller can reassign
	 * them at runtime. 5222 is the standard XMPP client port, which fits the Xmpp classes this
	 * facade uses.
	 */
	public static String HOST                = "support.example";
	public static int    Port                = 5222;
	public static boolean DEBUG              = false;
	public static boolean IS_ZHUANCHE           = true;
    public static String ZalteTro_SDK_VERSION = "3.4.2";
	
	/**
     * 用户是否曾经登录过
     * @param context 应用程序上下文
     * @return true，已经登录过；false，没有登录过
     */
    public static Boolean hasUserOnceLogined(Context context)
    {
        // The stored username is trimmed before it is measured, so surrounding spaces don't count
        // toward its length.
        String username = KFSettingsManager.getSettingsManager(context).getUsername().trim();
        
        // Only a trimmed name of two or more characters counts as a past login. For example, " a "
        // trims to "a", length 1, and returns false, while "ab" returns true.
        if(username == null || username.length() <= 1)
        {
            return false;
        }
        
        return true;
    }
	
	/**
	 * 返回当前与服务器的连接状态
	 * @return true，连接状态正常；false，连接状态异常
	 */
	public static Boolean isConnected()
	{
		// Needs no Context because it reads connection state held statically by XmppWorkgroup.
		return XmppWorkgroup.isConnected();
	}
	
	/**
	 * 获取用户名
	 * @param context 应用程序上下文
	 * @return 用户名
	 */
	public static String getUsername(Context context)
	{
		// Uses the same trimmed settings value that hasUserOnceLogined measures, so the two always
		// agree on what the stored name is.
		return KFSettingsManager.getSettingsManager(context).getUsername().trim();
	}


    /**
     * 切入聊天
     * @param workgroupname 客服工作组名称
     * @param title 聊天界面标题（显示在Activity标题栏上）
     * @param product 商品介绍(显示在聊天消息上方，设置为空则不显示)
     * @param count 1
     * @param menu 是否显示"人工服务"的按钮,默认是显示的(true)
     * @param robot               是否显示机器人客服(true)
     * @param mustrate            是否强制评价(true)
     * @param t   回调函数
     */
    public static void startChat(final Context context, String workgroupname, String title,
                                 String product, Boolean menu, int count, Boolean robot,Boolean mustrate,KFCallBack t)
    {
        // The extra keys ("workgroup", "title", "product", "menu", "count", "robot", "mustrate")
        // are the contract with KFChatActivity. Renaming one here means the activity no longer
        // finds that value. The Intent carries no FLAG_ACTIVITY_NEW_TASK, so an Activity context
        // is expected rather than an application context.
        Intent chatIntent = new Intent(context, KFChatActivity.class);

        chatIntent.putExtra("workgroup", workgroupname);
        chatIntent.putExtra("title", title);
        chatIntent.putExtra("product", product);
        chatIntent.putExtra("menu", menu);
        chatIntent.putExtra("count", count);
        chatIntent.putExtra("robot", robot);
        chatIntent.putExtra("mustrate", mustrate);

        // The callback is never put into the Intent. It reaches other code only through the shared
        // settings instance written below. Each call overwrites callBack, chatTitle, count and
        // showMenu, so only the most recently started chat's values remain there.
        context.startActivity(chatIntent);

        KFSettingsManager.getSettingsManager(context).callBack = t;
        KFSettingsManager.getSettingsManager(context).chatTitle = title;
        KFSettingsManager.getSettingsManager(context).count = count;
        KFSettingsManager.getSettingsManager(context).showMenu = menu;
    }

    /**
     * 切入聊天
     * @param workgroupname 客服工作组名称
     * @param title 聊天界面标题（显示在Activity标题栏上）
     * @param product 商品介绍(显示在聊天消息上方，设置为空则不显示)
     * @param count 1
     * @param menu 是否显示"人工服务"的按钮,默认是显示的(true)
     * @param robot               是否显示机器人客服(true)
     * @param mustrate            是否强制评价(true)
     * @param kefuavatarurl       客服默认头像
     * @param useravatarurl       用户默认头像
     * @param t   回调函数
     */
    public static void startChat(final Context context, String workgroupname, String title,
                                 String product, Boolean menu, int count,
                                 String kefuavatarurl, String useravatarurl, Boolean robot,Boolean mustrate, KFCallBack t)


    {
        // Identical to the shorter overload except for the two avatar URL extras. Keep the shared
        // keys in step across all three chat launchers.
        Intent chatIntent = new Intent(context, KFChatActivity.class);

        chatIntent.putExtra("workgroup", workgroupname);
        chatIntent.putExtra("title", title);
        chatIntent.putExtra("product", product);
        chatIntent.putExtra("menu", menu);
        chatIntent.putExtra("count", count);
        chatIntent.putExtra("robot", robot);
        chatIntent.putExtra("mustrate", mustrate);

        // These two keys, "kefuavatarurl" and "useravatarurl", are the only extras this overload
        // adds.
        chatIntent.putExtra("kefuavatarurl", kefuavatarurl);
        chatIntent.putExtra("useravatarurl", useravatarurl);

        context.startActivity(chatIntent);

        // Same shared-state writes as the other overloads: they go through the settings singleton,
        // and a later launch replaces them.
        KFSettingsManager.getSettingsManager(context).callBack = t;
        KFSettingsManager.getSettingsManager(context).chatTitle = title;
        KFSettingsManager.getSettingsManager(context).count = count;
        KFSettingsManager.getSettingsManager(context).showMenu = menu;
    }


    /**
     * 切入电商版聊天
     * @param workgroupname 客服工作组名称
     * @param title 聊天界面标题（显示在Activity标题栏上）
     * @param product 商品介绍(显示在聊天消息上方，设置为空则不显示)
     * @param count 1
     * @param menu 是否显示"人工服务"的按钮,默认是显示的(true)
     * @param robot               是否显示机器人客服(true)
     * @param showgoodslayout     是否显示商品信息
     * @param goodsImageUrl       商品图片
     * @param goodsTitleDetail    商品标题、描述
     * @param goodsPrice          商品价格
     * @param goodsCallbackId     商品ID
     * @param mustrate            是否强制评价(true)
     * @param kefuavatarurl       客服默认头像
     * @param useravatarurl       用户默认头像
     * @param t   回调函数
     */
    public static void startECChat(final Context context, String workgroupname,
                                   String title,
                                   String product,
                                   Boolean menu,
                                   int count,
                                   String kefuavatarurl,
                                   String useravatarurl,
                                   Boolean robot,
                                   Boolean showgoodslayout,
                                   String goodsImageUrl,
                                   String goodsTitleDetail,
                                   String goodsPrice,
                                   String goodsCallbackId,
                                   Boolean mustrate,
                                   KFCallBack t)
    {
        // The e-commerce variant sends the same base extras and avatar keys as the richer
        // startChat, plus the goods fields below.
        Intent chatIntent = new Intent(context, KFChatActivity.class);

        chatIntent.putExtra("workgroup", workgroupname);
        chatIntent.putExtra("title", title);
        chatIntent.putExtra("product", product);
        chatIntent.putExtra("menu", menu);
        chatIntent.putExtra("count", count);
        chatIntent.putExtra("robot", robot);
        chatIntent.putExtra("mustrate", mustrate);

        // The extra keys don't match the parameter names; for example, goodsImageUrl is stored as
        // "goodsimageviewurl" and goodsCallbackId as "goodscallbackid". The receiving activity
        // must read these exact lowercase keys.
        chatIntent.putExtra("showgoodslayout", showgoodslayout);
        chatIntent.putExtra("goodsimageviewurl", goodsImageUrl);
        chatIntent.putExtra("goodstitledetail", goodsTitleDetail);
        chatIntent.putExtra("goodsprice", goodsPrice);
        chatIntent.putExtra("goodscallbackid", goodsCallbackId);

        chatIntent.putExtra("kefuavatarurl", kefuavatarurl);
        chatIntent.putExtra("useravatarurl", useravatarurl);

        context.startActivity(chatIntent);

        // The goods values travel only in the Intent; of this call's arguments, only the callback,
        // title, count and menu flag are also kept on the settings singleton.
        KFSettingsManager.getSettingsManager(context).callBack = t;
        KFSettingsManager.getSettingsManager(context).chatTitle = title;
        KFSettingsManager.getSettingsManager(context).count = count;
        KFSettingsManager.getSettingsManager(context).showMenu = menu;

    }

    /**
     * 显示FAQ列表
     * @param context 上下文
     * @param workgroupname 客服工作组名称
     */
    public static void showFAQ(Context context, final String workgroupname)
    {
    	// The FAQ screen receives the workgroup under "workgroupname", while the chat launchers
    	// use "workgroup". Each activity reads its own key.
    	Intent faqIntent = new Intent(context, KFFAQActivity.class);
        faqIntent.putExtra("workgroupname", workgroupname);

        context.startActivity(faqIntent);
    }

    /**
     * 调试模式开关（当前不做任何处理）
     * @param context
     * @param t
     */
    public static void enableDebugMode(final Context context, Boolean t)
    {
    }

    /**
     * 访客用openudid登录服务器
     * @param context 应用程序上下文
     */
    public static void visitorLogin(Context context)
    {
        // Login, registration and logout go through startService, which creates KFMainService if
        // it is not running. The other requests in this class go through sendToServiceHandler
        // instead. This visitor login sends only the action and no identity extras.
        Intent intent = new Intent("com.zaltetro.lib.action.kefu.LOGIN_WITH_OPENUDID", null, context, KFMainService.class);
       	intent.setClass(context, KFMainService.class);
        context.startService(intent);
    }

    /**
     * 用userid登录服务器
     * @param username 用户名
     * @param context 应用程序上下文
     */
    public static void loginWithUserID(String username, Context context)
    {
        // The service receives the user id under the "username" key, the same key the
        // password-based calls use.
        Intent intent = new Intent("com.zaltetro.lib.action.kefu.LOGIN_WITH_USERID", null, context, KFMainService.class);
        intent.putExtra("username", username);
       	intent.setClass(context, KFMainService.class);
        context.startService(intent);
    }

    /**
     * 注册用户名（6-16位数字或字母）和密码（6-16位数字或字母）
     * @param username 用户名（6-16位数字或字母）
     * @param password 密码（6-16位数字或字母）
     * @param context 应用程序上下文
     */
    public static void registerWithUsernameAndPassword(String username, String password, Context context)
    {
        // Username and password are placed in the Intent unchanged; this method itself applies no
        // length or character check.
        Intent loginserviceIntent = new Intent("com.zaltetro.lib.action.kefu.REGISTER_WITH_USERNAME_AND_PASSWORD", null, context, KFMainService.class);

        loginserviceIntent.putExtra("username", username);
        loginserviceIntent.putExtra("password", password);
        loginserviceIntent.setClass(context, KFMainService.class);

        context.startService(loginserviceIntent);
    }

    /**
     * 用用户名和密码登录服务器
     * @param username 用户名
     * @param password 密码
     * @param context 应用程序上下文
     */
    public static void loginWithUsernameAndPassword(String username, String password, Context context)
    {
        Intent loginserviceIntent = new Intent("com.zaltetro.lib.action.LOGIN_WITH_USERNAME_AND_PASSWORD", null, context, KFMainService.class);

        loginserviceIntent.putExtra("username", username);
        loginserviceIntent.putExtra("password", password);

      	loginserviceIntent.setClass(context, KFMainService.class);
        context.startService(loginserviceIntent);
    }

    /**
     * 清除聊天框聊消息记录
     *
     * @param workgroupname
     * @param context
     */
    public static void clearMessageRecords(final String workgroupname, Context context)
    {
        // Runs directly on the caller's thread through the message helper rather than through the
        // service. It clears stored records only for the given workgroup.
        KFMessageHelper.getMessageHelper(context).deleteMessages(workgroupname);
    }

    /**
     * 检查客服的在线状态
     *
     * @param workgroupname
     * @param context
     */
    public static void checkKeFuIsOnlineAsync(final String workgroupname, Context context)
    {
        // The Context is used only to build the Intent. The request goes to KFMainService's static
        // handler hook rather than startService, and this method returns nothing. The workgroup
        // name travels under "kefuname", not "workgroupname".
        Intent intent = new Intent("com.zaltetro.lib.action.kefu.CHECK_ONLINE", null, context, KFMainService.class);
        intent.putExtra("kefuname", workgroupname);
        KFMainService.sendToServiceHandler(intent);
    }

    /**
     * 查询FAQ列表(异步)
     *
     * @param workgroupname
     * @param context
     */
    public static void queryFAQ(final String workgroupname, Context context)
    {
        // FAQ sections are requested by workgroup name. The individual items are then fetched
        // separately by section id through queryFAQItems.
        Intent intent = new Intent("com.zaltetro.lib.action.kefu.QUERY_FAQ", null, context, KFMainService.class);
        intent.putExtra("workgroupname", workgroupname);
        KFMainService.sendToServiceHandler(intent);
    }

    /**
     * 查询FAQ详细问题列表(异步)
     *
     * @param sectionid
     */
    public static void queryFAQItems(final String sectionid, Context context)
    {
        // Takes a section id rather than a workgroup name, so the caller needs an id obtained from
        // an earlier FAQ query.
        Intent intent = new Intent("com.zaltetro.lib.action.kefu.QUERY_FAQ_ITEMS", null, context, KFMainService.class);
        intent.putExtra("sectionid", sectionid);
        KFMainService.sendToServiceHandler(intent);
    }

    /**
     * 获取导航菜单列表(异步)
     * @param context
     * @param workgroupname
     */
    public static void requestMenu(final String workgroupname, Context context)
    {
        // Sent through the same handler hook as the other asynchronous queries; the menu is keyed
        // only by workgroup name.
        Intent intent = new Intent("com.zaltetro.lib.action.KEFU_QUERY_MENU", null, context, KFMainService.class);
        intent.putExtra("workgroupname", workgroupname);
        KFMainService.sendToServiceHandler(intent);
    }

    /**
     * 加入人工客服会话
     *
     * @param workgroupname
     * @param nickname
     * @param context
     */
    public static void joinChatSession(final String workgroupname, String nickname, Context context)
    {
        // Joining a human-agent session sends the visitor's nickname with the workgroup. The leave
        // and close calls below send the same nickname together with a thread value.
        Intent intent = new Intent("com.zaltetro.lib.action.KEFU_JOIN_CHAT_SESSION", null, context, KFMainService.class);
        intent.putExtra("workgroupname", workgroupname);
        intent.putExtra("nickname", nickname);
        KFMainService.sendToServiceHandler(intent);
    }


    /**
     * 机器人加入会话
     *
     * @param workgroupname
     * @param context
     */
    public static void robotJoinChat(final String workgroupname, Context context)
    {
        // Robot entry needs only the workgroup, unlike joining a human agent, which also sends a
        // nickname.
        Intent intent = new Intent("com.zaltetro.lib.action.KEFU_ROBOT_JOIN_CHAT", null, context, KFMainService.class);
        intent.putExtra("workgroupname", workgroupname);
        KFMainService.sendToServiceHandler(intent);
    }


    /**
     * 查询机器人问题答案(包括问题ID)
     * @param workgroupname
     * @param questionId
     * @param context
     */
    public static void robotQueryAnswer(final String workgroupname, String questionId, Context context)
    {
        // There are two ways to ask the robot for an answer. This one sends a known question id
        // under "questionid"; robotQueryAnswerBymsg sends free text under "msg".
        Intent intent = new Intent("com.zaltetro.lib.action.KEFU_ROBOT_QUERY_ANSWER", null, context, KFMainService.class);
        intent.putExtra("workgroupname", workgroupname);
        intent.putExtra("questionid", questionId);
        KFMainService.sendToServiceHandler(intent);
    }


    /**
     * 查询机器人问题答案
     * @param workgroupname
     * @param msg
     * @param context
     */
    public static void robotQueryAnswerBymsg(final String workgroupname, String msg, Context context)
    {
        // Free-text variant of the robot query: the raw message goes under "msg", and no question
        // id is sent.
        Intent intent = new Intent("com.zaltetro.lib.action.KEFU_ROBOT_QUERY_ANSWER_BYMSG", null, context, KFMainService.class);
        intent.putExtra("workgroupname", workgroupname);
        intent.putExtra("msg", msg);
        KFMainService.sendToServiceHandler(intent);
    }


    /**
     * 对机器人回答进行评价
     * @param workgroupname
     * @param questionId
     * @param rate -1 未评价
     0 满意
     1 基本满意
     2 不满意
     * @param context
     */
    public static void robotRateAnswer(final String workgroupname, String questionId, String rate, Context context)
    {
        // The rate is sent as text, so the Javadoc codes travel as strings such as "0" or "-1"
        // rather than as int extras. The rating is tied to a specific answer through "questionid".
        Intent intent = new Intent("com.zaltetro.lib.action.KEFU_ROBOT_RATE_ANSWER", null, context, KFMainService.class);
        intent.putExtra("workgroupname", workgroupname);

        intent.putExtra("questionid", questionId);
        intent.putExtra("rate", rate);
        KFMainService.sendToServiceHandler(intent);
    }


    /**
     * 向服务发送确认消息接收消息
     * @param workgroupname
     * @param agentname
     * @param msgpacketid
     * @param context
     */
    public static void ackMessageReceived(final String workgroupname, String agentname, String msgpacketid, Context context)
    {
        // Identifies the acknowledged message by its packet id and the agent who sent it, scoped
        // to the workgroup.
        Intent intent = new Intent("com.zaltetro.lib.action.ACK_MESSAGE_RECEIVED", null, context, KFMainService.class);
        intent.putExtra("workgroupname", workgroupname);
        intent.putExtra("agentname", agentname);
        intent.putExtra("msgpacketid", msgpacketid);
        KFMainService.sendToServiceHandler(intent);
    }

    /**
     * 离开人工客服会话
     *
     * @param workgroupname
     * @param nickname
     * @param thread
     * @param c
     */
    public static void leaveChatSession(final String workgroupname, String nickname, String thread, Context c)
    {
        // Leave and close send identical extras (workgroupname, nickname, thread); only the action
        // string tells the service which operation to perform.
        Intent intent = new Intent("com.zaltetro.lib.action.KEFU_LEAVE_CHAT_SESSION", null, c, KFMainService.class);
        intent.putExtra("workgroupname",workgroupname);
        intent.putExtra("nickname", nickname);
        intent.putExtra("thread", thread);
        KFMainService.sendToServiceHandler(intent);
    }


    /**
     * 关闭客服会话
     *
     * @param workgroupname
     * @param nickname
     * @param thread
     * @param c
     */
    public static void closeChatSession(final String workgroupname,String nickname, String thread,Context c)
    {
        // Same payload as leaveChatSession; the close action is the only difference.
        Intent intent = new Intent("com.zaltetro.lib.action.KEFU_CLOSE_CHAT_SESSION", null, c, KFMainService.class);
        intent.putExtra("workgroupname", workgroupname);
        intent.putExtra("nickname", nickname);
        intent.putExtra("thread", thread);
        KFMainService.sendToServiceHandler(intent);
    }

    /**
     * 评价客服
     *
     * @param workgroupname
     * @param agentname
     * @param rate
     * @param comment
     * @param c
     */
    public static void rateAgent(final String workgroupname,String agentname, String rate, String comment, Context c)
    {
        // Agent rating identified only by workgroup and agent name. The rate is a String, like the
        // robot rating.
        Intent intent = new Intent("com.zaltetro.lib.action.KEFU_RATE_AGENT", null, c, KFMainService.class);
        intent.putExtra("workgroupname", workgroupname);
        intent.putExtra("agentname", agentname);
        intent.putExtra("rate", rate);
        intent.putExtra("comment", comment);

        KFMainService.sendToServiceHandler(intent);
    }

    /**
     * 评价客服
     *
     * @param workgroupname
     * @param sessionid
     * @param nickname
     * @param agentname
     * @param rate
     * @param comment
     * @param c
     */
    public static void rateAgent5(final String workgroupname,String sessionid, String nickname, String agentname, String rate, String comment, Context c)
    {
        // Extended rating variant that also sends "sessionid" and "nickname", letting the rating
        // be tied to one session instead of only an agent. It uses its own action string, separate
        // from rateAgent.
        Intent intent = new Intent("com.zaltetro.lib.action.KEFU_RATE_AGENT5", null, c, KFMainService.class);
        intent.putExtra("workgroupname", workgroupname);
        intent.putExtra("sessionid", sessionid);
        intent.putExtra("nickname", nickname);
        intent.putExtra("agentname", agentname);
        intent.putExtra("rate", rate);
        intent.putExtra("comment", comment);

        KFMainService.sendToServiceHandler(intent);
    }

    /**
     * 客服会话前知会
     *
     * @param workgroupname
     * @param agentjid
     * @param content
     * @param c
     */
    public static void msgPreKnowBack(final String workgroupname, String agentjid, String content, Context c)
    {
        // Carries the agent's jid under "agentjid" along with free-form content, sent before the
        // chat session.
        Intent intent = new Intent("com.zaltetro.lib.action.MSG_PRE_KNOWBACK", null, c, KFMainService.class);
        intent.putExtra("workgroupname", workgroupname);
        intent.putExtra("agentjid", agentjid);
        intent.putExtra("content", content);

        KFMainService.sendToServiceHandler(intent);
    }

    /**
     * 获取当前用户的标签
     *
     * @return KFUserTagsEntity
     */
    public static KFUserTagsEntity getTags(Context c)
    {
        // Reads synchronously from the XmppTag singleton and returns right away. The tag setters
        // below only hand Intents to the service and do not touch XmppTag here.
        return XmppTag.getInstance(c).getUserTags();
    }


    /**
     * 设置用户昵称
     * @param nickname 用户昵称
     * @param c
     */
    public static void setTagNickname(String nickname, Context c)
    {
        // Each tag setter sends exactly one field under its own action, so changing several tags
        // means one service request per field.
        Intent intent = new Intent("com.zaltetro.lib.action.SET_USER_TAG_NICKNAME", null, c, KFMainService.class);
        intent.putExtra("nickname", nickname);

        KFMainService.sendToServiceHandler(intent);
    }

    /**
     * 设置用户性别
     * @param sex 0 女
     1 男
     2 中性
     3 未知

     * @param c
     */
    public static void setTagSex(String sex, Context c)
    {
        // The sex code is sent as text, for example "1", using the Javadoc's 0-3 codes.
        Intent intent = new Intent("com.zaltetro.lib.action.SET_USER_TAG_SEX", null, c, KFMainService.class);
        intent.putExtra("sex", sex);

        KFMainService.sendToServiceHandler(intent);
    }

    /**
     * 设置用户语言
     * @param language
     * @param c
     */
    public static void setTagLanguage(String language, Context c)
    {
        // Same single-field pattern; the language value is passed through unchanged.
        Intent intent = new Intent("com.zaltetro.lib.action.SET_USER_TAG_LANGUAGE", null, c, KFMainService.class);
        intent.putExtra("language", language);

        KFMainService.sendToServiceHandler(intent);
    }

    /**
     * 设置用户城市
     * @param city
     * @param c
     */
    public static void setTagCity(String city, Context c)
    {
        // Like the other setters, only this one field goes to the service.
        Intent intent = new Intent("com.zaltetro.lib.action.SET_USER_TAG_CITY", null, c, KFMainService.class);
        intent.putExtra("city", city);

        KFMainService.sendToServiceHandler(intent);
    }

    /**
     * 设置用户省份
     * @param province
     * @param c
     */
    public static void setTagProvince(String province, Context c)
    {
        // Sent under the "province" key with its own action.
        Intent intent = new Intent("com.zaltetro.lib.action.SET_USER_TAG_PROVINCE", null, c, KFMainService.class);
        intent.putExtra("province", province);

        KFMainService.sendToServiceHandler(intent);
    }

    /**
     * 设置用户国家
     * @param country
     * @param c
     */
    public static void setTagCountry(String country, Context c)
    {
        // Sent under the "country" key with its own action.
        Intent intent = new Intent("com.zaltetro.lib.action.SET_USER_TAG_COUNTRY", null, c, KFMainService.class);
        intent.putExtra("country", country);

        KFMainService.sendToServiceHandler(intent);
    }

    /**
     * 设置用户标签信息
     * @param other 其他信息
     * @param c
     */
    public static void setTagOther(String other, Context c)
    {
        // Free-form extra tag information, sent under the "other" key.
        Intent intent = new Intent("com.zaltetro.lib.action.SET_USER_TAG_OTHER", null, c, KFMainService.class);
        intent.putExtra("other", other);

        KFMainService.sendToServiceHandler(intent);
    }

    /**
     * 注销登录状态
     *
     * @param context
     */
    public static void Logout(Context context)
    {
    	// Credentials are cleared before the disconnect request is sent. If getUsername returns
    	// the stored value, a later hasUserOnceLogined check sees an empty name (length 0, not
    	// above 1) and returns false.
    	KFSettingsManager.getSettingsManager(context).setUsername("");
    	KFSettingsManager.getSettingsManager(context).setPassword("");
    	
        // Disconnect is sent through startService like the login calls, so it reaches
        // KFMainService the same way those do.
        Intent intent = new Intent("com.zaltetro.lib.action.DISCONNECT", null, context, KFMainService.class);
       	intent.setClass(context, KFMainService.class);
        context.startService(intent);
    }
}
