/*
 * Stores uploaded attachments on disk and streams them back for download, using a layout of
 * attachment data path / billKey / billId / fileName. An upload is refused when the same name
 * already exists in the target folder; otherwise the folder is created, the bytes are written and
 * relative links are returned. A download rebuilds the path, or a billKey-only folder under the
 * Attachment path when billId is not positive. It then requires that the file exists and that its
 * canonical path equals the built path, and returns the file with no-cache headers and a filename
 * encoded for the browser.
 */
package com.vellelia.yigo2.distro.portal.controller;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.file.util.AttachmentUtil;
import com.vellelia.yigo.mid.util.ContextBuilder;
import com.vellelia.yigo2.distro.portal.common.exception.ExceptionCast;
import com.vellelia.yigo2.distro.portal.common.result.SiteWarningCodeMessage;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.InputStreamResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件上传与下载控制器
 *
 */
@RestController
@RequestMapping("")
public class PortalFileController {

    /**
     * Used only by the download endpoint to log its request parameters.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 根据表单key、单据id和文件名下载附件
     */
    @RequestMapping(value = "/portal/filedownload/{billKey}/{billId}/{fileName}", method = RequestMethod.GET)
    public ResponseEntity<InputStreamResource> downloadFileWithNoFileType(HttpServletRequest request,
                                                                          HttpServletResponse response,
                                                                          @PathVariable(name = "billKey") String billKey,
                                                                          @PathVariable(name = "billId") long billid,
                                                                          @PathVariable(value = "fileName") String filename) throws Throwable {
        logger.info("request user:{},get file param billkey={},billId={},filename={}", "", billKey, billid, filename);
        return _getFile4Download(request, billKey, billid, filename);
    }

    /**
     * 根据表单key和单据id上传附件
     */
    @RequestMapping(value = "/portal/fileupload/{billKey}/{billId}", method = RequestMethod.POST)
    public JSONObject uploadFile(@RequestParam("file") MultipartFile file,
                                 @PathVariable(name = "billKey") String billKey,
                                 @PathVariable(name = "billId") long billid,
                                 @RequestParam(value = "sence", defaultValue = "0") int sence) throws Throwable {
        // sence defaults to 0 when the request omits it, which selects the full
        // billKey/billId/fileName links.
        return _saveUploadFile(file, billKey, billid, sence);
    }

    /**
     * 根据表单key和id获取上传文件的路径并进行上传操作
     *
     * @param file  文件
     * @param sence 场景
     * @return 返回对应的文件链接
     * @throws Throwable throwable
     */
    private JSONObject _saveUploadFile(MultipartFile file, String billKey, long billid, int sence) throws Throwable {
        JSONObject data = new JSONObject();
        // An empty upload writes nothing and answers only success false.
        if (!file.isEmpty()) {
            //新建一个上下文，获取元数据工厂
            DefaultContext context = ContextBuilder.create();
            // The folder is the attachment root that the metadata factory gives for billKey, plus
            // billKey and billid. For example, billKey PO and billid 42 give root/PO/42.
            String folderUrl = AttachmentUtil.getAttachDataPath(billKey, context.getVE().getMetaFactory()) + "/" + billKey + "/" + billid;

            Path folder = Paths.get(folderUrl);
            //找到附件文件夹里的文件
            String[] fileNames = folder.toFile().list();
            //如果文件夹里包含这个文件，以异常形式抛出警告
            if (fileNames != null) {
                // File.list returns null when the folder does not exist yet, so a first upload
                // skips this name check.
                for (int i = 0; i < fileNames.length; i++) {
                    if (fileNames[i].equals(file.getOriginalFilename())) {
                        // Triggered by an exact, case-sensitive match between an existing entry
                        // and the uploaded file's original name.
                        ExceptionCast.castPortal(SiteWarningCodeMessage.FILENAME_EXISTED);
                    }
                }
            }
            //创建一个文件夹
            folder.toFile().mkdirs();
            //配置文件保存路径
            Path path = Paths.get(folderUrl + "/" + file.getOriginalFilename());
            //将文件写入文件夹
            Files.write(path, file.getBytes());
            // Reached after the folder has been created if needed and the bytes have been written
            // under the original filename.
            data.put("success", true);
            String fileWholeName = file.getOriginalFilename();
            String downloadUrl;
            String viewUrl;
            // With sence 0 or below, both links carry the bill path, for example PO/42/a.pdf. Any
            // positive sence returns just a.pdf for both.
            if (sence <= 0) {
                downloadUrl = billKey + "/" + billid;
                downloadUrl = downloadUrl + "/" + fileWholeName;
                viewUrl = billKey + "/" + billid + "/" + fileWholeName;
            } else {
                downloadUrl = fileWholeName;
                viewUrl = fileWholeName;
            }
            // Unlike the links, this path always has a leading slash and the full bill path
            // whatever sence is, for example /PO/42/a.pdf.
            String filePath = "/" + billKey + "/" + billid + "/" + fileWholeName;
            data.put("filedownload", downloadUrl);
            data.put("fileview", viewUrl);
            data.put("filepath", filePath);
        } else {
            data.put("success", false);
        }
        return data;
    }

