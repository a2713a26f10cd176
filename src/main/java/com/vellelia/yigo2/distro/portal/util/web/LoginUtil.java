/*
 * Runs the portal login flow and keeps the HTTP session, cookies and per-session cached values in
 * step with it. doSiteLogin gets a PortalLogin through the factory and returns early on a failure
 * map. Otherwise it opens a backend session, stores the user in the HttpSession and copies every
 * attribute into the backend session parameters. setLoginCookie turns that result into cookies,
 * and logOut clears the attributes and the clientID cookie. The other helpers read and update the
 * SYS_Operator login counter, or keep values in caches keyed by the HTTP session ID.
 */
package com.vellelia.yigo2.distro.portal.util.web;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yigo.cache.CacheFactory;
import com.vellelia.yigo.cache.ICache;
import com.vellelia.yigo.mid.auth.Logout;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.session.ISessionInfo;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo2.distro.portal.util.SpringContextUtil;
import com.vellelia.yigo2.distro.portal.util.login.LoginParaBo;
import com.vellelia.yigo2.distro.portal.util.login.PortalLogin;
import com.vellelia.yigo2.distro.portal.util.login.PortalLoginFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LoginUtil {

	/**
	 * Captcha scene for login; PasswordUtil uses 1003 so reset codes stay apart from login codes.
	 */
	public static final int SCENE = 1002;
	/**
	 * Attribute names come from the class name with dots replaced, e.g.
	 * "com_vellelia_yigo2_distro_portal_util_web_LoginUtil_USER_ID".
	 */
	public static final String USER_ID = (LoginUtil.class.getName() + ".USER_ID").replace(".", "_");
	public static final String USER_PHONE = (LoginUtil.class.getName()+ ".USER_PHONE").replace(".", "_");
	public static final String USER_NAME = (LoginUtil.class.getName()+ ".USER_NAME").replace(".", "_");
	public static final String YIGO_CLIENTID = (LoginUtil.class.getName() + ".YIGO_CLIENTID").replace(".", "_");
	/**
	 * The keys both PortalLogin implementations put in a success map and that doSiteLogin reads
	 * back.
	 */
	public static final String YIGO_CODE_KEY="yigoCode";
	public static final String USER_NAME_KEY="userName";
	public static final String USER_PHONE_KEY="userPhone";


	public static Map<String, Object> doSiteLogin(DefaultContext context,HttpServletRequest request,
			String userCodeOrmobileOrEmail, String smsCode ,int validateType,String imgCode) throws Throwable {
		HttpSession session = request.getSession();
		Map<String, Object> result = new HashMap<String, Object>();
		//1. 调用工厂获取具体的处理类
	    PortalLoginFactory portalLoginFactory = new PortalLoginFactory();
	    // An unknown validateType makes the factory throw here, before any login is tried.
	    PortalLogin portalLogin =  portalLoginFactory.getPortalLogin(validateType);
	    //2. 登录处理
	    result = portalLogin.login(new LoginParaBo(context,request,userCodeOrmobileOrEmail,smsCode,validateType,imgCode));
		// Failure maps carry "success" false and go back unchanged; success maps from both
		// implementations have no "success" key, so they go on to the backend login.
		if(result.containsKey("success") && !Boolean.valueOf(result.get("success").toString())){return result;}
		//3. 登陆
        Map<String, Object> params = new HashMap<>();
		// OrgCode is the same client ID that AccountPortalLogin puts in front of account codes.
		params.put("OrgCode", SpringContextUtil.getformRightClientID());
        // The yigoCode key is present because only success maps reach this line.
        String clientId = SessionUtils.loginBackend(context, result.get(YIGO_CODE_KEY).toString() , 1, params);
		ISessionInfo si = SessionUtils.getLoginSession(clientId);
		if (clientId != null) {
			session.setAttribute(LoginUtil.USER_ID, si.getOperatorID()); // 用户信息
			session.setAttribute(LoginUtil.USER_NAME, result.get("userName")); // 用户信息
			session.setAttribute(LoginUtil.USER_PHONE, result.get("userPhone")); // 用户信息
			// 60 * 60 * 24 * 7 = 604800 seconds.
			session.setMaxInactiveInterval(60 * 60 * 24 * 7); // 七天过期
			// This runs after the three attributes are set, so they are among those copied into
			// the session parameters.
			buildShareSession(clientId,si,session);
			// clientId, sessionParas and userID are the entries setLoginCookie reads to build its
			// cookies.
			result.put("sessionParas", si.getSessionParas());
			result.put("userName", result.get("userName"));
			result.put("clientId", clientId);
			result.put("userID", si.getOperatorID());
			result.put("success", true);
		}else{result.put("success", true);}
		result.put("success", true);
		return result;
	}

	 /**
	  * Copies every current HttpSession attribute into the backend session's parameter map; keys
	  * already there are overwritten.
	  */
	 public static void buildShareSession(String clientID, ISessionInfo si,HttpSession session) {
	        Enumeration<String> it = session.getAttributeNames();
	        while (it.hasMoreElements()) {
	            String key = it.nextElement();
	            si.getSessionParas().put(key, session.getAttribute(key));
	        }
	    }
	    /**
	     * Copies each key of the JSON object cached under this session ID in "portalsession" back
	     * into the HttpSession as an attribute.
	     */
	    public static void getShareSession(HttpServletRequest req) {
	        String sessionId = req.getSession().getId();
	        ICache<String> icache = CacheFactory.getInstance().createCache("portalsession");
	        String jsonSr = icache.get(sessionId);
	        JSONObject json = JSON.parseObject(jsonSr);
	        for(String key : json.keySet()) {
	            req.getSession().setAttribute(key, json.get(key));
	        }

	    }
	    
	    /**
	     * Creates the value once per session ID and afterwards returns the cached one.
	     * substring(12) keeps the last 24 of the UUID's 36 characters; for example,
	     * "123e4567-e89b-12d3-a456-426614174000" gives "b-12d3-a456-426614174000".
	     */
	    public static String buildDESKey(HttpServletRequest req) {
	        String sessionId = req.getSession().getId();
	        ICache<String> icache = CacheFactory.getInstance().createCache("portalsession_uuid");
	        if(icache.get(sessionId) == null) {
	            String uuid = UUID.randomUUID().toString().substring(12);
	            icache.put(sessionId, uuid);
	        }
	        return icache.get(sessionId);
	    }
	    
	    /**
	     * Only reads what buildDESKey stored for this session ID and never creates a value.
	     */
	    public static String getDESKey(HttpServletRequest req) {
	        String sessionId = req.getSession().getId();
	        ICache<String> icache = CacheFactory.getInstance().createCache("portalsession_uuid");    
	        return icache.get(sessionId);
	    }
	    

    // 判断用户存在
    public static boolean isExistUser(DefaultContext context,String mobile,String type) throws Throwable
    {
        // type is joined into the SQL as a column name, such as Mobile or Email, and only the
        // value is bound.
        String sql = "select Code from SYS_Operator where "+ type +"=?";
        DataTable dt = context.getDBManager().execPrepareQuery(sql,new Object[] {mobile});
        if( dt.size() == 0){return false;}
        else return true;
    }
    // 更新登录失败次数（yigoCode 为带集团前缀的操作员代码）
    public static boolean updLoginTimes(DefaultContext context,String yigoCode,int times) throws Throwable
    {
        // yigoCode must be the client-prefixed code as read from SYS_Operator, or no row matches.
        String sql = "update SYS_Operator set LoginTimes=? where Code=?";
        context.getDBManager().execPrepareUpdate(sql,new Object[] {times,yigoCode});//执行
        // Committing at once keeps the counter change even when the login attempt then returns a
        // failure.
        context.getDBManager().commit();
        context.close();
        return true;
    }
    // 获取登录失败次数
    public static int getLoginTimes(DefaultContext context,String mobile) throws Throwable
    {
        // One value is matched against Mobile, useCode and Email; the first row's count is
        // returned, or 0 when nothing matches.
        String sql = "select LoginTimes from SYS_Operator where Mobile=? or useCode=? or Email =?";
        DataTable dt = context.getDBManager().execPrepareQuery(sql,new Object[] {mobile,mobile,mobile});
        return dt.first() ? dt.getInt("LoginTimes") : 0;
    }
	/**
	 * 获取当前CLIENTID
	 * @param request
	 * @return
	 */
	public static String getClientID(HttpServletRequest request) {
		// Looks for the "clientID" cookie that setLoginCookie writes; it returns null when there
		// are no cookies or none has that name.
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if ( cookie.getName().equals("clientID")) {
					return cookie.getValue();
				}
			}
		} else {
			return null;
		}
		return null;
	}
	/**
	 * 退出登录
	 * @param context
	 * @param request
	 * @param response
	 * @throws Throwable
	 */
	public static void logOut(DefaultContext context,HttpServletRequest request,HttpServletResponse response) throws Throwable
	{
		// 删除 session
		HttpSession session = request.getSession();
		// The backend logout runs only when the cookie's client ID attaches to a live session; the
		// attributes and the cookie are cleared either way.
		boolean isLogin = SessionUtils.attachSession(context, LoginUtil.getClientID(request), 1);
		if (isLogin) {
			new Logout().doLogout(context);
		}
		session.removeAttribute(LoginUtil.USER_ID);
		session.removeAttribute(LoginUtil.YIGO_CLIENTID);
		session.removeAttribute(LoginUtil.USER_NAME);
		session.removeAttribute(LoginUtil.USER_PHONE);
		// 删除cookie
		Cookie cookie = new Cookie("clientID", null); // 删除的cookie的key
		cookie.setMaxAge(0);
		cookie.setPath(request.getContextPath() + "/"); // 必须和删除的Cookie的path保持一致
		cookie.setHttpOnly(true); 
		response.addCookie(cookie);
	}
	
	/**
	 * Writes cookies only when the result has a clientId. sessionParas and userID are read as
	 * well, and doSiteLogin sets them together with clientId.
	 */
	public static void setLoginCookie(String contextName,Map<String,Object> result,HttpServletResponse resp) throws UnsupportedEncodingException{
		Object clientId = result.get("clientId");
		if(clientId!=null) {
			Cookie cookie = new Cookie( "clientID",clientId.toString());
			cookie.setPath(contextName + "/");
			cookie.setHttpOnly(true); 
			resp.addCookie(cookie);
			JSONObject sessionParas =new JSONObject((Map) result.get("sessionParas"));
			// JSON holds quotes, commas and braces that a cookie value cannot hold, so it is
			// URL-encoded; e.g. {"a":1} becomes %7B%22a%22%3A1%7D.
			String encode = URLEncoder.encode(sessionParas.toJSONString(),"utf-8");
			Cookie sessionParasCookie = new Cookie( "sessionParas",encode);
			sessionParasCookie.setPath(contextName + "/");
			resp.addCookie(sessionParasCookie);	
			Cookie userCookie = new Cookie("userID", result.get("userID").toString());
			userCookie.setPath(contextName + "/");
			resp.addCookie(userCookie);
		}
	}
}
