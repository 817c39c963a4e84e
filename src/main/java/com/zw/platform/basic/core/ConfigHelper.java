package com.zw.platform.basic.core;

import lombok.Getter;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 平台配置
 */
@Getter
@Component
public class ConfigHelper {

    /**
     * 多媒体文件存放目录，以/结尾
     */
    @Value("${platform.media.path}")
    private String platformMediaPath;

    /**
     * 多媒体文件访问url前缀
     */
    @Value("${platform.media.call-path}")
    private String platformMediaCallPath;
}
