/*
 * MyBatis mapper returning every non-null invoice picture path from consume criterion rows, one
 * string per row, with duplicates kept.
 */
package com.zw.energy.repository;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface ConsumeCriterionDao {

    @Select("SELECT invoice_picture FROM zw_m_consume_criterion WHERE invoice_picture IS NOT NULL")
    List<String> listAllInvoicePicture();
}
