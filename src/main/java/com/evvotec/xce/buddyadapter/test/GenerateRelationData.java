/*
 * Builds Relation.dat, the input that AddFriendsByRelation reads, from the user IDs in
 * InputIds.dat. Each ID is paired with two of twenty hard-coded users chosen by id % 100, and both
 * pairs are written as "hotUser id" lines. The twenty users are spread over two 100-slot lookup
 * tables: even positions fill fromHotUser and odd positions fill toHotUser, and both tables are
 * printed before the input is read. A progress thread prints the shared line counter every ten
 * seconds.
 */
package com.evvotec.xce.buddyadapter.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;


public class GenerateRelationData {
	/**
	 * 将一个List<Integer>写到给定的文件中
	 * @param fileToWrite
	 * @param userTempList
	 */
	public static void writeUserTempListToFile(File fileToWrite,List<Integer> userTempList){
		FileWriter writer;
		try {
			writer = new FileWriter(fileToWrite,false);
			for(int i=0;i<userTempList.size();i++){
				Integer userId = userTempList.get(i);
				// Each line pairs the list index with its element; for example, index 3 holding 42
				// gives "3 42".
				writer.write(i + " " + userId + "\n");
			}
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	public static void writeRelationToFile(File fileToWrite,Relation relationSet){
		
	}
	/**
	 * 将一个Set<Relation>写到给定的文件中
	 * @param fileToWrite
	 * @param relationSet
	 */
	public static void writeRelationSetToFile(File fileToWrite, Set<Relation> relationSet){
		FileWriter writer;
		try {
			writer = new FileWriter(fileToWrite,false);
			Iterator<Relation> iterator = relationSet.iterator();
			while(iterator.hasNext()){
				Relation rel =  iterator.next();		
				// Each relation becomes one "from to" line, the same layout that
				// AddFriendsByRelation splits on a space.
				writer.write(rel.from + " " + rel.to + "\n");
			}
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static void printArray(int[] arr){
		for (int i = 0; i < arr.length; i++) {
			System.out.println("["+i+"]=" + arr[i]);				
		}
	}
	
	public static volatile int line=0;
	public static void main(String[] args) {
		// 每个输入ID按 id%100 对应两个热门用户，各生成一条关系
		
		int[] userOfFamous = new int[] {305971774,305947776,305928086,305948650,305950151,
				368023188,369783788,367614280,240855855,342270153,
				449271532,449275890,449283937,449284868,342376168,
				263354209,263353981,263385508,263385722,268368877};
		int[] fromHotUser = new int[100];
		int[] toHotUser = new int[100];
		
		// Even positions 0, 2, ..., 18 each fill ten consecutive slots: userOfFamous[0] fills 0-9,
		// userOfFamous[2] fills 10-19, and so on up to userOfFamous[18], which fills 90-99.
		for (int i = 0; i < 20; i+=2) {
			for (int j = 0; j < 10; j++) {
				fromHotUser[((i/2)*10+j)] = userOfFamous[i];
			}
		}
		
		for (int i = 1; i < 20; i+=2) {
			for (int j = 0; j < 10; j++) {
				// Odd positions fill ten slots shifted by five and wrapped at 100: userOfFamous[1]
				// fills 5-14, userOfFamous[3] fills 15-24, and userOfFamous[19] fills 95-99 and
				// 0-4, so every slot is set.
				toHotUser[((i/2)*10+j+5)%100] = userOfFamous[i];
			}
		}
		

		System.out.println("evenIndex--------");
		printArray(fromHotUser);
		System.out.println("oddIndex--------");
		printArray(toHotUser);
		
		
		//输出当前的处理进度
		Thread t = new Thread(){
			public void run(){
				while(true)
				{
					try {
						sleep(10 * 1000);
					} catch (InterruptedException e) {						
					}
					System.out.println(line);
				}
				
			};
		};
		
		File inputFile = new File("/home/devuser/tmp/InputIds.dat");
		Set<Relation> relationSet = new HashSet<Relation>();
        BufferedReader reader = null;
        FileWriter writer = null;
        String lineString = null;
        t.start();
        try {
        	
        	
        	reader = new BufferedReader(new FileReader(inputFile));
        	writer = new FileWriter(new File("/home/devuser/tmp/Relation.dat"),false);
        	int id = 0;
        	line = 0;
        	while(true)
        	{
        		lineString = reader.readLine();
        		if(lineString==null)
        			break;
        		++line;        		
        		id = Integer.parseInt(lineString);        		
        		
        		// For example, id 123 gives slot 23, so the two lines start with userOfFamous[3]
        		// and then userOfFamous[4], each followed by 123. A negative id gives a negative
        		// remainder and an out-of-range index, which ends the run.
        		writer.write(toHotUser[id%100]+" "+id+"\n");
        		writer.write(fromHotUser[id%100]+" "+id+"\n");
        	}

            t.stop();
            reader.close();
            writer.close();
            System.out.println("total line:"+line);
            System.exit(0);
        } catch (IOException e1) {
			e1.printStackTrace();
		}  catch (Exception e) {
			e.printStackTrace();
		} finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {                   
                }
            }
            if (writer != null) {
                try {
                	writer.close();
                } catch (IOException e) {                   
                }
            }
        }
        // Reached only when the run failed: the progress thread would keep the JVM alive.
        System.exit(1);
	}
}
