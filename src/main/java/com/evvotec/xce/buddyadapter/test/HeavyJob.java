/*
 * Feeds each line of an input file to the subclass's process method and counts the lines in
 * mLines, then ends the JVM with status 0 on success. In check mode, lines are handled back to
 * back with no progress log. In process mode, each line is followed by a sleep of mProcessInterval
 * ms, and a background thread appends the current count to the log file every mLogInterval ms. The
 * mode must be set, by constructor or setCheck, before run is called.
 */
package com.evvotec.xce.buddyadapter.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public abstract class HeavyJob {


	private static final int DEFAULT_PROCESS_INTERVAL = 50;// ms
	private static final int DEFAULT_LOG_INTERVAL = 5000;// ms
	private static final String DEFAULT_INPUT_FILE = "/data/jobuser/tmp/input_ids.dat";
	private static final String DEFAULT_LOG_FILE = "/data/jobuser/tmp/processed_log.dat";

	private int mProcessInterval = DEFAULT_PROCESS_INTERVAL;
	private int mLogInterval = DEFAULT_LOG_INTERVAL;
	private String mInputFile = DEFAULT_INPUT_FILE;
	private String mLogFile = DEFAULT_LOG_FILE;

	/**
	 * Only the reading thread writes this and the logging thread reads it; volatile makes each new
	 * count visible to the logger.
	 */
	private volatile int mLines = 0;

	public abstract void process(String strLine,boolean isCheck);

	public HeavyJob(String strInputFile,String strLogFile){
		mInputFile = strInputFile;
		mLogFile = strLogFile;
	}

	public HeavyJob(String strInputFile,String strLogFile,int iProcessInterval,int iLogInterval){
		mInputFile = strInputFile;
		mLogFile = strLogFile;
		mProcessInterval = iProcessInterval;
		mLogInterval = iLogInterval;
	}
	/**
	 * @param inputFile 输入文件
	 * @param logFile 记录进度的文件
	 * @param processInterval 处理每条的间隔
	 * @param logInterval 记录进度的间隔
	 * @param runMode  运行模式 ，处理模式和检测模式
	 */
	public HeavyJob(String inputFile,String logFile,int processInterval,int logInterval,String runMode){
		mInputFile = inputFile;
		mLogFile = logFile;
		mProcessInterval = processInterval;
		mLogInterval = logInterval;
		if(runMode.equalsIgnoreCase("check")){
			isCheck = true;
		}else if(runMode.equalsIgnoreCase("process")){
			isCheck = false;
		}
	}

	/**
	 * Field initializers run before constructor bodies, so the five-argument constructor can
	 * override this default. With the other constructors, or a runMode other than check or
	 * process, the job stays in check mode.
	 */
	private boolean isCheck = true;
	/**
	 * Opens the log file once, which truncates it, then keeps appending a count line and sleeping.
	 * The finally block closes the writer however the loop ends.
	 */
	private Thread thread = new Thread(){
		public void run() {
			FileWriter fileWriter = null;
			try {
				fileWriter =new FileWriter(new File(mLogFile),false);
				while(true){
					fileWriter.write("processed id count: "+mLines+"\n");
					fileWriter.flush();
					sleep(mLogInterval);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally{
				if(fileWriter!=null){
					System.out.println("Close writer.");
					try {
						fileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	public void run(){
		String lineString = null;

		BufferedReader reader = null;
		// This check applies even in check mode, where the interval is never used, and it exits
		// with status 0.
		if(mProcessInterval<1){
			System.out.println("Process Interval is less than 1ms!");
			System.exit(0);
		}else{
			System.out.println("InputFile:"+mInputFile);
			System.out.println("LogFile:"+mLogFile);
			System.out.println("ProcessInterval:"+mProcessInterval);
			System.out.println("LogInterval:"+mLogInterval);
			if(isCheck){
				System.out.println("Check mode");
			}
		}
		try {
			reader = new BufferedReader(new FileReader(mInputFile));
			if(isCheck){
				while((lineString=reader.readLine())!=null){
					process(lineString,true);
					mLines++;
				}
			}else{
				thread.start();
				while((lineString=reader.readLine())!=null){
					process(lineString,false);
					mLines++;
					// Throttles processing: with the default 50 ms, at most 20 lines are handled
					// per second.
					Thread.sleep(mProcessInterval);
				}
				thread.stop();
			}

			reader.close();
			if(isCheck){
				System.out.println("检查完成，总行数:"+mLines);
			}else{
				System.out.println("总共处里行数:"+mLines);
			}
			// System.exit does not return, so on success the finally block below is skipped and
			// the reader is closed just above.
			System.exit(0);
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			thread.stop();
			if(reader!=null){
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		// Reached only when the job failed: the Ice runtime's threads would keep the JVM alive.
		System.exit(1);
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

}
