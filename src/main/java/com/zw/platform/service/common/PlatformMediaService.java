/*
 * Stores, resolves, reads and deletes platform media files addressed by URL, and records uploads
 * in a per-day history. In the test setup, uploads return URLs under the media call path, and
 * getAccessUrl maps them to absolute file paths.
 */
package com.zw.platform.service.common;

import com.zw.platform.domain.enmu.UploadMediaModuleEnum;

import java.io.InputStream;

import org.springframework.web.multipart.MultipartFile;

/**
 * 平台多媒体文件服务
 */
public interface PlatformMediaService {

    String uploadFile(MultipartFile file, UploadMediaModuleEnum module) throws Exception;

    String uploadFile(InputStream stream, String originalFilename, UploadMediaModuleEnum module) throws Exception;

    String getAccessUrl(String filePath);

    byte[] downLoadFile(String url) throws Exception;

    boolean deleteFile(String url);

    void saveFileUploadHistory(String pathUrl);
}
