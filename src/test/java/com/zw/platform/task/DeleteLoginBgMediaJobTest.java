/*
 * Spring Boot integration tests for a Quartz job that removes uploaded media. One test checks that
 * the scheduler is running, reads the job's cron trigger and confirms the scheduler context
 * carries the Spring application context. The other uploads seven files and lists six of them
 * under yesterday's Redis upload-history key. It references four of them from database rows,
 * triggers the job, waits for the key to vanish and then checks which files remain on disk.
 */
package com.zw.platform.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zw.platform.domain.enmu.UploadMediaModuleEnum;
import com.zw.platform.service.common.PlatformMediaService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class DeleteLoginBgMediaJobTest {

    private static final JobKey JOB_KEY = JobKey.jobKey("deleteLoginBgMediaJob");

    @Autowired
    private Scheduler scheduler;
    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
    private PlatformMediaService mediaService;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private StringRedisTemplate redisTemplate;

    @Test
    void startsWithTheCleanUpScheduledNightly() throws Exception {
        assertTrue(scheduler.isStarted());
        // The cron fields read second, minute, hour, so the job fires at 02:30 every day; get(0)
        // expects the job to have at least one trigger.
        assertEquals("0 30 2 * * ?", ((CronTrigger) scheduler.getTriggersOfJob(JOB_KEY).get(0)).getCronExpression());
        assertSame(applicationContext, scheduler.getContext().get("applicationContextKey"));
    }

    @Test
    void deletesOnlyYesterdaysUploadsThatNothingUses() throws Exception {
        String[] names = {"background.png", "vehicle.png", "refuel.png", "criterion.png", "photo.png", "unused.png", "today.png"};
        String[] urls = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            urls[i] = mediaService.uploadFile(new ByteArrayInputStream(new byte[1]), names[i], UploadMediaModuleEnum.USER);
        }
        // LocalDate prints as ISO yyyy-MM-dd, so the key names yesterday's list; today.png is
        // never pushed to it.
        String history = "user_media_upload_history:" + LocalDate.now().minusDays(1);
        // Clearing the key first keeps entries from earlier runs out of the list.
        redisTemplate.delete(history);
        redisTemplate.opsForList().rightPushAll(history, urls[0], urls[1], urls[2], urls[3], urls[4], urls[5]);
        jdbcTemplate.update("DELETE FROM zw_c_personalized");
        // The second row's blank value covers a record with no media set.
        jdbcTemplate.update("INSERT INTO zw_c_personalized VALUES ('1', ?), ('2', ' ')", "[{\"fileName\":\"" + urls[0] + "\"}]");
        for (String table : new String[] {"zw_m_vehicle_info", "zw_m_refuel_record", "zw_m_consume_criterion"}) {
            jdbcTemplate.update("DELETE FROM " + table);
        }
        jdbcTemplate.update("INSERT INTO zw_m_vehicle_info VALUES ('1', ?)", urls[1]);
        jdbcTemplate.update("INSERT INTO zw_m_refuel_record VALUES ('1', ?)", urls[2]);
        jdbcTemplate.update("INSERT INTO zw_m_consume_criterion VALUES ('1', ?)", urls[3]);

        scheduler.triggerJob(JOB_KEY);
        // Quartz runs a triggered job on its own thread, so this polls at most 100 times at 100
        // ms, about ten seconds, until the key is gone.
        for (int i = 0; i < 100 && Boolean.TRUE.equals(redisTemplate.hasKey(history)); i++) {
            Thread.sleep(100);
        }

        assertFalse(redisTemplate.hasKey(history));
        for (int i = 0; i < names.length; i++) {
            // Every file except unused.png must still exist; the file name serves as the failure
            // message.
            assertEquals(!"unused.png".equals(names[i]), new File(mediaService.getAccessUrl(urls[i])).exists(), names[i]);
        }
    }
}
