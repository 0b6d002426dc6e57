/*
 * Calls reload on the buddy core adapter for each user ID in InputIds.dat, which holds one integer
 * per line, pausing 50 ms between IDs. A background thread prints the shared volatile counter to
 * standard output every five seconds until the main loop finishes and stops it. After a full pass
 * the program exits with status 0, and any exception ends the run with status 1.
 */
package com.evvotec.xce.buddyadapter.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import mop.hi.oce.adapter.impl.BuddyCoreAdapterImpl;

public class BuddyCoreTempLoad {
	public static volatile int line = 0;
	public static void main(String[] args){
		BuddyCoreAdapterImpl buddyCoreAdapterImpl = new BuddyCoreAdapterImpl();
		//输出当前的处理进度
		Thread t = new Thread(){
			public void run(){
				while(true)
				{
					try {
						// An interrupt is swallowed, so the thread keeps reporting until it is
						// stopped.
						sleep(5 * 1000);
					} catch (InterruptedException e) {						
					}
					System.out.println(line);
				}
				
			};
		};
		
		File file = new File("/home/devuser/tmp/InputIds.dat");
        BufferedReader reader = null;
        String lineString = null;
        try {
        	t.start();
        	reader = new BufferedReader(new FileReader(file));
        	int id = 0;
        	while(true)
        	{
        		lineString = reader.readLine();
        		if(lineString==null)
        			break;
        		++line;
        		// A line that is not a plain integer, for example one with trailing spaces, throws
        		// NumberFormatException and ends the run.
        		id = Integer.parseInt(lineString);
        		System.out.println("Reloading id:" + id );
        		buddyCoreAdapterImpl.reload(id);
        		
        		Thread.sleep(50);
        	}
            reader.close();
            System.out.println("总行数:"+line);          
            
            reader.close();
            t.stop();
            System.exit(0);
            
        } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {                   
                }
            }       
        }
        // Reached only when the reload failed: the progress thread and the Ice runtime's
        // threads would keep the JVM alive.
        System.exit(1);
	}
}
