/*
 * Integration test of the media service against the application context and a real Redis. It
 * checks that images are redrawn but keep their size, that plain files are stored as they are, and
 * that URLs map to files under the test media folder. It also checks that each upload is pushed
 * onto today's history list and that names or URLs leaving the media folder are refused.
 */
package com.zw.platform.service.common.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zw.common.exception.BusinessException;
import com.zw.platform.domain.enmu.UploadMediaModuleEnum;
import com.zw.platform.service.common.PlatformMediaService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.mock.web.MockMultipartFile;

@SpringBootTest
class PlatformLocationMediaServiceImplTest {

    @Autowired
    private PlatformMediaService mediaService;
    @Autowired
    private StringRedisTemplate redisTemplate;

    @Test
    void uploadsRedrawnImagesAndPlainFilesIntoTheModuleFolder() throws Exception {
        // The source images are 3x2 RGB without alpha, made by image().
        String png = mediaService.uploadFile(file("a.png", image("png")), UploadMediaModuleEnum.VEHICLE);
        String jpg = mediaService.uploadFile(file("b.jpg", image("jpg")), UploadMediaModuleEnum.VEHICLE);
        // The extension check ignores case: "c.JFIF" is accepted as an image, and its URL ends in
        // lower-case ".jfif".
        String jfif = mediaService.uploadFile(file("c.JFIF", image("jpg")), UploadMediaModuleEnum.VEHICLE);
        String txt = mediaService.uploadFile(file("d.txt", "text".getBytes()), UploadMediaModuleEnum.VEHICLE);

        // Only the module folder and the extension are asserted, not the generated name.
        assertThat(png).startsWith("/mediaserver/vehicle/").endsWith(".png");
        assertThat(jpg).startsWith("/mediaserver/vehicle/").endsWith(".jpg");
        assertThat(jfif).endsWith(".jfif");
        // In the test configuration, getAccessUrl swaps the prefix /mediaserver/ for the local
        // folder target/media/ and returns an absolute path.
        assertEquals(new File(png.replace("/mediaserver/", "target/media/")).getAbsolutePath(), mediaService.getAccessUrl(png));
        for (String url : List.of(png, jpg, jfif)) {
            BufferedImage stored = ImageIO.read(new File(mediaService.getAccessUrl(url)));
            assertEquals(3, stored.getWidth());
            assertEquals(2, stored.getHeight());
        }
        // The PNG comes back with an alpha channel although the source had none, which shows it
        // was redrawn rather than copied.
        assertTrue(ImageIO.read(new File(mediaService.getAccessUrl(png))).getColorModel().hasAlpha());
        // Non-image files are stored byte for byte.
        assertArrayEquals("text".getBytes(), mediaService.downLoadFile(txt));
        // The history key is user_media_upload_history followed by today in ISO form. The list is
        // newest first, since each upload is pushed on top, so reading 0..3 takes this test's four
        // uploads.
        List<String> history = redisTemplate.opsForList().range("user_media_upload_history:" + LocalDate.now(), 0, 3);
        assertEquals(List.of(txt, jfif, jpg, png), history);
    }

    @Test
    void storesStreamUnderItsNameThenReadsAndDeletesIt() throws Exception {
        // Stream uploads keep the given file name, so the URL can be predicted.
        String url = mediaService.uploadFile(new ByteArrayInputStream(new byte[] {1, 2}), "a.bin", UploadMediaModuleEnum.USER);

        assertEquals("/mediaserver/user/a.bin", url);
        assertArrayEquals(new byte[] {1, 2}, mediaService.downLoadFile(url));
        // The first delete removes the file and returns true; the second finds nothing and returns
        // false.
        assertTrue(mediaService.deleteFile(url));
        assertFalse(mediaService.deleteFile(url));
    }

    @Test
    void refusesUnreadableImagesAndPathsOutsideTheMediaFolder() throws Exception {
        // A .png whose bytes are not an image is rejected instead of stored.
        assertThrows(BusinessException.class,
            () -> mediaService.uploadFile(file("a.png", "no image".getBytes()), UploadMediaModuleEnum.USER));
        // A name containing ../ would escape the module folder, so it is rejected.
        assertThrows(BusinessException.class,
            () -> mediaService.uploadFile(new ByteArrayInputStream(new byte[1]), "../a.bin", UploadMediaModuleEnum.USER));
        // A real file just outside the media folder, so the checks below show refusal rather than
        // a missing file.
        File outside = Files.write(Paths.get("target/outside.txt"), new byte[1]).toFile();
        assertThrows(BusinessException.class, () -> mediaService.downLoadFile("/mediaserver/../outside.txt"));
        // deleteFile reports the refusal as false instead of throwing, and the file survives.
        assertFalse(mediaService.deleteFile("/mediaserver/../outside.txt"));
        assertTrue(outside.exists());
    }

    @Test
    void findsModuleByNameWithUserAsDefault() {
        // Finds a module by its name.
        assertEquals(UploadMediaModuleEnum.ENERGY_REFUEL, UploadMediaModuleEnum.getModuleEnumByModule("energy_refuel"));
        // An unknown name falls back to USER.
        assertEquals(UploadMediaModuleEnum.USER, UploadMediaModuleEnum.getModuleEnumByModule("nothing"));
    }

    private static MockMultipartFile file(String name, byte[] content) {
        // The content type is left null, so only the name and the bytes reach the service.
        return new MockMultipartFile("file", name, null, content);
    }

    private static byte[] image(String format) throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // A blank 3x2 RGB image encoded in the requested format.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), format, os);
        return os.toByteArray();
    }
}
