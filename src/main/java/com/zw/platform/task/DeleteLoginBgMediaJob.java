/*
 * Quartz job that deletes media files uploaded yesterday that no record still references. It takes
 * Spring beans from the scheduler context and reads yesterday's upload list from Redis. It
 * collects every URL in use from login backgrounds, user photos, vehicle photos and two
 * invoice-picture sources, removes those from the list, and deletes the remaining files from disk.
 * It then drops the Redis key; any exception is logged and swallowed, so the scheduler never sees
 * a failure.
 */
package com.zw.platform.task;

import com.alibaba.fastjson.JSON;
import com.zw.common.utils.DateUtil;
import com.zw.energy.repository.ConsumeCriterionDao;
import com.zw.energy.repository.RefuelRecordDao;
import com.zw.platform.basic.constant.RedisKeyEnum;
import com.zw.platform.basic.core.RedisHelper;
import com.zw.platform.basic.core.RedisKey;
import com.zw.platform.basic.dto.UserDTO;
import com.zw.platform.basic.repository.NewVehicleDao;
import com.zw.platform.basic.service.UserService;
import com.zw.platform.domain.basicinfo.personalized.LoginPersonalizedMediaDO;
import com.zw.platform.repository.modules.PersonalizedDao;
import com.zw.platform.service.common.PlatformMediaService;
import com.zw.platform.service.common.impl.PlatformLocationMediaServiceImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * 定时删除用户上传且没有使用多媒体文件
 */
public class DeleteLoginBgMediaJob implements Job {
    private static final Logger logger = LoggerFactory.getLogger(DeleteLoginBgMediaJob.class);

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        try {
            // The scheduler context must hold the Spring context under this key; if it is missing,
            // the job quietly does nothing.
            ApplicationContext applicationContext = (ApplicationContext) jobExecutionContext.getScheduler().getContext().get("applicationContextKey");
            if (Objects.isNull(applicationContext)) {
                return;
            }
            PlatformMediaService mediaService = applicationContext.getBean(PlatformLocationMediaServiceImpl.class);
            if (Objects.isNull(mediaService)) {
                return;
            }
            // The Redis key is built from yesterday's date, so each run handles only the uploads
            // recorded for the previous day.
            String yesterday = DateUtil.getYesterdayStartTime("yyyy-MM-dd");
            RedisKey redisKey = RedisKeyEnum.USER_MEDIA_UPLOAD_HISTORY.of(yesterday);
            List<String> historyMediaUrl = RedisHelper.getList(redisKey);
            if (CollectionUtils.isEmpty(historyMediaUrl)) {
                return;
            }
            // removeAll matches exact strings and drops every copy of a match: history [a, b, a]
            // minus in-use [a] leaves [b]. Any stored form that differs from the history entry
            // does not protect the file.
            historyMediaUrl.removeAll(getAllUsingFileUrl(applicationContext));
            historyMediaUrl.forEach(pathUrl -> {
                // The stored URL is turned into a local path by the media service; a missing file
                // is skipped, and the result of delete is not checked.
                File targetFile = new File(mediaService.getAccessUrl(pathUrl));
                if (targetFile.exists()) {
                    targetFile.delete();
                }
            });
            // Reached only if nothing above threw; after an exception the day's key stays in
            // Redis.
            RedisHelper.delete(redisKey);
            // The count is the number of unreferenced entries, not the number of files actually
            // removed.
            logger.info("定时删除用户上传且没有使用多媒体文件,共{}个", historyMediaUrl.size());
        } catch (Exception e) {
            logger.error("定时删除用户上传且没有使用多媒体文件异常", e);
        }
    }

    /**
     * 获取所有使用的多媒体文件url
     */
    private List<String> getAllUsingFileUrl(ApplicationContext applicationContext) {
        // Duplicates across sources do no harm, because the list is only used as the argument to
        // removeAll.
        List<String> allUsingFileUrl = new ArrayList<>();
        allUsingFileUrl.addAll(getUsingBgMedia(applicationContext.getBean(PersonalizedDao.class)));
        allUsingFileUrl.addAll(getUsingUserPhoto(applicationContext.getBean(UserService.class)));
        allUsingFileUrl.addAll(getUsingVehiclePhoto(applicationContext.getBean(NewVehicleDao.class)));
        allUsingFileUrl.addAll(getUsingRefuelRecordInvoicePicture(applicationContext.getBean(RefuelRecordDao.class)));
        allUsingFileUrl.addAll(getUsingCriterionInvoicePicture(applicationContext.getBean(ConsumeCriterionDao.class)));
        return allUsingFileUrl;
    }

    /**
     * 获取正在使用背景图文件名称
     */
    private List<String> getUsingBgMedia(PersonalizedDao personalizedDao) {
        List<LoginPersonalizedMediaDO> allBgMediaInfo = new ArrayList<>();
        // Each stored value is a JSON array of media entries; blank rows are skipped and a null
        // result counts as empty. A malformed row throws, which aborts the whole run through the
        // catch in execute.
        Optional.ofNullable(personalizedDao.getAllLoginBgMedia()).orElse(new ArrayList<>()).stream()
            .filter(StringUtils::isNotBlank)
            .forEach(data -> allBgMediaInfo.addAll(JSON.parseArray(data, LoginPersonalizedMediaDO.class)));
        if (CollectionUtils.isEmpty(allBgMediaInfo)) {
            return new ArrayList<>();
        }
        // Only non-blank file names are kept as in-use values.
        return allBgMediaInfo.stream()
            .map(LoginPersonalizedMediaDO::getFileName)
            .filter(StringUtils::isNotBlank)
            .collect(Collectors.toList());
    }

    /**
     * 获取所有使用用户头像url
     */
    private List<String> getUsingUserPhoto(UserService userService) {
        List<UserDTO> allUser = userService.findAllUser();
        if (CollectionUtils.isEmpty(allUser)) {
            return new ArrayList<>();
        }
        // Users with a blank photograph add nothing.
        return allUser.stream().map(UserDTO::getPhotograph).filter(StringUtils::isNotBlank)
            .collect(Collectors.toList());
    }

    /**
     * 获取所有使用车辆图片url
     */
    private List<String> getUsingVehiclePhoto(NewVehicleDao newVehicleDao) {
        // Unlike the lookups above, this list gets no blank filtering before it is used.
        return new ArrayList<>(newVehicleDao.getAllVehiclePhoto());
    }

    /**
     * 获取所有正在使用的加油记录附件
     */
    private List<String> getUsingRefuelRecordInvoicePicture(RefuelRecordDao refuelRecordDao) {
        return new ArrayList<>(refuelRecordDao.listAllInvoicePicture());
    }

    /**
     * 获取所有正在使用的预设油耗附件
     */
    private List<String> getUsingCriterionInvoicePicture(ConsumeCriterionDao consumeCriterionDao) {
        // The DAO list is returned as is, without a copy or filtering.
        return consumeCriterionDao.listAllInvoicePicture();
    }
}
