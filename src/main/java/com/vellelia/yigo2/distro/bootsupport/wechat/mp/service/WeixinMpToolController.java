/*
 * Exposes helper endpoints under /wechat/mp/ for a WeChat official account. They produce JS-SDK
 * signatures for a page URL, save media downloaded from WeChat into a WxFileStorage, and read
 * stored attachments back. The two signature endpoints differ only in where the page URL comes
 * from: the Referer header or a url parameter. Both media endpoints download through MpAppHelper
 * and share _doServerSave, which hands the bytes and an AttachmentStruct to the storage and
 * returns its path. loadFile, getFile and the paged list all read through the same optional
 * fileStorage, and the preview from loadFile points the client at getFile for the bytes.
 */
package com.vellelia.yigo2.distro.bootsupport.wechat.mp.service;

import com.alibaba.fastjson.JSON;
import com.vellelia.yigo2.distro.bootsupport.wechat.commom.intf.WxFileStorage;
import com.vellelia.yigo2.distro.bootsupport.wechat.commom.struc.AttachmentStruct;
import com.vellelia.yigo2.distro.bootsupport.wechat.commom.struc.FilePreviewStruct;
import com.vellelia.yigo2.distro.bootsupport.wechat.commom.struc.PageResult;
import com.vellelia.yigo2.distro.bootsupport.wechat.commom.struc.WechatResult;
import com.vellelia.yigo2.distro.bootsupport.wechat.mp.util.MpAppHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import me.chanjar.weixin.common.bean.WxJsapiSignature;
import me.chanjar.weixin.common.error.WxErrorException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 微信公众号的工业一些工具服务，例如JsapiSignature的获取申请.
 * 
 *
 */
@RestController
@RequestMapping(path = "/wechat/mp/")
public class WeixinMpToolController {

	/**
	 * Optional bean: when none exists this field stays null, and every media and attachment
	 * endpoint passes it on as it is.
	 */
	@Autowired(required = false)
	private WxFileStorage fileStorage;
	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * 获取jsapi签名参数
	 * <p>
	 * Example: http://ip:port/bws/wechat/mp/jsapi/someapp
	 * 
	 * @param request
	 * @return
	 * @throws IOException
	 * @throws WxErrorException
	 */
	@RequestMapping(path = "/jsapi/{appName}", produces = "application/json;charset=utf-8")
	public WxJsapiSignature getJsapiSignature(
			@PathVariable("appName") String appName, HttpServletRequest request
	) throws IOException, WxErrorException {

		// The Referer is taken as the URL of the page that will call the JS-SDK; it is null when
		// the browser sends no Referer.
		String url = request.getHeader("Referer");
		logger.info("请求地址-referer为 :" + url);

		// TODO: url的域必须与微信公众号的设置配置一致！
		WxJsapiSignature result = MpAppHelper.createJsapiSignature(appName, url);

		// The whole signature is serialised with fastjson only for this log line.
		logger.info("JsapiSignature的内容为:" + JSON.toJSONString(result));
		return result;
	}

	/**
	 * 获取jsapi签名参数，url由参数指定
	 * <p>
	 * Example: http://ip:port/bws/wechat/mp/jsapi/posturl/someapp
	 * 
	 * @param request
	 * @return
	 * @throws IOException
	 * @throws WxErrorException
	 */
	@RequestMapping(path = "/jsapi/posturl/{appName}", produces = "application/json;charset=utf-8")
	public WxJsapiSignature getJsapiSignatureWithParameter(
			@PathVariable("appName") String appName
			, @RequestParam("url") String url
			, HttpServletRequest request
	) throws IOException, WxErrorException {

		// Same as getJsapiSignature, but the page URL is a required request parameter, so the
		// result does not depend on the Referer header.
		logger.info("请求地址-referer为 :" + url);

		// TODO: url的域必须与微信公众号的设置配置一致！
		WxJsapiSignature result = MpAppHelper.createJsapiSignature(appName, url);

		logger.info("JsapiSignature的内容为:" + JSON.toJSONString(result));
		return result;
	}

	/**
	 * 获取用户多媒体信息，上传到文件服务器中
	 * <p>
	 * Example: http://ip:port/bws/wechat/mp/media/save/someapp
	 * 
	 * @param appName
	 * @param mediaId
	 * @param area
	 * @param oid
	 * @return
	 * @throws IOException
	 * @throws WxErrorException
	 */
	@RequestMapping(path = "/media/save/{appName}", produces = "application/json;charset=utf-8")
	public WechatResult saveMedia(
			// 微信应用名
			@PathVariable("appName") String appName
			// 媒体id
			, @RequestParam("mediaId") String mediaId
			// formkey的值
			, @RequestParam("area") String area
			// oid
	        , @RequestParam("oid") long oid
	) throws IOException, WxErrorException {

		// The media is first fetched from WeChat into a local file; the storage step then reads it
		// back from disk.
		File downloadFile = MpAppHelper.downloadFilefromWx(appName, mediaId);

		// 保存到服务器的地址
		String filepath = this._doServerSave(downloadFile, area,oid);

		// The stored path becomes the data of a success result; failures surface as thrown
		// exceptions rather than as success=false.
		WechatResult result = new WechatResult();
		result.setData(filepath);
		result.setSuccess(true);
		return result;
	}

