package com.zw.platform.basic.dto;

import lombok.Data;

/**
 * 用户
 */
@Data
public class UserDTO {

    /**
     * 头像url
     */
    private String photograph;
}
