package unnamed;

public final class SharedBytes {
	
	/**
	 * Holds the same array reference as GuidStore.guid, not a copy.
	 */
	public static byte cachedBytes[] = GuidStore.guid;
	
	/**
	 * 从 GuidStore 加载 GUID 并刷新缓存数据
	 */
	public static void refresh(){  
		GuidStore.load();
		// Must follow load so it picks up the newly loaded array.
		cachedBytes = GuidStore.guid;
	}   
	
}