	/**
	 * 以指定的保存类型方式保存媒体数据
	 * @param appName
	 * @param saveType
	 * @param mediaId
	 * @param area
	 * @param oid
	 * @return
	 * @throws IOException
	 * @throws WxErrorException
	 */
	@RequestMapping(path = "/media/save/{appName}/{saveType}", produces = "application/octet-stream;charset=utf-8")
	public String saveMediaWithSavetype(
			// 微信应用名
			@PathVariable("appName") String appName, @PathVariable("saveType") String saveType
			// 媒体id
			, @RequestParam("mediaId") String mediaId
			// formkey的值
			, @RequestParam("area") String area
			// oid
	        , @RequestParam("oid") long oid
	) throws IOException, WxErrorException {
         
		// Same flow as saveMedia, but the stored path is returned as the raw response body instead
		// of wrapped in a WechatResult.
		File downloadFile = MpAppHelper.downloadFilefromWx(appName, mediaId);

		// 保存到服务器的地址
		return this._doServerSave(downloadFile, area,oid);
	}

	/**
	 * Shared by both save endpoints; formKey receives the caller's area parameter and oid is
	 * passed through unchanged.
	 */
	private String _doServerSave(File downloadFile, String formKey, long oid) throws IOException {

		// The whole downloaded file is loaded into memory before saving.
		byte[] byte_data = FileUtils.readFileToByteArray(downloadFile);
		
		// The stored name is the downloaded file's own name, and the fourth field is an empty
		// string.
		AttachmentStruct attachmentStruct = new AttachmentStruct(formKey, downloadFile.getName(), oid, "");
		
		// Returns whatever path the storage reports for the saved attachment.
		return fileStorage.save(byte_data,attachmentStruct);
	}

	// =============================================微信力扫码取文件功能=============================================

	/**
	 * 映射到前端的文件/位置信息
	 * 
	 * @param formKey
	 * @param filePath
	 * @return
	 */
	@RequestMapping(path = "/loadFile", produces = "application/json;charset=utf-8")
	public WechatResult loadFile(@RequestParam("formKey") String formKey, @RequestParam("filePath") String filePath) {

		// Loads the full bytes; here they are used only to report their size in the preview.
		byte[] fileBytes = MpAppHelper.getAttachment(fileStorage, formKey, filePath);
		String[] filePathData = filePath.split("/");
		// The display name is the last '/'-separated segment, e.g. 'reports/a.pdf' gives 'a.pdf';
		// a path with no '/' is used whole.
		String fileName = filePathData[filePathData.length - 1];
		WechatResult mpResult = new WechatResult();
		FilePreviewStruct previewStruct = new FilePreviewStruct();
		previewStruct.setByteSize(fileBytes.length);
		previewStruct.setFileName(fileName);
		// 文件字节流的获取地址
		previewStruct.setFileUrl("/wechat/mp/getFileStream" + "?filePath=" + filePath + "&formKey=" + formKey);

		mpResult.setSuccess(true);
		mpResult.setData(previewStruct);

		return mpResult;

	}

	/**
	 * 返回文件字节流数组
	 * 
	 * @param filePath
	 * @param formKey
	 * @return
	 */
	@RequestMapping(path = "/getFileStream", method = RequestMethod.GET, produces = "application/octet-stream;charset=utf-8")
	public byte[] getFile(@RequestParam("filePath") String filePath, @RequestParam("formKey") String formKey) {
		// Returns the stored bytes unchanged as the body, declared as application/octet-stream.
		return MpAppHelper.getAttachment(fileStorage, formKey, filePath);
	}

	/**
	 * 获取已保存到发布的文件列表
	 * 
	 * @return
	 */
	@RequestMapping(path = "/getWxReportList", produces = "application/json;charset=utf-8")
	public WechatResult getPreviewFileList(
			// 分页号从1开始，意味着默认第1页
			@RequestParam(value = "pageNo", required = false, defaultValue = "1") int pageNo,
			@RequestParam(value = "pageSize", required = false, defaultValue = "20") int pageSize,
			// 文件名
			@RequestParam(value = "fileName", required = false, defaultValue = "") String fileName,
			@RequestParam(value = "formKey", required = false, defaultValue = "") String formKey) throws Throwable {

		WechatResult mpResult = new WechatResult();
		// The requested page number, 1-based by its default, and the page size go into the result.
		PageResult pageResult = new PageResult(pageNo, pageSize);

		// fileName and formKey default to empty strings when omitted and are passed on to the
		// helper as filters.
		List<AttachmentStruct> previewList = MpAppHelper.getPreviewFileList(fileStorage, pageNo, pageSize, fileName,
				formKey);
		pageResult.setData(previewList);
		// The total comes from a separate query with the same fileName and formKey, so the client
		// can work out the page count, e.g. 45 files at size 20 give 3 pages.
		int totalCount = MpAppHelper.getTotalCountAttachment(fileStorage, fileName, formKey);
		pageResult.setTotalCount(totalCount);

		// Success is set unconditionally; errors from the helper propagate as Throwable instead.
		mpResult.setSuccess(true);
		mpResult.setData(pageResult);

		return mpResult;
	}

}
