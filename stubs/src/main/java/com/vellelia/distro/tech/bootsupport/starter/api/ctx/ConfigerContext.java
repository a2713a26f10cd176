package com.vellelia.distro.tech.bootsupport.starter.api.ctx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform's configurer context: collects the solutions that YigoRawConfiger
 * beans register (name, resolver factory class, its parameters).
 */
public class ConfigerContext {

	public static class Solution {
		public final String name;
		public final Class<?> factoryClass;
		public final Map<String, Object> paras;

		Solution(String name, Class<?> factoryClass, Map<String, Object> paras) {
			this.name = name;
			this.factoryClass = factoryClass;
			this.paras = paras;
		}
	}

	private final List<Solution> solutions = new ArrayList<>();

	public void addSolution(String name, Class<?> factoryClass, Map<String, Object> paras) {
		solutions.add(new Solution(name, factoryClass, paras));
	}

	public List<Solution> getSolutions() {
		return solutions;
	}
}
