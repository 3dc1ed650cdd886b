/*
 * Installs itself as the default handler for uncaught exceptions in the process, so every crash
 * ends up here. The stack trace is printed and also written into an in-memory buffer. Only when
 * AppLog.enabled is true is that text appended to errorlog.txt in external storage, followed by a
 * timestamp banner to the minute. The process then exits with status 0.
 */
package com.alsania.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	private static CrashHandler instance;
	
	private CrashHandler(){}
	
	public static CrashHandler getInstance(Context context){
		if(instance!=null){
			return instance;
		}else{
			return new CrashHandler();
		}
	}
	/**
	 * The handler has no effect until install is called. Any previously set default handler is
	 * replaced and not kept, so it no longer runs.
	 */
	public void install(){
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// 打印出错误堆栈
			ex.printStackTrace();
			// 将堆栈信息写到一个ByteArrayOutputStream里面
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			PrintWriter writer = new PrintWriter(buffer);
			ex.printStackTrace(writer);
			writer.close();
			if (AppLog.enabled) {
				// 获取ByteArrayOutputStream里面的错误信息存到StringBuilder里面
				StringBuilder builder = new StringBuilder(buffer.toString());
				try {
					Date date = new Date();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					String time = formatter.format(date);
					builder.append("===========================" + time + "============================");// 在打印的错误信息中添加本次出错时间
					builder.append("\n\n");
					// 将错误信息存入到errorlog.txt里面去
					File file = new File(Environment.getExternalStorageDirectory(), "errorlog.txt");
					FileWriter fileWriter;
					// The file is opened in append mode, so each crash adds to the same file. An
					// IOException while writing is printed, and the exit still follows.
					fileWriter = new FileWriter(file, true);
					fileWriter.write(builder.toString());
					fileWriter.flush();
					fileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 关闭存储错误信息的ByteArrayOutputStream
			buffer.close();
			// 系统退出
			System.exit(0);
		} catch (Exception e) {
			// If anything before System.exit throws, the exception is printed and the handler
			// returns without ending the process.
			e.printStackTrace();
		}
		
	}
}
