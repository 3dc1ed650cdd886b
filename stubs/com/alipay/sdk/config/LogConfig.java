// Stand-in for Alipay SDK's LogConfig: the writer its log lines go to.
package com.alipay.sdk.config;

public class LogConfig {

	public interface LogWriter {
		void write(String line);
	}
}
