package com.vellelia.distro.tech.bootsupport.starter;

import java.io.InputStream;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.Resource;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoRawConfiger;
import com.vellelia.distro.tech.bootsupport.starter.api.ctx.ConfigerContext;
import com.vellelia.distro.tech.bootsupport.starter.deployment.SpringResourceMultiSolutionMetaResolverFactory;
import com.vellelia.yigo.meta.factory.MetaFactory;
import com.vellelia.yigo.mid.util.ContextBuilder;

/**
 * Stand-in for the host platform's boot starter. At start, after Spring Boot's SQL scripts have
 * run, it calls every YigoRawConfiger bean, reads the metadata of the registered solutions and of
 * the stand-in's own solution (classpath:/host-solution), and hands the DataSource and the
 * metadata to ContextBuilder.
 */
@Configuration
@DependsOnDatabaseInitialization
public class YigoStarterConfiguration implements InitializingBean {

	private static final Logger logger = LoggerFactory.getLogger(YigoStarterConfiguration.class);

	public static final String HOST_SOLUTION = "classpath:/host-solution";

	private final DataSource dataSource;
	private final ObjectProvider<YigoRawConfiger> configers;

	public YigoStarterConfiguration(DataSource dataSource, ObjectProvider<YigoRawConfiger> configers) {
		this.dataSource = dataSource;
		this.configers = configers;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		ConfigerContext context = new ConfigerContext();
		context.addSolution("host-solution", SpringResourceMultiSolutionMetaResolverFactory.class,
				SpringResourceMultiSolutionMetaResolverFactory.buildParas(HOST_SOLUTION));
		configers.orderedStream().forEach(configer -> configer.prepare(context));
		MetaFactory metaFactory = new MetaFactory();
		for (ConfigerContext.Solution solution : context.getSolutions()) {
			if (solution.factoryClass != SpringResourceMultiSolutionMetaResolverFactory.class) {
				throw new IllegalArgumentException("solution " + solution.name + ": the stand-in host cannot read "
						+ solution.factoryClass.getName());
			}
			List<Resource> files = SpringResourceMultiSolutionMetaResolverFactory.resolve(solution.paras);
			for (Resource file : files) {
				try (InputStream in = file.getInputStream()) {
					if (!metaFactory.load(in)) {
						logger.debug("solution {}: {} is no metadata the stand-in reads", solution.name, file);
					}
				}
			}
			logger.info("solution {} loaded: {} files", solution.name, files.size());
		}
		ContextBuilder.init(dataSource, metaFactory);
	}
}
