package com.vellelia.erp.all.config;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoRawConfiger;
import com.vellelia.distro.tech.bootsupport.starter.deployment.SpringResourceMultiSolutionMetaResolverFactory;
import com.vellelia.yigo2.distro.portal.filter.SRMPortalSessionPerpareFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(name = "yigo.right.portal.use-default-solution", havingValue = "true", matchIfMissing = true)
public class WebConfiguration {
    private static Logger logger = LoggerFactory.getLogger(WebConfiguration.class);

    public void setEnablePortalEntry(boolean enablePortalEntry) {
        this.enablePortalEntry = enablePortalEntry;
    }
    /**
     * Defaults to true when the property is missing, so only an explicit false excludes the entry
     * resources.
     */
    @Value("${yigo.right.portal-entry.enabled:true}")
    private boolean enablePortalEntry;

    /**
     * Resource paths that are dropped from the portal solution when the portal entry is disabled.
     */
    private static String[] DEFAULT_IGNORE_RESOURCES = {
            "/portal/Entry.xml"
    };

    @Bean
    public FilterRegistrationBean<SRMPortalSessionPerpareFilter> sessionPerpareFilter() {
        FilterRegistrationBean<SRMPortalSessionPerpareFilter> filter = new FilterRegistrationBean<>(new SRMPortalSessionPerpareFilter());
        List<String> urlList = new ArrayList<>();
        urlList.add("/portal/*");
        filter.setUrlPatterns(urlList);
        return filter;
    }

    @Bean
    public YigoRawConfiger addERPPortalSolution() {
        // The ignore list is built once, when this bean is created, and the lambda captures it, so
        // a later call to setEnablePortalEntry does not change it. Example: with the flag false it
        // is [/portal/Entry.xml], and with the flag true it is empty.
        List<String> ignoreSources = new ArrayList<>();
        if (!this.enablePortalEntry) {
            ignoreSources.addAll(Arrays.asList(DEFAULT_IGNORE_RESOURCES));
        }
        return context -> {
            context.addSolution("sln-portal-solution", SpringResourceMultiSolutionMetaResolverFactory.class,
                    SpringResourceMultiSolutionMetaResolverFactory.buildParas("classpath:/sln-portal-solution", ignoreSources));
        };
    }

    @PostConstruct
    public void init() {
        logger.info("WebConfiguration inited!");
    }

}
