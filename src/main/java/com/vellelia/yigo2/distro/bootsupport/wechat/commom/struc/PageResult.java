/*
 * One page of results: page number and size are fixed when it is built, while the rows and the
 * total count are set afterwards. Until setData and setTotalCount are called, data is null and
 * totalCount is 0.
 */
package com.vellelia.yigo2.distro.bootsupport.wechat.commom.struc;

import java.util.List;

/**
 * 分页结果，分页号从1开始
 *
 */
public class PageResult {
	private int pageNo;
	private int pageSize;
	private List<?> data;
	private int totalCount;

	public PageResult(int pageNo, int pageSize) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public List<?> getData() {
		return data;
	}

	public void setData(List<?> data) {
		this.data = data;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
