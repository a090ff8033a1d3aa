/*
 * Boots the Spring application, scanning every package under com.lc.ibps. This picks up the
 * utility components, the repository and the upload services.
 */
package com.lc.ibps.cloud.file;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 文件服务的启动类：附件中心、上传和下载。
 */
@SpringBootApplication(scanBasePackages = "com.lc.ibps")
public class FileServerApplication {
	public static void main(String[] args) {
		SpringApplication.run(FileServerApplication.class, args);
	}
}
