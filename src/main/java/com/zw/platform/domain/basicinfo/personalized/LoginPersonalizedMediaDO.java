/*
 * Login background media entry holding only the stored file name.
 */
package com.zw.platform.domain.basicinfo.personalized;

import lombok.Data;

/**
 * 登录页背景多媒体
 */
@Data
public class LoginPersonalizedMediaDO {

    private String fileName;
}
