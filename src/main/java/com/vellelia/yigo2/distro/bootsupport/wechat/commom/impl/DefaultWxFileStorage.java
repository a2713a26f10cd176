/*
 * Keeps uploaded files on disk under the configured attachment folder and records each one as a
 * row in the attachment table that a subclass names. save writes the bytes and inserts the row
 * inside one session context. load serves only paths that have a matching row for the form, so it
 * depends on save having run first. list and count build their queries with appendFilter, so a
 * page and its total are taken over the same rows.
 */
package com.vellelia.yigo2.distro.bootsupport.wechat.commom.impl;

import com.vellelia.distro.tech.commons.basis.jdbc.DBTypeUtils;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.YigoDBHelper;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo2.distro.bootsupport.wechat.commom.intf.WxFileStorage;
import com.vellelia.yigo2.distro.bootsupport.wechat.commom.struc.AttachmentStruct;
import com.vellelia.yigo2.distro.bootsupport.wechat.mp.WxMpConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 缺省的文件存储：文件保存在配置的附件目录下，每个文件在附件表({@link #getAttachmentTable()})中记一行
 *
 */
public abstract class DefaultWxFileStorage implements WxFileStorage {

	/**
	 * 附件表名
	 * 
	 * @return
	 */
	public abstract String getAttachmentTable();

	@Override
	public String save(byte[] data, AttachmentStruct attachment) {
		return SessionUtils.processWithContext(null, ctx -> {
			// The new OID keys the row and also names the folder, so two files with the same name
			// saved for the same bill land in different folders.
			Long oid = ctx.applyNewOID();
			// 路径：附件行的OID/文件名，相对于附件目录
			String path = oid + "/" + attachment.getFileName();
			// The file is written before the row is inserted; if writing throws, the insert never
			// runs and no row points at a missing file.
			FileUtils.writeByteArrayToFile(new File(WxMpConfiguration.getAttachmentFolder(), path), data);
			ctx.getDBManager().execPrepareUpdate("insert into " + getAttachmentTable()
					+ " (OID, FormKey, FileName, BillOID, Path) values (?, ?, ?, ?, ?)", oid,
					attachment.getFormKey(), attachment.getFileName(), attachment.getOid(), path);
			return path;
		});
	}

	@Override
	public byte[] load(String formKey, String filePath) {
		return SessionUtils.processWithContext(null, ctx -> {
			// 只读取附件表中登记过的文件
			DataTable dt = ctx.getDBManager().execPrepareQuery(
					"select Path from " + getAttachmentTable() + " where FormKey = ? and Path = ?", formKey, filePath);
			// No row for this form key and path means the file is refused, even if it exists on
			// disk.
			if (!dt.first()) {
				throw new IllegalArgumentException("文件不存在: " + filePath);
			}
			// The file is read from the stored Path column, resolved against the attachment folder
			// in the same way save wrote it.
			return FileUtils.readFileToByteArray(new File(WxMpConfiguration.getAttachmentFolder(), dt.getString("Path")));
		});
	}

	@Override
	public List<AttachmentStruct> list(int pageNo, int pageSize, String fileName, String formKey) {
		return SessionUtils.processWithContext(null, ctx -> {
			StringBuilder sql = new StringBuilder("select FormKey, FileName, BillOID, Path from ");
			List<Object> paras = appendFilter(sql, fileName, formKey);
			sql.append(" order by OID desc");
			// Pages start at 1: pageNo 3 with pageSize 20 skips (3-1)*20 = 40 rows and takes the
			// next 20, newest OID first; the JDBC URL is passed so the range clause can suit the
			// database.
			String rangeSql = DBTypeUtils.adaptSqlRange(sql.toString(), (pageNo - 1) * pageSize, pageSize,
					YigoDBHelper.getJdbcUrl(ctx));
			DataTable dt = ctx.getDBManager().execPrepareQuery(rangeSql, paras.toArray());
			List<AttachmentStruct> result = new ArrayList<>();
			while (dt.next()) {
				result.add(new AttachmentStruct(dt.getString("FormKey"), dt.getString("FileName"),
						dt.getLong("BillOID"), dt.getString("Path")));
			}
			return result;
		});
	}

	@Override
	public int count(String fileName, String formKey) {
		return SessionUtils.processWithContext(null, ctx -> {
			StringBuilder sql = new StringBuilder("select count(*) AS TOTALCOUNT from ");
			List<Object> paras = appendFilter(sql, fileName, formKey);
			DataTable dt = ctx.getDBManager().execPrepareQuery(sql.toString(), paras.toArray());
			// An empty result gives 0 rather than an exception.
			return dt.first() ? dt.getInt("TOTALCOUNT") : 0;
		});
	}

	/**
	 * 接上附件表及 list/count 共用的过滤条件：文件名模糊匹配，formKey 非空时精确匹配
	 * 
	 * @return 条件的参数
	 */
	private List<Object> appendFilter(StringBuilder sql, String fileName, String formKey) {
		sql.append(getAttachmentTable()).append(" where FileName like ?");
		List<Object> paras = new ArrayList<>();
		// An empty fileName gives the pattern %%, which matches every row whose FileName is not
		// null.
		paras.add("%" + fileName + "%");
		// A blank formKey (null, empty or whitespace) adds no condition, so files of all forms are
		// included.
		if (StringUtils.isNotBlank(formKey)) {
			sql.append(" and FormKey = ?");
			paras.add(formKey);
		}
		return paras;
	}
}
