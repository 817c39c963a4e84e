/*
 * Stores uploaded media under a configured base directory, in a sub-directory per module, and
 * returns a URL made of the configured call path, the module path and the file name. The same URLs
 * map back to disk paths for download and delete. Images with a listed suffix are decoded and
 * redrawn into a new BufferedImage before they are written. Other files are copied as they arrive.
 * Both upload methods push the returned URL onto a per-day Redis history list. Caller-supplied
 * names and URLs pass through resolveInDirectory, which throws when the normalized path leaves the
 * base directory.
 */
package com.zw.platform.service.common.impl;

import com.zw.common.exception.BusinessException;
import com.zw.common.utils.DateUtil;
import com.zw.platform.basic.constant.RedisKeyEnum;
import com.zw.platform.basic.core.ConfigHelper;
import com.zw.platform.basic.core.RedisHelper;
import com.zw.platform.domain.enmu.UploadMediaModuleEnum;
import com.zw.platform.service.common.PlatformMediaService;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class PlatformLocationMediaServiceImpl implements PlatformMediaService {

    private static final Logger logger = LoggerFactory.getLogger(PlatformLocationMediaServiceImpl.class);

    @Autowired
    private ConfigHelper configHelper;

    /**
     * The suffixes are compared in lowercase, as getSuffix returns them. Only these are decoded
     * and redrawn; anything else is stored byte for byte.
     */
    private static final List<String> validImageSuffix = Arrays.asList("png", "jpg", "jpeg", "gif", "svg", "pjpeg", "pjp", "jfif");

    @Override
    public String uploadFile(MultipartFile file, UploadMediaModuleEnum module) throws Exception {
        // The two strings are joined with no separator in between. createDirectories does nothing
        // when the directory already exists.
        String directoryPath = getStoreWorkFileDir() + module.getPath();
        Files.createDirectories(Paths.get(directoryPath));
        // The suffix is the lowercased text after the last dot, so "Photo.JPG" gives "jpg".
        String suffix = getSuffix(file.getOriginalFilename());
        InputStream inputStream;
        if (validImageSuffix.contains(suffix)) {
            // The source stream is read and closed inside getBufferedImage. An undecodable file
            // ends in BusinessException before anything is written.
            BufferedImage bufferedImage = redrawImage(getBufferedImage(file.getInputStream(), suffix), suffix);
            // 将重绘后的图片写入缓存流中
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                // "pjpeg", "pjp" and "jfif" have to be written with the "jpeg" writer. Every other
                // suffix is used directly as the ImageIO format name.
                ImageIO.write(bufferedImage, suffix.startsWith("pjp") || "jfif".equals(suffix) ? "jpeg" : suffix, os);
            } catch (IOException e) {
                throw new BusinessException("多媒体文件上传失败");
            }
            // 转为输入流
            inputStream = new ByteArrayInputStream(os.toByteArray());
        } else {
            inputStream = file.getInputStream();
        }

        // The caller's file name is discarded and only its suffix is kept. The result looks like
        // "<millis>_<yyyyMMddHHmmss>.png".
        String fileName = System.currentTimeMillis() + "_" + DateUtil.format(new Date(), "yyyyMMddHHmmss") + "." + suffix;
        String accessPath = directoryPath + "/" + fileName;
        File resultFile = new File(accessPath);
        // Both streams close when the block ends, including the one that holds the redrawn bytes.
        try (inputStream; FileOutputStream fileOutputStream = new FileOutputStream(accessPath)) {
            IOUtils.copy(inputStream, fileOutputStream);
            // These calls change only the owner's permissions, and they run after the copy has
            // finished.
            resultFile.setExecutable(false);
            resultFile.setWritable(false);
            resultFile.setReadable(true);
            String pathUrl = configHelper.getPlatformMediaCallPath() + module.getPath() + "/" + fileName;
            saveFileUploadHistory(pathUrl);
            return pathUrl;
        }
    }

    @Override
    public String uploadFile(InputStream stream, String originalFilename, UploadMediaModuleEnum module) throws Exception {
        String directoryPath = getStoreWorkFileDir() + module.getPath();
        Files.createDirectories(Paths.get(directoryPath));
        Path accessPath = resolveInDirectory(directoryPath, originalFilename);
        try (FileOutputStream fileOutputStream = new FileOutputStream(accessPath.toFile())) {
            IOUtils.copy(stream, fileOutputStream);
            // The URL uses the name as given, not the normalized path that was written.
            String pathUrl = configHelper.getPlatformMediaCallPath() + module.getPath() + "/" + originalFilename;
            saveFileUploadHistory(pathUrl);
            return pathUrl;
        }
    }

    /**
     * Both paths are normalized before they are compared, and Path.startsWith compares whole name
     * elements. With base /m/user, "a/../b.png" resolves to /m/user/b.png and is accepted.
     * "../vehicle/x" and "/m/user2/x" fail the prefix check and are rejected. "." fails the
     * equality check and is rejected.
     */
    private static Path resolveInDirectory(String directoryPath, String fileName) {
        Path base = Paths.get(directoryPath).toAbsolutePath().normalize();
        Path target = base.resolve(fileName).normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            throw new BusinessException("多媒体文件上传失败");
        }
        return target;
    }

    private String getSuffix(String fileName) {
        return StringUtils.lowerCase(StringUtils.substringAfterLast(fileName, "."));
    }

    /**
     * ImageIO.read returns null when no reader fits the data. A read IOException is logged and
     * also leaves the image null, so both cases end in the same BusinessException.
     */
    private BufferedImage getBufferedImage(InputStream inputStream, String suffix) {
        BufferedImage image = null;
        try (inputStream) {
            image = ImageIO.read(inputStream);
        } catch (IOException e) {
            logger.error("读取{}图片失败", suffix, e);
        }
        if (image == null) {
            throw new BusinessException("多媒体文件上传失败");
        }
        return image;
    }

    /**
     * 重绘图片，png和gif保留透明通道
     */
    private BufferedImage redrawImage(BufferedImage image, String suffix) {
        int type = "png".equals(suffix) || "gif".equals(suffix) ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
        BufferedImage newImage = new BufferedImage(image.getWidth(), image.getHeight(), type);
        Graphics2D graphics = newImage.createGraphics();
        graphics.drawImage(image, 0, 0, null);
        graphics.dispose();
        return newImage;
    }

    public String getStoreWorkFileDir() {
        String path;
        // On Windows the drive "D:" is put in front, so "/media/" becomes "D:/media/".
        if (System.getProperty("os.name").toLowerCase().indexOf("windows") != -1) {
            path = "D:" + configHelper.getPlatformMediaPath();
        } else {
            path = configHelper.getPlatformMediaPath();
        }
        return path;
    }


    @Override
    public String getAccessUrl(String filePath) {
        // Every occurrence of the call path is removed, so "<callPath>user/a.png" becomes
        // "user/a.png". Without the call path, a single leading slash is dropped, so "/user/a.png"
        // also becomes "user/a.png".
        if (filePath.contains(configHelper.getPlatformMediaCallPath())) {
            filePath = filePath.replace(configHelper.getPlatformMediaCallPath(), "");
        } else if (filePath.startsWith("/")) {
            filePath = filePath.substring(filePath.indexOf("/") + 1);
        }
        return resolveInDirectory(getStoreWorkFileDir(), filePath).toString();
    }

    @Override
    public byte[] downLoadFile(String url) throws Exception {
        // The whole file is loaded into memory. A missing file or a rejected path throws out of
        // this method.
        try (FileInputStream fileInputStream = new FileInputStream(getAccessUrl(url))) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            IOUtils.copy(fileInputStream, outputStream);
            return outputStream.toByteArray();
        }
    }

    @Override
    public boolean deleteFile(String url) {
        try {
            File file = new File(getAccessUrl(url));
            // This returns false when the file does not exist. A path rejected by getAccessUrl is
            // caught below and also gives false.
            return file.delete();
        } catch (Exception e) {
            logger.error("删除用户多媒体文件失败,路径: {}", url);
            return false;
        }
    }

    @Override
    public void saveFileUploadHistory(String pathUrl) {
        if (StringUtils.isBlank(pathUrl)) {
            return;
        }
        // The history key is per day, built from a "yyyy-MM-dd" string. A blank URL is ignored and
        // never recorded.
        String date = LocalDateTime.now().format(DateUtil.getFormatter("yyyy-MM-dd"));
        RedisHelper.addToListTop(RedisKeyEnum.USER_MEDIA_UPLOAD_HISTORY.of(date), pathUrl);
    }
}
