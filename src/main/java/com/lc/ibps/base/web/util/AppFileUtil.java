/*
 * Gives static access to the absolute attachment directory and to real paths under the web
 * application root. Both values are injected by Spring when this component is created.
 */
package com.lc.ibps.base.web.util;

import java.io.File;

import javax.servlet.ServletContext;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.context.ServletContextAware;

/**
 * 附件目录（配置 attach.path）和 web 根目录下的路径。
 */
@Component
public class AppFileUtil implements ServletContextAware {
	/**
	 * A relative attach.path is resolved against the working directory. It is null until Spring
	 * calls the setter.
	 */
	public static String ATTACH_PATH;
	private static ServletContext servletContext;

	@Value("${attach.path}")
	public void setAttachPath(String attachPath) {
		ATTACH_PATH = new File(attachPath).getAbsolutePath();
	}

	@Override
	public void setServletContext(ServletContext context) {
		servletContext = context;
	}

	public static String getRealPath(String path) {
		// Returns null when the container cannot map the path to a directory on disk.
		return servletContext.getRealPath(path);
	}

	public static String getBasePath() {
		return getRealPath("/");
	}
}
