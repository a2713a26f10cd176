package com.vellelia.yes.mid.rights.cache;

/**
 * Stand-in for the host platform: the stand-in keeps no rights cache (rights are always read from
 * the database), so the clear calls have nothing to clear and do nothing.
 */
public class RightsCacheFactory {

	private static final RightsCacheFactory INSTANCE = new RightsCacheFactory();

	public static RightsCacheFactory getInstance() {
		return INSTANCE;
	}

	public RoleRightsCache createRoleRightsCache() {
		return new RoleRightsCache();
	}

	public static class RoleRightsCache {

		public void clearEntryRights(long roleID) {
		}

		public void clearFormRights(long roleID, String formKey) {
		}
	}
}