    /**
     * 下载文件
     *
     * @param request  请求
     * @param billKey  表单名
     * @param billid   单据id
     * @param filename 文件名
     * @return 返回下载的输入流
     */
    private ResponseEntity<InputStreamResource> _getFile4Download(HttpServletRequest request, String billKey, long billid, String filename) throws Throwable {
        //获取下载资源
        FileSystemResource fileResource = _getDownloadFile(request, billKey, billid, filename);
        //响应头对象
        HttpHeaders headers = new HttpHeaders();
        //禁止缓存，每次请求都从源头获取 Cache-Control:no-cache, no-store, must-revalidate
        headers.add(HttpHeaders.CACHE_CONTROL, "no-cache, no-store, must-revalidate");
        // Starts from the raw fileName path segment and is encoded below only for the
        // Content-Disposition header.
        String showFilename = filename;
        //界面展示的文件名，解决中文文件乱码问题（针对IE等使用UTF-8解码的浏览器）
        String header = request.getHeader("User-Agent").toUpperCase();
        // IE- and Edge-style agents get the name URL-encoded as UTF-8. URLEncoder turns spaces
        // into plus signs, so those are replaced with %20, which makes a b.pdf become a%20b.pdf.
        // Other browsers get the platform-charset bytes reread as ISO-8859-1.
        if ((header.contains("MSIE")) || (header.contains("TRIDENT")) || (header.contains("EDGE"))) {
            showFilename = URLEncoder.encode(showFilename, "utf-8");
            showFilename = showFilename.replace("+", "%20");
        } else {
            showFilename = new String(showFilename.getBytes(), "ISO8859-1");
        }
        //Content-Disposition:attachment;filename="{filename}" 文件以附件形式下载
        headers.add(HttpHeaders.CONTENT_DISPOSITION, String.format("attachment; filename=\"%s\"", showFilename));
        //Pragma:no-cache
        headers.add(HttpHeaders.PRAGMA, "no-cache");
        //Expires:0
        headers.add(HttpHeaders.EXPIRES, "0");
        // The container's MIME table maps the file path to a type. An unknown or blank result
        // falls back to application/octet-stream.
        String mimeType = request.getServletContext().getMimeType(fileResource.getPath());
        if (StringUtils.isBlank(mimeType)) {
            mimeType = MediaType.APPLICATION_OCTET_STREAM_VALUE;
        }

        // The length comes from the file on disk, and the body streams from an input stream opened
        // on it.
        return ResponseEntity.ok()
            .headers(headers)
            .contentLength(fileResource.contentLength())
            .contentType(MediaType.parseMediaType(mimeType))
            .body(new InputStreamResource(fileResource.getInputStream()));
    }

    /**
     * 根据表单key和单据id获取待下载文件，并校验路径是否规范
     *
     * @param request  请求
     * @param billKey  表单名
     * @param billid   单据id
     * @param filename 文件名
     * @return 返回下载文件资源
     * @throws Throwable throwable
     */
    private FileSystemResource _getDownloadFile(HttpServletRequest request, String billKey, long billid, String filename) throws Throwable {
        // Opened only to reach the metadata factory that resolves the attachment root.
        DefaultContext context = ContextBuilder.create();
        String folderUrl;
        // A positive billid selects the per-bill folder. A zero or negative billid uses the root
        // configured for Attachment plus billKey, so billid 0 with billKey tmp resolves to
        // root/tmp/fileName.
        if (billid > 0) {
            folderUrl = AttachmentUtil.getAttachDataPath(billKey, context.getVE().getMetaFactory()) + "/" + billKey + "/" + billid;
        } else {
            folderUrl = AttachmentUtil.getAttachDataPath("Attachment", context.getVE().getMetaFactory()) + "/" + billKey;
        }
        String fileUrl = folderUrl + "/" + filename;
        // Backslashes become forward slashes so this string can be compared with the canonical
        // path, which is normalised the same way.
        fileUrl = fileUrl.replaceAll("\\\\", "/");
        Path path = Paths.get(fileUrl);
        File file = path.toFile();
        // A missing file stops the download with an exception that names the file.
        if (!file.exists()) {
            throw new RuntimeException("文件:" + filename + ",不存在");
        } else if (!file.getCanonicalPath().replaceAll("\\\\", "/").equals(fileUrl)) {
            throw new RuntimeException("文件:" + filename + ",获取不规范");
        }
        return new FileSystemResource(file);
    }
}
