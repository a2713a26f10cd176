/*
 * Before every request continues down the filter chain, looks for a "clientID" cookie and, when it
 * names a live login session, exposes that session to the request. The session info is put on the
 * request as "sessionInfo", and the user id, name and phone from its parameters are copied into
 * the HTTP session. The chain always runs, whether or not a session is found.
 */
package com.vellelia.yigo2.distro.portal.filter;

import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yigo.mid.session.ISessionInfo;
import com.vellelia.yigo2.distro.portal.util.web.LoginUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class SRMPortalSessionPerpareFilter implements Filter {

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest httpReq = (HttpServletRequest) request;

		String clientID = getClientID(httpReq);

		if (StringUtils.isNotBlank(clientID)) {
			ISessionInfo sessionInfo = SessionUtils.getLoginSession(clientID);
			if (sessionInfo != null) {
				httpReq.setAttribute("sessionInfo", sessionInfo);
				// getSession() creates an HTTP session if none exists yet, so a valid cookie
				// always leaves the three user attributes stored, null values included.
				httpReq.getSession().setAttribute(LoginUtil.USER_ID, 
						sessionInfo.getSessionParas().get(LoginUtil.USER_ID));
				httpReq.getSession().setAttribute(LoginUtil.USER_NAME, 
						sessionInfo.getSessionParas().get(LoginUtil.USER_NAME));
				httpReq.getSession().setAttribute(LoginUtil.USER_PHONE, 
						sessionInfo.getSessionParas().get(LoginUtil.USER_PHONE));
			}
		}

		chain.doFilter(request, response);
	}

	/**
	 * Returns the value of the first cookie named "clientID", or "" when there are no cookies or
	 * none match, which doFilter treats as blank.
	 */
	private String getClientID(HttpServletRequest httpReq) {
		Cookie[] cookies = httpReq.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals("clientID"))
					return cookie.getValue();
			}
			return "";
		}
		return "";
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

}
