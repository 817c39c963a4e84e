/*
 * MyBatis mapper returning every non-null vehicle photo path, one per vehicle row.
 */
package com.zw.platform.basic.repository;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface NewVehicleDao {

    @Select("SELECT vehicle_photo FROM zw_m_vehicle_info WHERE vehicle_photo IS NOT NULL")
    List<String> getAllVehiclePhoto();
}
