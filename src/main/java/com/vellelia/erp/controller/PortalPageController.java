package com.vellelia.erp.controller;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 接受 /site/*.html 页面请求，去掉上下文路径、"/site/"前缀及".html"后缀后作为视图名返回。
 */
@Controller
public class PortalPageController {

    @RequestMapping("/site/*.html")
    public String pageRefect(HttpServletRequest request) {
        String url = request.getRequestURI();
        String webContext = request.getContextPath();
        // Context "/erp" and URI "/erp/site/home.html" give 4 + 6 = 10, leaving "home.html", which
        // the split then cuts to "home".
        url = url.substring(webContext.length() + 6);
        url = url.split(".html")[0];
        if (url.contains("__") || url.contains("::")) {
            throw new IllegalArgumentException("Invalid page name: " + url);
        }
        return url;
    }
}
