/*
 * Wraps a serializable payload with a version number so that a stored copy can be checked against
 * a newer version.
 */
package com.privetor.data;

import java.io.Serializable;
import java.util.Collection;

public class DiskCache <T extends Serializable> implements Serializable  {

	private static final long serialVersionUID = 1010028015286865744L;
	private long cacheVersion;
	private T data;
	public DiskCache(long version,T data)
	{
		this.cacheVersion = version;
		this.data = data;
	}
	public DiskCache(){}
	public long getCacheVersion() {
		return cacheVersion;
	}
	public T getData() {
		return data;
	}
	/**
	 * The cache is invalid when data is null, newVersion is -1, newVersion is above cacheVersion,
	 * or data is an empty Collection. With cacheVersion 5, newVersion 6 is invalid, while 5 or 3
	 * is valid if data is non-empty.
	 */
	public boolean isInvalid(long newVersion)
	{
		return this.data == null ||
				newVersion == -1 || newVersion > cacheVersion ||
				(this.data instanceof Collection && ((Collection)this.data).isEmpty());
	}
	public void setCacheVersion(long cacheVersion) {
		this.cacheVersion = cacheVersion;
	}
	public void setData(T data) {
		this.data = data;
	}
	
}
