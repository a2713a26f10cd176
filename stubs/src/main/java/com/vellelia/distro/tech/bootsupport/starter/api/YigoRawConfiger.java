package com.vellelia.distro.tech.bootsupport.starter.api;

import com.vellelia.distro.tech.bootsupport.starter.api.ctx.ConfigerContext;

/**
 * Stand-in for the host platform's boot configurer: a bean that, at start, registers solutions in
 * the given context (called by YigoStarterConfiguration).
 */
@FunctionalInterface
public interface YigoRawConfiger {

	void prepare(ConfigerContext context);
}
