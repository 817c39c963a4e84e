/*
 * MyBatis mapper returning the login_background column of every personalization row, for the
 * caller to parse as JSON.
 */
package com.zw.platform.repository.modules;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface PersonalizedDao {

    /**
     * 每行为登录页背景的JSON数组
     */
    @Select("SELECT login_background FROM zw_c_personalized")
    List<String> getAllLoginBgMedia();
}
