/*
 * Serves notice data to a portal from the database. getNoticeInfo finds a notice type in the
 * dictionary cache and returns its bills as JSON. getNoticeList and getNoticeDetail look up a
 * query configured for the request's FORMKEY and return either one page of rows or one row by OID.
 * getNoticeList runs the filtered query twice: first in full to count rows for the page totals,
 * then limited to the requested page.
 */
package com.vellelia.yigo2.distro.portal.service;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.distro.tech.commons.basis.jdbc.DBTypeUtils;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.YigoDBHelper;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.dict.Item;
import com.vellelia.yigo.tools.dict.IDictCache;
import com.vellelia.yigo2.distro.portal.config.QuerySqlVO;
import com.vellelia.yigo2.distro.portal.data.DataTableCovertMapUtil;
import com.vellelia.yigo2.distro.portal.util.FormListUtil;
import com.vellelia.yigo2.distro.portal.util.SqlConditionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class SupplierPubService{	
	
	/**
	 * 取消息
	 * 
	 * @param defaultContext:上下文  
	 * @param noticeTypeCode:消息类型编码
	 * @return Object
	 * @throws Throwable
	 */	
	public Object getNoticeInfo(DefaultContext defaultContext, String noticeTypeCode) throws Throwable {
		IDictCache dictCache = defaultContext.getVE().getDictCache();
		// Finds the NoticeType entry whose Code matches; an unknown code returns null instead of
		// an empty result.
		Item item = dictCache.locate("NoticeType", "Code", noticeTypeCode, null, null,7, null, null, 0);
		if(null == item) {
			return null;
		}
		Long dictOID = item.getID();
		DataTable dataTable = defaultContext.getDBManager().execPrepareQuery("select * from SRM_NoticeBill where NoticeType=?",new Object[]{dictOID});
		return dataTable.toJSON();
	}
	
	public Object getNoticeList(DefaultContext ctx,JSONObject json) throws Throwable{
		JSONObject js = json.getJSONObject("BASIC_INFO");
		String formkey = js.getString("FORMKEY");
		QuerySqlVO querySqlVO = FormListUtil.getInstance().getQuerySqlVO(formkey);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> resultMap = new HashMap<String, Object>();
		if(querySqlVO != null) {
			String sql = querySqlVO.getSql();
			StringBuffer sqlStr = new StringBuffer(sql);
			List<Object> parameters = new ArrayList<Object>();
			// Used only for its row count, which feeds getTotalPageNo.
			DataTable sizeDt = getDataTable(ctx, json, parameters, sql);
			
			Map<String, Object> pageMap = new HashMap<String, Object>();
			int currPage = js.getIntValue("CURRPAGE");
			int pageSize = js.getIntValue("PAGESIZE");
			
			// A missing or zero value becomes 1, so the page offset stays at zero or above and
			// getTotalPageNo never divides by zero.
			currPage = currPage == 0?1:currPage;
			pageSize = pageSize == 0?1:pageSize;
			pageMap = getTotalPageNo(sizeDt, pageSize);

			List<Object> rangeParameters = new ArrayList<Object>();
			// The request's conditions are added again to this buffer, because the counting query
			// used its own copy; they must be in place before the range clause wraps the SQL.
			rangeParameters = SqlConditionUtil.setSqlParameter(ctx, sqlStr, json, rangeParameters);
			String jdbcUrl = YigoDBHelper.getJdbcUrl(ctx);
			// Skips (currPage-1)*pageSize rows, adapted to the database behind the JDBC URL. For
			// example, page 3 with size 10 skips 20 rows and returns 10.
			String rangeSelectSql = DBTypeUtils.adaptSqlRange(sqlStr.toString(), (currPage-1)*pageSize, pageSize, jdbcUrl);
			DataTable dt = ctx.getDBManager().execPrepareQuery(rangeSelectSql,rangeParameters);
			dt.beforeFirst();
			while (dt.next()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map = DataTableCovertMapUtil.tableConvertMap(map, dt);
				list.add(map);
			}
			resultMap.put("formdata", list);
			resultMap.put("pagedata", pageMap);
			return resultMap;
		}
		// An unknown FORMKEY gives an empty map, with neither formdata nor pagedata.
		return resultMap;
	}
	
	public Object getNoticeDetail(DefaultContext ctx,JSONObject json) throws Throwable{
		JSONObject basic_Json = json.getJSONObject("BASIC_INFO");
		String formkey = basic_Json.getString("FORMKEY");
		Long oid = basic_Json.getLong("OID");
		QuerySqlVO querySqlVO = FormListUtil.getInstance().getQuerySqlVO(formkey);
		Map<String, Object> map = new HashMap<String, Object>();
		if(querySqlVO != null) {
			// Appends " and oid = ?", so the configured SQL must already end in a WHERE clause.
			String sql = querySqlVO.getSql()+" and oid = ?";
			DataTable dt = ctx.getDBManager().execPrepareQuery(sql, new Object[]{oid});
			// Only the first matching row is converted; no match returns an empty map.
			if(dt.first()) {
				map= DataTableCovertMapUtil.tableConvertMap(map, dt);
			}
		}
		return map;
	}
	
	/**
	 * 获取消息类型信息
	 * @param ctx
	 * @return
	 * @throws Throwable
	 */
	public Object getNoticeTypeInfo(DefaultContext ctx) throws Throwable{
		Map<String, Object> map = new HashMap<String, Object>();
		String sql = "select oid,code from ENoticeType";
		DataTable dt = ctx.getDBManager().execPrepareQuery(sql, new Object[0]);
		dt.beforeFirst();
		while (dt.next()) {
			// When two rows share a code, the later row overwrites the earlier one.
			map.put(dt.getString("code"), dt.getLong("oid"));
		}
		return map;
	}
	
	private static Map<String, Object> getTotalPageNo(DataTable dt,int pageSize) {
		Map<String, Object> map = new HashMap<String, Object>();
		int dtSize = dt.size();
		
		//总页数
		int totalPageNo = 1 ;
		//余数
		int remainNo = dtSize%pageSize;
		// Rounds up: 25 rows at size 10 leave remainder 5, giving 3 pages; 0 rows give 0 pages.
		if(remainNo==0) {
			totalPageNo = dtSize/pageSize;
		}else {
			totalPageNo = dtSize/pageSize+1;
		}
		map.put("totalNo", dtSize);
		map.put("totalPageNo", totalPageNo);
		return map;
	}
	
	/**
	 * Adds the request's conditions to a copy of sql, so the caller's string stays unchanged for
	 * reuse.
	 */
	private static DataTable getDataTable(DefaultContext context,JSONObject json,List<Object> parameters,String sql) throws Throwable {
		StringBuffer sqlStr = new StringBuffer(sql);
		parameters = SqlConditionUtil.setSqlParameter(context, sqlStr, json, parameters);
		return context.getDBManager().execPrepareQuery(sqlStr.toString(), parameters.toArray());
	}
}
