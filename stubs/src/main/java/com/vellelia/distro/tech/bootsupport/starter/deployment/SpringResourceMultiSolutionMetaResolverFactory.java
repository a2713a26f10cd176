package com.vellelia.distro.tech.bootsupport.starter.deployment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Stand-in for the host platform's solution resolver on Spring resources: a solution is a folder
 * (e.g. "classpath:/sln-portal-solution"); its metadata files are every *.xml below it,
 * recursively, except the ignored paths, given relative to the folder with a leading "/" (e.g.
 * "/portal/Entry.xml") and matched exactly.
 */
public class SpringResourceMultiSolutionMetaResolverFactory {

	public static final String PARA_LOCATION = "location";
	public static final String PARA_IGNORED_PATHS = "ignoredPaths";

	public static Map<String, Object> buildParas(String location) {
		return buildParas(location, Collections.<String>emptyList());
	}

	public static Map<String, Object> buildParas(String location, List<String> ignoredPaths) {
		Map<String, Object> paras = new HashMap<>();
		paras.put(PARA_LOCATION, location);
		paras.put(PARA_IGNORED_PATHS, new ArrayList<>(ignoredPaths));
		return paras;
	}

	/** The metadata files of the solution that paras (from buildParas) describe. */
	@SuppressWarnings("unchecked")
	public static List<Resource> resolve(Map<String, Object> paras) throws IOException {
		String location = (String) paras.get(PARA_LOCATION);
		List<String> ignored = new ArrayList<>();
		for (String path : (List<String>) paras.get(PARA_IGNORED_PATHS)) {
			ignored.add(path.startsWith("/") ? path : "/" + path);
		}
		PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
		String root = resolver.getResource(location + "/").getURL().toString();
		List<Resource> found = new ArrayList<>();
		for (Resource r : resolver.getResources(location + "/**/*.xml")) {
			String url = r.getURL().toString();
			String relative = url.startsWith(root) ? "/" + url.substring(root.length()) : url;
			if (!ignored.contains(relative)) {
				found.add(r);
			}
		}
		return found;
	}
}
