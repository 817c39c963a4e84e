/*
 * Boots the Spring Boot application and wires one Quartz job into the auto-configured scheduler.
 * The job detail is stored durably and fired by a cron trigger. A startup runner logs the
 * trigger's next fire time. A customizer puts the Spring context into the scheduler context, so
 * the job can reach beans from there.
 */
package com.zw;

import com.zw.platform.task.DeleteLoginBgMediaJob;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.quartz.SchedulerFactoryBeanCustomizer;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class Application {

    private static final Logger logger = LoggerFactory.getLogger(Application.class);

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }

    /**
     * 定时删除用户上传且没有使用多媒体文件
     */
    @Bean
    public JobDetail deleteLoginBgMediaJobDetail() {
        // Durable, so the stored job stays in the scheduler even when no trigger points at it.
        return JobBuilder.newJob(DeleteLoginBgMediaJob.class).withIdentity("deleteLoginBgMediaJob").storeDurably().build();
    }

    @Bean
    public Trigger deleteLoginBgMediaTrigger(JobDetail deleteLoginBgMediaJobDetail) {
        // Quartz cron fields are seconds, minutes, hours, day, month and weekday, so this fires
        // daily at 02:30:00 in the scheduler's time zone.
        return TriggerBuilder.newTrigger().forJob(deleteLoginBgMediaJobDetail).withIdentity("deleteLoginBgMediaTrigger")
            .withSchedule(CronScheduleBuilder.cronSchedule("0 30 2 * * ?")).build();
    }

    @Bean
    public ApplicationRunner deleteLoginBgMediaJobLogger(Scheduler scheduler, Trigger deleteLoginBgMediaTrigger) {
        // Runs after the context has started, and reads the trigger back from the scheduler by
        // key, so the logged time is the one the scheduler holds.
        return args -> logger.info("定时删除用户上传且没有使用多媒体文件任务已调度, 下次执行时间: {}",
            scheduler.getTrigger(deleteLoginBgMediaTrigger.getKey()).getNextFireTime());
    }

    @Bean
    public SchedulerFactoryBeanCustomizer schedulerContextCustomizer() {
        // Stores the ApplicationContext in the scheduler context under this key; a job must read
        // it with the same string.
        return schedulerFactoryBean -> schedulerFactoryBean.setApplicationContextSchedulerContextKey("applicationContextKey");
    }
}
